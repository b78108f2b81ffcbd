/*
 * Sends a pre-purchase request through the STF_PER_ORDER operation to the service_platform
 * address. The request carries the stock, price, amount, fund, scheme, account types, integral,
 * uid and token. The reply is read into a position nickname, an int array of match ids and an
 * investor id. The final flag is true, as in SfundbBuyStatus.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 预购买 */
public class SfundbPreOrder extends BaseRes {
	
	private static final long serialVersionUID = -824272558632792851L;
	
	public String pos_nickname;
	/**
	 * pos_match_ids is an int array here, while SfundbCancelOrder and SfundbBuyOrder send
	 * match_ids as a single String.
	 */
	public int[] pos_match_ids;
	public int pos_invester_id;
	

	/** 参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 8646545387298727905L;

		public int fee_account_type;
		/**
		 * earnest_account_type is a float while fee_account_type is an int, so the two
		 * account-type fields serialize differently.
		 */
		public float earnest_account_type;
		public float integral;
		public long uid;
		public int scheme_num;
		public float stock_fund;
		public float price;
		public String stock_name;
		public String stock_code;
		public int stock_amount;
		/**
		 * token is a String here but an int in SfundbDeferVerify.Params.
		 */
		public String token;
	}

	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_PER_ORDER.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SfundbPreOrder.class, null, false, true);
	}
}
