/*
 * Fetches K-line records for one stock code from the service_hq address and reads them into
 * stockcode, stockname, a count and a list of KStruct bars. Each bar holds a long date, open,
 * high, low, new and previous close prices, and amount and volume. The caller's durationIndex
 * string is sent as day_count. The caller's id is passed where other requests pass a tag or null.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** K线 */
public class SfundbK extends BaseRes {
	
	private static final long serialVersionUID = 68698899752946776L;
	
	public String stockcode;
	public String stockname;
	public int Count;
	public ArrayList<KStruct> records;
	
	public static class KStruct implements Serializable {
		private static final long serialVersionUID = -7234515431353994137L;
		
		/**
		 * date and Volume are longs, while the prices and Amount are floats.
		 */
		public long date;
		public float New;
		public float Open;
		public float High;
		public float Low;
		public float Amount;
		public long Volume;
		public float YClose;
	}

	/** 获取K图 */
	public static void doRequest(String code, String durationIndex,
			NetworkRequest.ResponseCallback callback, String id) {
		NetworkRequest request = new NetworkRequest(callback);
		HashMap<String, String> params = App.getInstance().getBaseParams();
		params.put("opt", RequestInfo.GET_K.getOperationType());
		params.put("name", code);
		// durationIndex is sent unchanged as a string, so the caller decides its format.
		params.put("day_count", durationIndex);
		request.sendMapRequest(RequestInfo.GET_K.getOperationType(),
				ResourceUtils.getString(R.string.service_hq), params, SfundbK.class,
				id, true);
	}
}
