/*
 * Sends UUID, code and mobile as a JSON body to the user service under MOBILE_SEND_CODE and maps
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

public class NewGetSmsVerity extends BaseRes {
	private static final long serialVersionUID = 4436224500209024584L;

	public String result;

	public static void doRequest(Params params,
			ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.MOBILE_SEND_CODE.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				NewGetSmsVerity.class, null, false, false);
	}

	/**
	 * Holds GetSmsVerity's fields plus mobile, yet goes to MOBILE_SEND_CODE rather than
	 * MOBILE_SEND_CODE_FOR_AUTH; null fields are left out of the body.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -677440160384396831L;
		public String UUID;
		public String code;
		public String mobile;
	}
}
