/*
 * Changes the expected trigger price of a futures scheme. doRequest picks the buy or sell trigger
 * operation from isBuy, posts Params as JSON and names this class as the response type.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 触发价修改
 */
public class FutureTriggerModify extends BaseRes {

	private static final long serialVersionUID = -1413467508347440293L;

	public String result;
	
	public static void doRequest(Params params,ResponseCallback mCallback,boolean isBuy){
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		// type is sent exactly as given whichever operation isBuy selects, so the caller chooses
		// the two independently.
		request.sendJsonRequest(isBuy?RequestInfo.F_BUY_TIGGER_CHANGE.getOperationType()
				:RequestInfo.F_SELL_TIGGER_CHANGE.getOperationType(), 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				FutureTriggerModify.class, 
				null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -8792960111296886112L;
		
		public int type;  //类型:1=买入成交，2=买入挂单，3=卖出成交，4=卖出挂单
		
		public int p_id; // 方案ID
		
		/**
		 * A float, so the price is sent with single precision.
		 */
		public float price; // 期望价格
	}
	
}
