/*
 * Builds the login call. The caller fills a Params object, doRequest serialises it with Gson and
 * posts it as JSON to the user service, and the reply declares uid and encryptedKey. Each call
 * creates its own NetworkRequest and Gson instance, so concurrent logins share no state here.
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
 * 登录接口
 * 
 */
public class Login extends BaseRes {

	private static final String Tag = "Login";

	/**
	 * 登录账号对应的 uid
	 */
	public long uid;
	
	/**
	 * 加密后的 uid
	 */
	public String encryptedKey;

	private static final long serialVersionUID = 634810619853574235L;

	/**
	 * 登录
	 * 
	 * @param callback
	 */
	public static void doRequest(Params params, ResponseCallback callback) {
		NetworkRequest re = new NetworkRequest(callback);

		Gson gson = new Gson();

		// The Params field names become the JSON keys, so renaming logInID or is_register changes
		// what the server receives. The int fields are always written, even when left at 0.
		re.sendJsonRequest(RequestInfo.LOGIN.getOperationType(), ResourceUtils.getString(R.string.service_user), gson.toJson(params), Login.class, null,
				false, false);
	}
	
	/** 请求参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 505968956554756499L;

		/** 登陆类型，0：常规登陆 1:快速登陆 2:手机（OTP）登陆 3:账号登陆（微信；新浪微博；qq），4信任设备*/
		public int logInType;

		/** 登陆账号ID，手机号（常规有这个参数，手机直接登陆） */
		public String logInID;

		/** 密码，经过md5加密*/
		public String password;

		/** 操作类型,0-登陆,1-注册，*/
		public int type;
		
		/** 是否是注册时帮卡。帮卡并登陆：1，直接登陆：0。*/
		public int is_register = 0;
		
		/** 客户端版本号*/
		public String version_client;
		
		/** 验证码*/
		public String imgcode;

	}

}
