/*
 * Requests a deferral for the order identified by p_id through the STF_DEFER_ORDER operation. The
 * reply is read into this class, whose own fields are result, code, msg and id. SfundbDeferVerify
 * covers the related STF_DEFER_VERIFY call that takes the same p_id.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 延期提交 */
public class SfundbDeferOrder extends BaseRes {
	
	private static final long serialVersionUID = -5041044676366605333L;
	
	/**
	 * These fields are reply data; only Params.p_id is sent.
	 */
	public String result;
	public int code;
	public String msg;
	public int id;
	
	public static class Params implements Serializable {

		private static final long serialVersionUID = 1261277351924112320L;
		
		public int p_id;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_DEFER_ORDER.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SfundbDeferOrder.class, null, false, false);
	}
}
