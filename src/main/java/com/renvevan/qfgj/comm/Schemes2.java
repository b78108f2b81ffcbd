/*
 * Model for the scheme list reply, with static helpers that send the request. Each public helper
 * picks an operation path, then doRequest sends it to the service platform with no body and
 * Schemes2.class as the response type. The gold/silver helper chooses its path from the stored
 * product type.
 */
package com.renvevan.qfgj.comm;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * Schemes on offer for a product (v2): the fund steps and one item per scheme.
 */
public class Schemes2 extends BaseRes {

	private static final long serialVersionUID = 1L;

	public ArrayList<Scheme2Item> schemes;

	public ArrayList<Integer> fund;

	public String save_time;

	public static class Scheme2Item implements Serializable {

		private static final long serialVersionUID = 1L;

		public int zs;
		public int zy;
		public int scheme_num;
		public int rule_type;
		public int oper_type;
		public int sub_type;
		public float earnest;
		public float feeshow;
		public float fee;
		public float trade_fee;
		public float invert_fee;
		public int amount;
		public int feinong;
	}

	public static void doRequestStock(NetworkRequest.ResponseCallback callback, String extra) {
		doRequest(RequestInfo.S_STOCK_SCHEME_V2.getOperationType(), callback, extra);
	}

	public static void doRequestFuture(NetworkRequest.ResponseCallback callback, String extra) {
		doRequest(RequestInfo.F_FUTURE_SCHEME_V2.getOperationType(), callback, extra);
	}

	public static void doRequestAuag(NetworkRequest.ResponseCallback callback, String extra) {
		String op = RequestInfo.A_AG_SCHEME_V2.getOperationType();
		// The ag and au products share one path. When the stored type is not ag, every "/ag/"
		// segment is replaced with "/au/".
		doRequest(App.isAg() ? op : op.replace("/ag/", "/au/"), callback, extra);
	}

	private static void doRequest(String op, NetworkRequest.ResponseCallback callback, String extra) {
		// No body is sent; extra is passed to sendJsonRequest unchanged.
		new NetworkRequest(callback).sendJsonRequest(op, ResourceUtils.getString(R.string.service_platform), null,
				Schemes2.class, extra, false, false);
	}
}
