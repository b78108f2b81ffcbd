/*
 * Sends the PROTOCOL_UNSIGNED request for one product type and user type, and is also the class
 * the reply is parsed into, with its agreements in res_data. doRequest packs both types into a
 * Params object, turns it into JSON with Gson and sends it to the user service. It names
 * UnsignAgreement as the response class.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 未签署协议列表 */
public class UnsignAgreement extends BaseRes {

	private static final long serialVersionUID = 1755402468718223567L;

	public static void doRequest(String productType, String userType, NetworkRequest.ResponseCallback callback) {
		// Same request with a null tag, so the callback gets null where the tag would be.
		doRequest(productType, userType, callback, null);
	}

	/**
	 * The tag comes back to the callback as its last argument.
	 */
	public static void doRequest(String productType, String userType, NetworkRequest.ResponseCallback callback,
			String tag) {

		NetworkRequest req = new NetworkRequest(callback);
		Params params = new Params();
		params.product_type = productType;
		params.user_type = userType;
		// Gson is used with its defaults, so the JSON keys are the Params field names product_type
		// and user_type, and null fields are left out.
		req.sendJsonRequest(RequestInfo.PROTOCOL_UNSIGNED.getOperationType(),
				ResourceUtils.getString(R.string.service_user),
				new Gson().toJson(params),
				UnsignAgreement.class,
				tag,
				false,
				false);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = -3877042296290911069L;

		public String product_type;// 产品类型
		public String user_type;// 用户类型
	}

	/**
	 * One entry of res_data, with publish_time kept as the long the server sends.
	 */
	public static class Agreement implements Serializable {
		private static final long serialVersionUID = 8440167151532001549L;

		public int id;
		public String name;
		public String version;
		public long publish_time;
	}

	public ArrayList<Agreement> res_data;
}
