/*
 * Carries failed order records and a total, and sends the request for them. doRequest serializes
 * Params with Gson and sends it as the STF_FAIL_ORDER operation to the service_platform address.
 * The reply is read into SfundbFailOrders, and the call is tagged "list_fragment". Records carry
 * both a numeric state and its display name. The time and paging values are ints.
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

/** 交易失败 */
public class SfundbFailOrders extends BaseRes {

	private static final long serialVersionUID = -2257553934077395219L;

	public ArrayList<FailOrder> records;
	/**
	 * total is declared as a String, so a numeric count in the reply must be converted by the
	 * caller before arithmetic.
	 */
	public String total;

	/** 参数 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = 8795741092081244359L;

		public int from_time;
		public int to_time;
		public int start_id;
		public int offset;
		public int limit;
	}

	public static class FailOrder implements Serializable {
		private static final long serialVersionUID = -262666610898952594L;

		public int id;
		public String stock_name;
		public String code;
		public int start_time;
		/** 股票数目 */
		public int amount;
		public float start_price;
		public float fund;
		/**
		 * operation_direction is an int, the same as the field of that name in
		 * SettlementOrders.Settlement.
		 */
		public int operation_direction;
		public int buy_way;
		public String pno;
		/** 状态 */
		public int state;
		/** 状态名 */
		public String state_name;
	}

	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		// The callback passed in is the only path by which the parsed list reaches the caller.
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_FAIL_ORDER.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SfundbFailOrders.class, "list_fragment", false, false);
	}
}
