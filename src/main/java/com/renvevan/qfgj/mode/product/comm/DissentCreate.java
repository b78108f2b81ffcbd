/*
 * Submits a dissent about one product: doRequest posts Params as JSON to the platform service and
 * passes DissentCreate.class. result is the only reply field declared.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class DissentCreate extends BaseRes {

	private static final long serialVersionUID = -949557133701245286L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.S_DISSENT_COMMIT.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				DissentCreate.class,
				null,
				false,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = -2061527431266696677L;
		
		public String p_type;//商品类型
		public long p_id;//商品ID
		public String reason;//纠错原因
		/**
		 * Under Gson's default settings a null reason is left out of the JSON, while price and
		 * point are always written, zero included.
		 */
		public double price;//开仓价
		public int point;//点数
	}

	public String result;
}
