/*
 * Model and request for a page of dissent correction records. doRequest posts Params as JSON to
 * the platform service under S_DISSENT_CORRECTIONS, and the reply fills records with
 * DissentCorrectionDetail entries. Params fields travel under their exact names, so renaming one
 * changes the request.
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

/** 修正单列表 */
public class DissentCorrectionOrders extends BaseRes {

	private static final long serialVersionUID = -7626100478929930524L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		// A new Gson is built on each call; the class passed after the JSON is the type the reply
		// is read into.
		req.sendJsonRequest(RequestInfo.S_DISSENT_CORRECTIONS.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				DissentCorrectionOrders.class,
				null,
				false,
				false);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = 4806917826962417917L;

		/**
		 * Gson's default settings leave a null field out of the JSON, so an unset p_type is not
		 * sent at all.
		 */
		public String p_type;// 商品类型
		public long to_time;
		public int limit;
		/** fix_id of the last record */
		public long start_id;
	}

	public static class DissentCorrectionDetail implements Serializable {
		private static final long serialVersionUID = 1380612466394416571L;

		public long p_id;
		public long fix_id;
		public String pno;
		public String payer_type;
		public String payee_type;
		public String payer_nickname;
		public String payee_nickname;
		public double delta_profit;
		public int state;
		public String state_name;
		public String usefor;
		public String pay_time;
	}

	/**
	 * Stays null when the reply carries no records key, because Gson leaves missing fields at
	 * their defaults.
	 */
	public ArrayList<DissentCorrectionDetail> records;
}
