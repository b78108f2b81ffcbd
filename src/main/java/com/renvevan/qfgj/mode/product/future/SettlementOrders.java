/*
 * Requests a page of settlement records from the platform service and models the reply. The caller
 * fills Params with a start id and a limit. doRequest turns them into JSON with Gson and sends
 * them as F_SETTLEMENT_ORDERS with no tag. The reply is parsed into SettlementOrders, whose
 * records list holds Settlement entries.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 结算列表
 */
public class SettlementOrders extends BaseRes {

	private static final long serialVersionUID = 7135090871726606018L;

	public ArrayList<Settlement> records;

	public static class Params implements Serializable {

		private static final long serialVersionUID = 1959926640817403224L;

		/** 启始id */
		public long start_id;
		/** 限制 */
		public long limit;
	}

	/**
	 * One settled order: amount counts lots, and profit and user_profit come as separate doubles.
	 */
	public static class Settlement implements Serializable {
		private static final long serialVersionUID = -2276993532094893722L;

		public long id;
		public long p_id; // 方案id
		public long amount; // 手数
		public int operation_direction; // 操盘方向 1看多 2看空
		public String stock_name;
		public double profit;
		public double user_profit;
	}

	/**
	 * Params is serialised whole, so start_id or limit left unset goes out as 0, the default for a
	 * long field.
	 */
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.F_SETTLEMENT_ORDERS.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				SettlementOrders.class,
				null, false, false);
	}
}
