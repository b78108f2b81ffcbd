/*
 * Checks a user-entered verification code by posting code and UUID as JSON to the user service.
 * The reply type declares no fields of its own.
 */
package com.renvevan.qfgj.mode.login;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 判断验证码是否有效
 * 
 */
public class Verify extends BaseRes {

	private static final String Tag = "Verify";

	private static final long serialVersionUID = 3452577000203966735L;

	/**
	 * 校验验证码
	 * 
	 * @param callback
	 */
	public static void doRequest(Params params, ResponseCallback callback) {
		NetworkRequest re = new NetworkRequest(callback);
		Gson gson = new Gson();

		// Both Params fields go out under their exact Java names, including the upper-case UUID
		// key, e.g. {"code":"1234","UUID":"u1"}.
		re.sendJsonRequest(RequestInfo.CHECK_VERIFY.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				Verify.class, null, false, false);
	}

	/** 请求参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 4329600944219393308L;

		/** 用户输入的验证码 */
		public String code;
		
		/** 调用接口产生的唯一id*/
		public String UUID;
	}

}
