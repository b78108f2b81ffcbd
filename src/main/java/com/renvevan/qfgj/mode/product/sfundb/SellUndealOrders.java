/*
 * Carries the unfilled sell order records and sends the request for them. doRequest serializes
 * Params with Gson and sends it as the STF_SELL_UNREPORT operation to the service_platform
 * address. SellUndealOrders is the reply type, and the call is tagged "list_fragment" like the
 * other paged lists. Time bounds and paging values are plain ints, sent unchanged.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 卖出未成交 */
public class SellUndealOrders extends BaseRes {
	private static final long serialVersionUID = -1104891941401680286L;

	public ArrayList<UndealOrder> records;

	/** 参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 7714776884945955221L;

		/**
		 * from_time and to_time are ints here, whereas SettlementOrders.Params uses longs for the
		 * same bounds, so callers must pass values that fit an int.
		 */
		public int from_time;
		public int to_time;
		public int start_id;
		public int offset;
		public int limit;
	}
	
	public static class UndealOrder implements Serializable {

		private static final long serialVersionUID = 7871800899815022632L;
		
		public int id;
		public int invester_id;
		public String stock_name;
		public String invester_name;
		/**
		 * start_time is an int as well, matching the int time bounds used in Params.
		 */
		public int start_time;
		public String code;
		/** 股票数目 */
		public int amount;
		public float fund;
		public float init_fund;
		/** 启始价格 */
		public float start_price;
		public int sell_way;
		/** 当前价格 */
		public float cur_price;
		public String pno;
		/** 昨日收盘价 */
		public float y_close;
		
		public int sub_type;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		// The last two arguments are both false, as in the other list requests in this package.
		request.sendJsonRequest(RequestInfo.STF_SELL_UNREPORT.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params), SellUndealOrders.class,
				"list_fragment", false, false);
	}
}
