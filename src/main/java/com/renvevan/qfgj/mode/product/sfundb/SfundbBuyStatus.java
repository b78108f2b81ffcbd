/*
 * Asks for the status of one purchase by its p_id through the STF_BUY_STATUS operation. The reply
 * class argument is null. SfundbBuyStatusParse is the code shown that fills process, detail and
 * state from a keyed sub-object. The final flag is true here, as in SfundbPreOrder, while most
 * other requests in the package pass false.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 购买状态 */
public class SfundbBuyStatus extends BaseRes {
	
	private static final long serialVersionUID = 1794498046003722254L;
	
	public int process;
	public int detail;
	public int state;
	
	/** 参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 1657323514375948807L;
		
		/**
		 * p_id identifies the purchase whose progress is queried.
		 */
		public int p_id;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_BUY_STATUS.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params), null,
				null, false, true);
	}
}
