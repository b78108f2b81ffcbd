/*
 * Loads the text of one message. The caller sets Params.msgId, doRequest turns it and the app's
 * base parameters into a string map for the user service, and the reply's message field carries
 * the content.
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
 * 消息内容
 */
public class MsgDetail extends BaseRes
{

	private static final long serialVersionUID = -4208027337738189380L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -4013780213839683417L;

		/**
		 * 消息ID
		 */
		public long msgId;
	}

	/**
	 * 消息内容
	 */
	public String message;

	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		// A new Gson is built on each call and passed to getHashMapParams along with params and
		// the base parameters; the resulting map is the request payload.
		HashMap<String, String> s = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		request.sendMapRequest(RequestInfo.MSG_CONTENT.getOperationType(), ResourceUtils.getString(R.string.service_user), s, MsgDetail.class, null, false);
	}
}
