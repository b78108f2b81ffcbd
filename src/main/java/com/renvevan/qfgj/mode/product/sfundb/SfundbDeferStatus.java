/*
 * Sends id_arr as the STF_DEFER_STATUS operation to the service_platform address, passing a null
 * reply class. The State field maps ids to integer states. The capitalized name State would only
 * match a reply key spelled the same way if a reader maps by field name.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 获取延期状态 */
public class SfundbDeferStatus extends BaseRes {
	
	private static final long serialVersionUID = -1121832177638646290L;
	
	/** id->状态 */
	public HashMap<Integer, Integer> State;
	
	public static class Params implements Serializable {

		private static final long serialVersionUID = -5994292084618497331L;
		
		/**
		 * id_arr is one string; how several ids are joined in it is up to the caller.
		 */
		public String id_arr;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_DEFER_STATUS.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				null, null, false, false);
	}
}
