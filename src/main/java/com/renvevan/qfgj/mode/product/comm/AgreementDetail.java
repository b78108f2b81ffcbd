/*
 * Fetches a protocol text by id: doRequest posts Params as JSON to the user service rather than
 * the platform service, passing AgreementDetail.class. result and content are the fields declared
 * for the reply.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class AgreementDetail extends BaseRes {

	private static final long serialVersionUID = -3392615662320275833L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.PROTOCOL_CONTENT.getOperationType(), 
				ResourceUtils.getString(R.string.service_user), 
				gson.toJson(params), 
				AgreementDetail.class,
				null,
				false, 
				false);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = 818306364787347323L;
		/**
		 * id is the only field Gson writes into the request body, since the static
		 * serialVersionUID is skipped.
		 */
		public int id;
	}

	public String result;
	public String content;
}
