/*
 * Sends UUID, code, checkcode and mobile as a JSON body to the user service under
 * MOBILE_DO_SEND_CODE and maps the reply onto a result string.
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

public class NewCheckSmsVerity extends BaseRes {
	private static final long serialVersionUID = -982287675540277429L;
	public String result;

	public static void doRequest(Params params,
			ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.MOBILE_DO_SEND_CODE.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				NewCheckSmsVerity.class, null, false, false);
	}

	/**
	 * Holds the same three fields as CheckSmsVerity's Params plus mobile; Gson drops any of the
	 * four that is null.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = 8401735547011943164L;
		public String UUID;
		public String code;
		public String checkcode;
		public String mobile;
	}
}
