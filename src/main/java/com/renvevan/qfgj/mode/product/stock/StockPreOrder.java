/*
 * Submits a stock pre-order to the platform service: the caller fills Params, Gson turns it into
 * the JSON body, and the reply gives a nickname, an invester id and an int array of match ids.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockPreOrder extends BaseRes {
	private static final long serialVersionUID = -824272558632792851L;
	public String pos_nickname;
	public int pos_invester_id;
	public int[] pos_match_ids;

	public static void doRequest(Params params, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		// Unlike the sell, status, change and detail requests in this package, the last flag here
		// is true.
		req.sendJsonRequest(RequestInfo.S_PER_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), StockPreOrder.class, null, false, true);
	}

	/**
	 * Gson skips the static serialVersionUID and drops a null stock_code, stock_name or token,
	 * while every numeric field is always sent, as 0 when unset.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = 8646545387298727905L;
		public int scheme_num;
		public int stock_amount;
		public float price;
		public float fee;
		public float earnest_account_type;
		public float integral;
		public float stock_fund;
		public String stock_code;
		public String stock_name;
		public long uid;
		public String token;
		public int fee_account_type;
	}
}
