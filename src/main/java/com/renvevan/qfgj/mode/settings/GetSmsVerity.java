/*
 * Sends UUID and code as a JSON body to the user service under MOBILE_SEND_CODE_FOR_AUTH and maps
 * the reply onto a result string.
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

public class GetSmsVerity extends BaseRes {
	private static final long serialVersionUID = 256893537889309960L;

	public String result;

	public static void doRequest(Params params,
			ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.MOBILE_SEND_CODE_FOR_AUTH.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				GetSmsVerity.class, null, false, false);
	}

	/**
	 * Has no mobile field, unlike NewGetSmsVerity's Params, and Gson omits a null UUID or code
	 * from the body.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -5844973636549331634L;
		public String UUID;
		public String code;
	}
}
