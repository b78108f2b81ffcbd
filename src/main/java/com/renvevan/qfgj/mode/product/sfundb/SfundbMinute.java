/*
 * Fetches minute data for one stock name from the service_hq address. The reply goes into quote
 * fields and a list of float arrays. The request adds "opt", "name", a fixed short_term of "1" and
 * the caller's from_time string to the app's base parameters. Each float[] in records is read as a
 * whole row with no named fields.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 分时 */
public class SfundbMinute extends BaseRes {
	private static final long serialVersionUID = 9045371960828106343L;

	public String stockcode;
	public String stockname;
	public float New;
	public float Yclose;
	public float Open;
	public float High;
	public float Low;
	public String markettime;
	public int Count;
	public ArrayList<float[]> records;
	
	/**
	 * NEW and VOLUME are int constants 0 and 1 declared beside records.
	 */
	public static final int NEW = 0;
	public static final int VOLUME = 1;

	/** 获取分时线 */
	public static void doRequest(String name, String fromTime,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		HashMap<String, String> params = App.getInstance().getBaseParams();
		params.put("opt", RequestInfo.GET_MINUTE.getOperationType());
		params.put("name", name);
		// short_term is always sent as "1"; callers cannot change it through doRequest.
		params.put("short_term", "1");
		params.put("from_time", fromTime);
		request.sendMapRequest(RequestInfo.GET_MINUTE.getOperationType(),
				ResourceUtils.getString(R.string.service_hq), params, SfundbMinute.class,
				null, true);
	}
	
}
