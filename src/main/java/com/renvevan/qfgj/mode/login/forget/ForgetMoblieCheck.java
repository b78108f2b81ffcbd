/*
 * Verifies the SMS code for a password reset by posting mobile, code and UUID as JSON to the user
 * service; the reply carries a string result status. Its Params has the same fields as
 * ForgetGetMoblieCode.Params but is a separate type.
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
 * 重置密码验证短信验证码
 * 
 */
public class ForgetMoblieCheck extends BaseRes {

	private static final String Tag = "ForgetMoblieCheck";

	private static final long serialVersionUID = -6157841886709641651L;

	/**
	 * 验证结果，0：成功，1：失败
	 */
	public String result;

	/**
	 * 验证手机短信验证码
	 * 
	 * @param callback
	 */
	public static void doRequest(Params params, ResponseCallback callback) {
		NetworkRequest re = new NetworkRequest(callback);
		Gson gson = new Gson();

		// If params is null, Gson produces the text null, which is passed on as the body.
		re.sendJsonRequest(RequestInfo.FORGET_MOBILE_CHECK.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				ForgetMoblieCheck.class, null, false, false);
	}

	/** 请求参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 3151149183661297042L;

		/** 手机号 */
		public String mobile;

		/** 验证码 */
		public String code;
		
		/** 调用接口产生的唯一id*/
		public String UUID;

	}

}
