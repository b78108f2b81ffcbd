/*
 * Fetches a page of buy orders through the S_BUY_UNREPORT operation and holds the total and the
 * records. It follows the same pattern as BuyUnResponseOrders: the same paging Params, the same
 * platform service, the same list_fragment tag, and this class as the reply type.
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

public class BuyUndealOrders extends BaseRes
{
	private static final long	serialVersionUID	= -4123799752747241312L;

	/**
	 * A string, so convert it before comparing it with records.size().
	 */
	public String				total;

	public ArrayList<UndealOrder> records;

	public static class UndealOrder implements Serializable
	{
		private static final long	serialVersionUID	= -2215453722322986600L;

		public float				fund;
		public String				pno;
		public float				y_close;
		public int					buy_way;
		public String				stock_name;
		public int					id;
		public int					amount;
		public float				cur_price;
		public int					state;
		public int					sub_type;
		public float				init_fund;
		public String				code;
		public int					invester_id;
		public float				start_price;
		public int					start_time;
		public String state_name;
		/**
		 * UnResponseOrder has no such field, so code that copies records between the two classes
		 * must handle it.
		 */
		public String invester_name;
	}

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -4002395350021611325L;

		/**
		 * Every one of these ints is sent, and each defaults to 0 when left unset.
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
		request.sendJsonRequest(RequestInfo.S_BUY_UNREPORT.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), BuyUndealOrders.class, "list_fragment", false, false);
	}
}
