/*
 * Reads a page of account flow entries from the user service: the caller fills Params, Gson
 * serializes it into the JSON body, and the reply carries total and count as strings plus a
 * res_data list of ResData entries.
 */
package com.renvevan.qfgj.mode.settings;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class AccountFlowList extends BaseRes {
	private static final long serialVersionUID = 4473332907780826498L;

	public String total;
	public String count;
	public ArrayList<ResData> res_data;

	public static void doRequest(Params params,
			ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.MYACCOUNT_FLOW_URL.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				AccountFlowList.class, null, false, false);
	}

	/**
	 * Apart from the longs create_time and id, every field is a String, amounts included, so any
	 * arithmetic needs parsing first.
	 */
	public static class ResData implements Serializable {
		private static final long serialVersionUID = 6158395718122861987L;
		public long create_time;
		public String op_type;
		public String account_type;
		public String p_id;
		public String usefor;
		public String amount_result;
		public String uid;
		public String merchant_seq_id;
		public String merchant_oid;
		public String t_id;
		public String amount;
		public long id;
		public String merchant_id;
	}

	/**
	 * uid, startid and limit are primitives and always sent; type, page, partner and pcapp are
	 * left out of the JSON while null.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -3501985985056339512L;
		public long uid;
		public long startid;
		public long limit;
		public String type;
		public String page;
		public String partner;
		public String pcapp;
	}
	
}
