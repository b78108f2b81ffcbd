/*
 * Fetches a page of buy orders through the S_BUY_UNRESPONSE operation and holds the total and the
 * record list. Params are serialized with Gson and posted to the platform service. This class is
 * named as the reply type, and the string list_fragment fills the slot where most other requests
 * here pass null.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class BuyUnResponseOrders extends BaseRes
{
	/**
	 * All three classes in this file use 1L as their serialVersionUID. Because the id never
	 * changes, it will not signal field changes to Java serialization.
	 */
	private static final long	serialVersionUID	= 1L;

	public String				total;

	public ArrayList<UnResponseOrder> records;

	public static class UnResponseOrder implements Serializable
	{
		private static final long	serialVersionUID	= 1L;

		public float                                 fund;
		public String                            pno;
		public float                                 y_close;
		public int                                   buy_way;
		public String                            stock_name;									// 股票名称
		public int						id;											// 委托单号
		public int                                   amount;
		public float                                 cur_price;
		public int                                   state;
		public int						sub_type;
		public float                                 init_fund;
		public String                            code;
		public int                                   invester_id;
		public float                                 start_price;
		public int                                   start_time;
		/**
		 * The record layout matches BuyUndealOrders.UndealOrder, except that only UndealOrder has
		 * invester_name.
		 */
		public String state_name;
	}

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= 1L;

		/**
		 * Gson sends every field, so an untouched Params asks with start_id, limit, from_time,
		 * to_time and offset all set to 0.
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
		// list_fragment is the only argument besides the operation type and class that differs
		// from most platform requests here.
		request.sendJsonRequest(RequestInfo.S_BUY_UNRESPONSE.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), BuyUnResponseOrders.class, "list_fragment", false, false);
	}
}
