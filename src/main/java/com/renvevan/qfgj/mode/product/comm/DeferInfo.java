/*
 * Requests deferral info for a product type from the user service. Unlike the JSON requests, it
 * builds a string map from Params, App's base params and the Gson instance through the inherited
 * getHashMapParams, then sends that map with sendMapRequest, passing DeferInfo.class.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class DeferInfo extends BaseRes {

	private static final long serialVersionUID = 5242227148640440102L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		
		HashMap<String, String> ps = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		
		// sendMapRequest takes one fewer flag than sendJsonRequest.
		req.sendMapRequest(RequestInfo.S_DEFER_INFO.getOperationType(), 
				ResourceUtils.getString(R.string.service_user), 
				ps, 
				DeferInfo.class,
				null,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = 4105054548760963915L;
		public String p_type;
	}

	public String result;
	/**
	 * This p_type is a response field separate from Params.p_type, and nothing in doRequest copies
	 * one into the other.
	 */
	public String p_type;
	
	public String res_data;
}
