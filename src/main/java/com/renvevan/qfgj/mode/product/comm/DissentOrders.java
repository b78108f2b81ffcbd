/*
 * Model and request for a page of the user's dissents. It has the same shape as
 * DissentCorrectionOrders: doRequest posts Params as JSON to the platform service under
 * S_DISSENT_ORDERS, and records holds one DissentDetail per entry in the reply.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 用户异议列表 */
public class DissentOrders extends BaseRes {

	private static final long serialVersionUID = 5207786101339524311L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.S_DISSENT_ORDERS.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				DissentOrders.class,
				null,
				false,
				false);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = 2318719608561180036L;

		/**
		 * Gson leaves a null p_type out of the JSON; the numeric fields are always sent, with 0
		 * when unset.
		 */
		public String p_type;// 商品类型
		public long to_time;
		public int limit;
		public long start_id;
	}

	public static class DissentDetail implements Serializable {
		private static final long serialVersionUID = -4513937470766722370L;

		public long id;
		public String pno;
		public String point_name;
		public int state;
		public String comment;
		public String reason;
	}

	/**
	 * Stays null when the reply has no records key.
	 */
	public ArrayList<DissentDetail> records;
}
