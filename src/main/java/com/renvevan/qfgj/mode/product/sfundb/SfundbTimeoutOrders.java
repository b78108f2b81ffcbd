/*
 * Fetches a page of timed-out orders and holds the reply: a total given as a string, plus a list
 * of TimeoutOrder records. Params are serialized by Gson and posted to the platform service, with
 * this class named as the response type.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class SfundbTimeoutOrders extends BaseRes
{
	private static final long			serialVersionUID	= 4284070391615751403L;

	/**
	 * Stored as a String, so callers must parse it before doing any arithmetic or comparing it
	 * with records.size().
	 */
	public String						total;

	public ArrayList<TimeoutOrder>		records;

	public static class TimeoutOrder implements Serializable
	{
		private static final long	serialVersionUID	= -9179218885697890333L;

		public float				fund;
		public String				pno;
		public float				start_price;
		public String				stock_name;
		public int					id;
		public int					amount;
		public int					state;
		public float				init_fund;
		public String				code;
		public int					buy_way;
		public int					start_time;
	}

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -1598298281728640915L;

		/**
		 * All five fields are ints, and Gson sends each one even when unset. A fresh Params
		 * therefore goes out as start_id 0, limit 0, from_time 0, to_time 0, offset 0.
		 */
		public int					start_id;
		public int					limit;
		public int					from_time;
		public int					to_time;
		public int					offset;
	}

	public static void doRequest(Params params, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_TIMEOUT_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), SfundbTimeoutOrders.class, null, false, false);
	}
}
