/*
 * Posts an agreement-sign request as JSON to the user service under PROTOCOL_SIGN. The ids are
 * sent joined in a single string. The request is given no reply class, so signResult and sign_fail
 * are only set when the caller parses the reply.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * Filled by SignAgreementParse, one SignResult per signed agreement.
 */
public class SignAgreement extends BaseRes {

	private static final long serialVersionUID = -2705313870862337491L;

	/**
	 * No result class is passed: the caller parses the raw reply with SignAgreementParse.
	 */
	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		// Gson turns Params into a single id key, and leaves it out of the JSON when id is null.
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.PROTOCOL_SIGN.getOperationType(),
				ResourceUtils.getString(R.string.service_user),
				gson.toJson(params),
				null,
				null,
				false,
				false);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = 6071529916283880493L;

		/**
		 * The string "3,7" asks to sign two agreements in one request.
		 */
		public String id;// 协议id，逗号分隔
	}

	public static class SignResult implements Serializable {
		private static final long serialVersionUID = -6610327930834337316L;

		public String result;
		public String agreement_id;
		public int error_code;
		public String error_msg;
	}

	public ArrayList<SignResult> signResult;
	public int sign_fail;
}
