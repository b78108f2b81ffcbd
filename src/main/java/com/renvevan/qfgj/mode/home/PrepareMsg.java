/*
 * Fetches the messages that a customer still in preparation should read. doRequest starts from the
 * app's base parameters, adds a fixed user type and sends the map to the user service; res_data
 * comes back as a list of ResData, each holding one result text.
 */
package com.renvevan.qfgj.mode.home;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 获取准备中客户需要查看的信息
 */
public class PrepareMsg extends BaseRes
{

	private static final long serialVersionUID = -7716582766074480049L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -2856373506494728940L;

		/**
		 * 用户类型
		 */
		public int user_type;
	}

	public static class ResData implements Serializable
	{

		private static final long serialVersionUID = -8596295082806011730L;

		/**
		 * 消息内容
		 */
		public String result;
	}

	/**
	 * 主要返回结果字段
	 */
	public ArrayList<ResData> res_data;

	public static void doRequest(NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		HashMap<String, String> s = App.getInstance().getBaseParams();
		// The map holds strings, so the user type is written as the text "1". doRequest takes no
		// Params, so this is the only user_type value it ever sends.
		s.put("user_type", "1");
		request.sendMapRequest(RequestInfo.MSG_PREPARE.getOperationType(), ResourceUtils.getString(R.string.service_user), s, PrepareMsg.class, null, false);
	}
}
