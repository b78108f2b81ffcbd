/*
 * Sends match_ids as the STF_CANCEL_ORDER operation to the service_platform address. The request
 * is built with a null callback and a null reply class, so the caller receives no result.
 * SfundbCancelOrder declares no reply fields of its own.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 取消订单 */
public class SfundbCancelOrder extends BaseRes {
	
	private static final long serialVersionUID = -7148601707975529817L;
	
	/** 参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 4808804453804153125L;
		
		/**
		 * Sent as a single string; this class applies no format or emptiness check.
		 */
		public String match_ids; 
	}
	
	/** 请求 */
	public static void doRequest(Params params) {
		NetworkRequest request = new NetworkRequest(null);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_CANCEL_ORDER.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				null, null, false, false);
	}
	
	
}
