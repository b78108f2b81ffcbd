/*
 * Pages through the user's messages. Params sets the window (start, limit) and optional filters,
 * and doRequest flattens it together with the base parameters into a string map. The reply gives a
 * page of Msg records in res_data, plus the number of unread messages that match.
 */
package com.renvevan.qfgj.mode.home;

import com.google.gson.Gson;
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
 * 消息列表
 */
public class MsgList extends BaseRes
{

	private static final long serialVersionUID = 3697981069234913204L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = 1512253529221177103L;

		/**
		 * 起始条数，默认为 0
		 */
		public long start = 0;
		/**
		 * 分页条数，默认为 50
		 */
		public long limit = 50;
		/**
		 * 消息业务分类
		 */
		public int msg_type = -1;
		/**
		 * 阅读状态,默认-1
		 */
		public long read_status = -1;
		/**
		 * 查询时间起始点
		 */
		public long from_time = -1;
		/**
		 * 查询时间结束点
		 */
		public long to_time = -1;
	}

	public static class Msg implements Serializable
	{
		private static final long serialVersionUID = -454744576350166054L;

		/**
		 * 消息标题
		 */
		public String message_title;
		/**
		 * 消息内容
		 */
		public String Msg_content;
		/**
		 * 消息发送者的ID
		 */
		public long sender_id;
		/**
		 * 消息标识id
		 */
		public long msg_id;
		/**
		 * 消息业务分类
		 */
		public int msg_type;
		/**
		 * 阅读状态
		 */
		public int read_status;
		/**
		 * 创建时间
		 */
		public long create_time;
	}

	/**
	 * 返回客户的消息记录列表
	 */
	public ArrayList<Msg> res_data;

	/**
	 * 符合条件的未读消息条数
	 */
	public int unread_count;

	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		HashMap<String, String> s = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		request.sendMapRequest(RequestInfo.MSG_LIST.getOperationType(), ResourceUtils.getString(R.string.service_user), s, MsgList.class, null, false);
	}
}
