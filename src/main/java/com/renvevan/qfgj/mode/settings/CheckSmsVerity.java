/*
 * Submits a code check to the user service under MOBILE_CHECK_CODE, sending UUID, code and
 * checkcode as a JSON body and mapping the reply onto a result string.
 */
package com.renvevan.qfgj.mode.settings;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class CheckSmsVerity extends BaseRes {
	private static final long serialVersionUID = -66959596647457263L;
	public String result;

	public static void doRequest(Params params,
			ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.MOBILE_CHECK_CODE.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				CheckSmsVerity.class, null, false, false);
	}

	/**
	 * All three fields are Strings, so any left null is omitted from the body; NewCheckSmsVerity
	 * sends these three plus mobile under a different operation.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -6967432474133185836L;
		public String UUID;
		public String code;
		public String checkcode;
	}
}
