/*
 * Requests one stock's intraday data from the stock service and holds the reply: summary prices
 * plus a records list whose rows are bare float arrays. doRequest takes the same map-request path
 * as StockK but sends no tag.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockMinute extends BaseRes {
	private static final long serialVersionUID = 9045371960828106343L;

	public String stockcode;
	public String stockname;
	public float Yclose;
	public String markettime;
	public float Open;
	public float High;
	public float Low;
	public float New;
	public int Count;
	/**
	 * Each row is an untyped float[]; NEW and VOLUME below give callers the named int values 0 and
	 * 1.
	 */
	public ArrayList<float[]> records;

	public static final int NEW=0;
	public static final int VOLUME=1;

	public static void doRequest(String name, String from_time, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		HashMap<String, String> params = App.getInstance().getBaseParams();
		params.put("opt", RequestInfo.GET_MINUTE.getOperationType());
		params.put("name", name);
		// short_term is fixed at "1" on every call, so only name and from_time vary between
		// requests.
		params.put("short_term", "1");
		params.put("from_time", from_time);
		req.sendMapRequest(RequestInfo.GET_MINUTE.getOperationType(), ResourceUtils.getString(R.string.service_stock),
				params, StockMinute.class, null, true);
	}
}
