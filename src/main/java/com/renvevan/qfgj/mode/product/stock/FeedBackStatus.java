/*
 * Queries feedback status for one order id and holds it as a map of Status entries, keyed by the
 * reply's keys. The caller chooses the operation type, and the request goes to the platform
 * service without a response class. FeedBackStatusParse fills the map, setting only the fields
 * each entry contains.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

/** 查询反馈信息发送的状态 **/
public class FeedBackStatus extends BaseRes
{
	private static final long			serialVersionUID	= -3748117285619147770L;

	public HashMap<String, Status>		status ;

	public static class Status implements Serializable
	{
		private static final long	serialVersionUID	= 6211411039171009784L;

		/**
		 * Any of these fields stays 0 when an entry omits it. This includes the three time fields
		 * below, which only dissent feedback carries.
		 */
		public int					process;								 // 进展
		public int					state;								   // 状态
		public int					detail;								  // 详细

		/** 以下是异议的状态反馈信息 **/
		public int					create_time;							// 生成时间
		public int					wait_time;								// 等待时间
		public int					predict_time;							 // 预估时间
	}

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -2679769347246694018L;

		public int					p_id;
	}

	/**
	 * @see FeedBackStatusParse
	 */
	public static void doRequest(Params params, String operationType, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		// Params becomes {"p_id":N}. This is the same call shape as DissentCommitTime, including
		// the true final flag.
		request.sendJsonRequest(operationType, ResourceUtils.getString(R.string.service_platform), gson.toJson(params), null, null, false, true);
	}
}
