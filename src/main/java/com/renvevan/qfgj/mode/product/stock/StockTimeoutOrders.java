/*
 * Requests a page of S_TIMEOUT_ORDER rows from the platform service: the caller sets paging and
 * time bounds in Params, Gson sends them as the JSON body, and the reply gives total as a string
 * plus TimeoutOrder rows.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockTimeoutOrders extends BaseRes {
	private static final long serialVersionUID = 4284070391615751403L;
	public String total;
	/**
	 * total is text while records is a typed list, so the count must be parsed before it can be
	 * compared with records.size().
	 */
	public ArrayList<TimeoutOrder> records;

	public static void doRequest(Params params, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.S_TIMEOUT_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), StockTimeoutOrders.class, null, false, false);
	}

	public static class TimeoutOrder implements Serializable {
		private static final long serialVersionUID  = -9179218885697890333L;
		public int id;
		public int buy_way;
		public int state;
		public int start_time;
		public String code;
		public String pno;
		public float start_price;
		public float fund;
		public float init_fund;
		public String stock_name;
		public int amount;
	}

	/**
	 * Every field is an int, so Gson always sends all five; a caller setting only limit to 20
	 * still sends start_id, offset, from_time and to_time as 0.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -1598298281728640915L;
		public int start_id;
		public int offset;
		public int limit;
		public int from_time;
		public int to_time;
	}
}
