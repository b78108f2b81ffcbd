/*
 * Changes the buy trigger price of a scheme. doRequest posts Params as JSON under
 * STF_BUY_TIGGER_CHANGE and names BuyTiggerChange as the response type, whose only own field is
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
 * 买入触发价改变
 */
public class BuyTiggerChange extends BaseRes {

	private static final long serialVersionUID = -976019006677087788L;
	
	public String result;
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_BUY_TIGGER_CHANGE.getOperationType(), 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				BuyTiggerChange.class, 
				null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -8931186870836137927L;
		
		public int type; // 类型:1=买入成交，2=买入挂单
		
		/**
		 * This is serialized as pid, without the underscore of the futures requests' p_id, so the
		 * key differs between the two families.
		 */
		public int pid; // 方案ID
		
		public float price; // 期望价格
		
	}
	
}
