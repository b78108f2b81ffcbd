/*
 * Changes the sell trigger price of a scheme. doRequest posts Params as JSON under
 * STF_SELL_TIGGER_CHANGE and names this class as the response type, whose only own field is
 * result.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 卖出金额修改
 */
public class SellTiggerChange extends BaseRes {

	private static final long serialVersionUID = 1498097122869805817L;
	
	public String result;
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_SELL_TIGGER_CHANGE.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				SellTiggerChange.class, null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = 8780046094044619179L;
		
		/**
		 * The listed types cover both buy and sell cases, while BuyTiggerChange.Params lists only
		 * 1 and 2.
		 */
		public int type;// 类型:1=买入成交，2=买入挂单，3=卖出成交，4=卖出挂单
		
		public int pid; // 方案ID
		
		public float price; // 期望价格
		
	}
	
}
