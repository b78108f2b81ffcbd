/*
 * Reply model for the user-info call, whose public fields are named after the reply's keys. The
 * two doRequest overloads differ only in how the NetworkRequest is built. Both call send, which
 * builds a string map from Params and App's base parameters and posts it to the user service under
 * the USER_INFO operation, with UserInfo.class as the reply type.
 */
package com.renvevan.qfgj.mode.home;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 用户信息; stored as JSON by UserPrefs.setUserInfo.
 */
public class UserInfo extends BaseRes
{

	private static final long serialVersionUID = -2415318003472637251L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = 7417407330802914531L;

		public long uid;
	}

	public long uid;
	public String nick_name;
	public String pic;// 头像地址
	public String bind_mobile;
	public String prod_username;
	public long bind_cpb_tblid;
	public int user_type;
	public String create_time;

	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback)
	{
		// Same request as the overload below, but without the extra constructor argument.
		send(params, new NetworkRequest(callback));
	}

	/**
	 * The int goes to the NetworkRequest constructor, as in CheckBuyQualification.
	 */
	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback, int n)
	{
		send(params, new NetworkRequest(callback, n));
	}

	private static void send(Params params, NetworkRequest request)
	{
		Gson gson = new Gson();
		// getHashMapParams, inherited from BaseRes, receives the Gson instance together with
		// params and the base parameters, and returns the map that is sent.
		HashMap<String, String> s = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		// No tag is passed, so, unlike an AuagK request, the callback gets no tag to tell this
		// reply apart.
		request.sendMapRequest(RequestInfo.USER_INFO.getOperationType(), ResourceUtils.getString(R.string.service_user), s, UserInfo.class, null, false);
	}
}
