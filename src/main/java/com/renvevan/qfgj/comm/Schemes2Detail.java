/*
 * Model and parser for scheme details of one code, with request helpers that mirror Schemes2. Each
 * helper picks an operation path, then doRequest wraps the code in a JSON body and sends it with
 * no response class. Schemes2DetailParse turns the returned JSON object into a Schemes2Detail
 * through Gson and parseHead.
 */
package com.renvevan.qfgj.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.BaseParser;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * Scheme details for one stock or pool code. The reply comes back as raw JSON and is read with
 * Schemes2DetailParse.
 */
public class Schemes2Detail extends BaseRes {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so an instance built through this constructor has a non-null list
	 * even when the JSON has no details key.
	 */
	public ArrayList<Schemes2DetailItem> details = new ArrayList<Schemes2DetailItem>();

	public static class Schemes2DetailItem implements Serializable {

		private static final long serialVersionUID = 1L;

		public int fund;
		public int index;
		public int scheme_num;
		public Schemes2.Scheme2Item scheme;
		public float fee;
		public float trade_fee;
		public float feeshow;
		public float invert_fee;
	}

	public static class Schemes2DetailParse extends BaseParser {
		@Override
		public Object parse(JSONObject jsonObject) {
			// Gson fills every matching field from the whole object. parseHead then receives the
			// same JSON together with the result.
			Schemes2Detail detail = new Gson().fromJson(jsonObject.toString(), Schemes2Detail.class);
			parseHead(jsonObject, detail);
			return detail;
		}
	}

	public static void doRequestStock(NetworkRequest.ResponseCallback callback, String stockCode) {
		doRequest(RequestInfo.S_STOCK_SCHEME_V2_DETAIL.getOperationType(), callback, stockCode);
	}

	public static void doRequestFuture(NetworkRequest.ResponseCallback callback, String stockCode) {
		doRequest(RequestInfo.F_FUTURE_SCHEME_V2_DETAIL.getOperationType(), callback, stockCode);
	}

	public static void doRequestAuag(NetworkRequest.ResponseCallback callback, String stockCode) {
		String op = RequestInfo.A_AG_SCHEME_V2_DETAIL.getOperationType();
		// Same switch as Schemes2: for any product but ag, "/ag/" becomes "/au/".
		doRequest(App.isAg() ? op : op.replace("/ag/", "/au/"), callback, stockCode);
	}

	private static void doRequest(String op, NetworkRequest.ResponseCallback callback, String stockCode) {
		// The body is {"stock_code": code}. With org.json, a null stockCode removes the key, so
		// the body becomes {}.
		JSONObject body = new JSONObject();
		try {
			body.put("stock_code", stockCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The JSON body replaces the null body that Schemes2 sends. No response class or extra is
		// passed.
		new NetworkRequest(callback).sendJsonRequest(op, ResourceUtils.getString(R.string.service_platform),
				body.toString(), null, null, false, false);
	}
}
