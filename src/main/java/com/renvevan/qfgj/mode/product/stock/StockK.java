/*
 * Requests a stock's price records for a number of days and holds the reply: code, name, a list of
 * KStruct entries and a Count. doRequest adds its keys to App's base parameter map and sends the
 * map to the stock service, naming StockK as the response type.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockK extends BaseRes {
	private static final long serialVersionUID = 68698899752946776L;

	public String stockcode;
	public String stockname;
	public ArrayList<KStruct> records;
	public int Count;

	public static class KStruct implements Serializable {
		private static final long serialVersionUID = -7234515431353994137L;
		public float New;
		public float High;
		public float Low;
		public float Open;
		public float YClose;
		public long Volume;
		public float Amount;
		public long date;
	}

	/**
	 * day_count goes out as a string unchanged, and tag is passed straight through to
	 * sendMapRequest.
	 */
	public static void doRequest(String name, String day_count, ResponseCallback response, String tag) {
		final NetworkRequest req = new NetworkRequest(response);
		HashMap<String, String> params = App.getInstance().getBaseParams();
		// put replaces any same-named key already in the base map, so opt, name and day_count
		// always carry the values set here.
		params.put("opt", RequestInfo.GET_K.getOperationType());
		params.put("name", name);
		params.put("day_count", day_count);
		req.sendMapRequest(RequestInfo.GET_K.getOperationType(), ResourceUtils.getString(R.string.service_stock),
				params, StockK.class, tag, true);
	}
}
