/*
 * Sends a single stock code as the STF_FORBID operation to the service_platform address and reads
 * the reply into this class, whose own field is the result string. It mirrors SfundbAllowForbid
 * except for the operation and reply type.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 封禁 */
public class SfundbForbid extends BaseRes {
	
	private static final long serialVersionUID = 8281221036818613554L;
	
	public String result;
	
	public static class Params implements Serializable {
		
		private static final long serialVersionUID = -4743108252374477078L;
		
		/** 股票代号 */
		public String stock_code;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		// A null tag is passed here, as in the other single-action requests in this package.
		request.sendJsonRequest(RequestInfo.STF_FORBID.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SfundbForbid.class, null, false, false);
	}
}
