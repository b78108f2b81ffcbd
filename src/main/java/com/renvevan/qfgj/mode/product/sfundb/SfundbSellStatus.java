/*
 * Queries the sell status of one scheme id and holds the answer as a map of Status entries.
 * doRequest turns Params into JSON such as {"p_id":12} and sends it to the platform service, with
 * this class named as the response type.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class SfundbSellStatus extends BaseRes
{
	private static final long			serialVersionUID	= 4911007961117233894L;

	/**
	 * Keys are whatever the reply uses. Each value carries three integer codes.
	 */
	public HashMap<String, Status>		status;												// 状况

	public static class Status implements Serializable
	{
		private static final long	serialVersionUID	= 6692968974991457325L;

		public int					process;											   // 进展
		public int					state;												 // 状态
		public int					detail;												// 详细
	}

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -2207916438596197749L;

		/**
		 * The only request field. If it is never set, Gson still sends it as 0.
		 */
		public int					p_id;
	}

	/**
	 * 查询状况
	 */
	public static void doRequest(Params params, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_SELL_STATUS.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), SfundbSellStatus.class, null, false, false);
	}
}
