/*
 * Sends a futures sell order: doRequest serializes Params with Gson into the JSON body and posts
 * it under the F_SELL_ORDER operation on the platform named by the service_platform string
 * resource. It names FutureSellOrder as the response type, whose only own field is result.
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
 * 卖出订单
 */
public class FutureSellOrder extends BaseRes {

	private static final long serialVersionUID = 3995577186216799867L;
	
	public String result;
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.F_SELL_ORDER.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				FutureSellOrder.class,
				null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -4447493166518654081L;
		
		public int p_id; // 方案id
		
		public int sell_way; // 卖出方式:1=挂单，2=市价快捷卖出
		
		/**
		 * Gson writes each Params field under its own name, for example price, so renaming a field
		 * changes the JSON the server receives.
		 */
		public float price;
	}
}
