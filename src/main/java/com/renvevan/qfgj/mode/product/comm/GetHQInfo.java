/*
 * Snapshot quote request. doRequest sends one or more codes with the GET_HQ operation on top of
 * App's base parameters, and the reply holds one HQInfo per returned record. The static time
 * bucket belongs to this class alone and is separate from the ones in AuagK and AuagMinute; each
 * doRequest reads it to choose the host.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 行情 */
public class GetHQInfo extends BaseRes {

	private static final long serialVersionUID = 2952379148390584162L;

	/**
	 * Shared by every quote request in the process, as in AuagHandicap.
	 */
	public static int mCurrentTimeType = 0;

	public static void setTimeBucket(int bucket) {
		// Values outside 0..3 are ignored and the current bucket stays.
		if (bucket >= 0 && bucket <= 3) {
			mCurrentTimeType = bucket;
		}
	}

	public ArrayList<HQInfo> records;

	public static class HQInfo implements Serializable {
		private static final long serialVersionUID = -1468283447420718447L;

		public String stockcode;
		public String stockname;
		public float New;
		public float YClose;
	}

	/** codes: one code, or several joined with ";" */
	public static void doRequest(String codes, NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		HashMap<String, String> params = App.getInstance().getBaseParams();
		params.put("opt", RequestInfo.GET_HQ.getOperationType());
		// Two codes A and B go out as "A;B" in the single name field.
		params.put("name", codes);
		// Bucket 0 uses service_hqn; buckets 1 to 3 all use service_hq.
		int service = mCurrentTimeType == 0 ? R.string.service_hqn : R.string.service_hq;
		request.sendMapRequest(RequestInfo.GET_HQ.getOperationType(),
				ResourceUtils.getString(service), params, GetHQInfo.class, null, true);
	}
}
