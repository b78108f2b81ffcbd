/*
 * Pays for a dissent correction: doRequest sends p_type, p_id and fix_id as JSON to the platform
 * service and passes DissentPay.class. result is the only reply field declared here.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class DissentPay extends BaseRes {

	private static final long serialVersionUID = -949557133701245286L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.S_DISSENT_CORRECTION_PAY.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				DissentPay.class,
				null,
				false,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = -2061527431266696677L;
		
		public String p_type;//商品类型
		public long p_id;//商品ID
		/**
		 * fix_id is a long like p_id, and if it is left unset it goes out as 0, because Gson
		 * writes primitive fields even at their default value.
		 */
		public long fix_id;
	}

	public String result;
}
