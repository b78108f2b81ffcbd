/*
 * Asks how many new messages match a filter. Params reuses the message list's type, read status
 * and time-range filters, without paging, and doRequest merges them with the base parameters into
 * a string map. The reply's count field holds the number.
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
 * 接收新消息
 */
public class MsgNew extends BaseRes
{

	private static final long serialVersionUID = 6738333759875312599L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -4689278618775050301L;

		/**
		 * 消息业务分类
		 */
		public int msg_type = -1;
		/**
		 * 阅读状态，默认-1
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

	/**
	 * 新消息条数
	 */
	public int count;

	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		HashMap<String, String> s = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		request.sendMapRequest(RequestInfo.MSG_NEW_COUNT.getOperationType(), ResourceUtils.getString(R.string.service_user), s, MsgNew.class, null, false);
	}
}
