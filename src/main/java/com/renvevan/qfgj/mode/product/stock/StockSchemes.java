/*
 * Requests the stock scheme map from the platform service with no body and no response class, and
 * stamps each instance with the local time at which it was built.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * Scheme list of the stock product, as SfundbSchemes; the reply is parsed by StockSchemesParse.
 */
public class StockSchemes extends BaseRes {
	private static final long serialVersionUID = -7245059366178480782L;

	public HashMap<String, Scheme> stock_schemes;
	/**
	 * Set by the initializer in the default time zone, so it marks construction time: eight date
	 * digits, a hyphen, then 24-hour hour and minute, thirteen characters in all.
	 */
	public String save_time = new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date()); // 保存时间

	/**
	 * Declares no fields beyond its serial id.
	 */
	public static class Scheme implements Serializable {
		private static final long serialVersionUID = -1139409373823779064L;
	}

	public static void doRequest(ResponseCallback callback, String tag) {
		NetworkRequest request = new NetworkRequest(callback);
		request.sendJsonRequest(RequestInfo.S_STOCK_SCHEME_V2.getOperationType(), ResourceUtils.getString(R.string.service_platform), null, null, tag, false, false);
	}
}
