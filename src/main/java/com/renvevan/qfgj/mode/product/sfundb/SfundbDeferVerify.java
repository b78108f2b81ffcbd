/*
 * Checks one order, identified by p_id, through the STF_DEFER_VERIFY operation, sending uid and
 * token alongside it. The reply is read into this class as a defer count, a fee, an error reason
 * code and a result string. The token is an int here, while SfundbPreOrder.Params sends token as a
 * String.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 验证是否能延期 */
public class SfundbDeferVerify extends BaseRes {
	
	private static final long serialVersionUID = 1072140834289212771L;
	
	public int deferTimes;
	public float fee;
	public int errReason;
	public String result;
	
	public static class Params implements Serializable {

		private static final long serialVersionUID = 3090432403061888910L;
		
		/**
		 * uid is a long, the same type used for uid in SfundbPreOrder.Params.
		 */
		public long uid;
		public int token;
		public int p_id;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_DEFER_VERIFY.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SfundbDeferVerify.class, null, false, false);
	}
}
