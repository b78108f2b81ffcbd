/*
 * Requests an SMS code for a password reset. Params carries the mobile number plus a code and UUID
 * pair, which doRequest serialises with Gson and posts to the user service. The reply's result is
 * a string status.
 */
package com.renvevan.qfgj.mode.login.forget;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 重置密码获取短信验证码
 * 
 */
public class ForgetGetMoblieCode extends BaseRes {

	private static final String Tag = "ForgetGetMoblieCode";

	private static final long serialVersionUID = -5671896873555318011L;

	/**
	 * 获取状态，0：成功，1：失败/重新获取
	 */
	public String result;

	/**
	 * 获取短信验证码
	 * 
	 * @param callback
	 */
	public static void doRequest(Params params, ResponseCallback callback) {
		NetworkRequest re = new NetworkRequest(callback);
		Gson gson = new Gson();

		// Gson's defaults omit fields left null, so a request with only mobile set sends
		// {"mobile":"..."} alone.
		re.sendJsonRequest(RequestInfo.FORGET_MOBILE_CODE_GET.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				ForgetGetMoblieCode.class, null, false, false);
	}

	/** 请求参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 6711306094048610390L;

		/** 手机号 */
		public String mobile;

		/** 验证码 */
		public String code;
		
		/** 调用接口产生的唯一id*/
		public String UUID;

	}

}
