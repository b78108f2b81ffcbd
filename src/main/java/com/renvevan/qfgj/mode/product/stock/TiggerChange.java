/*
 * Sends a TiggerChange request for one position to the platform service; both sides share the same
 * Params and response class, and isBuy alone picks the operation.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class TiggerChange extends BaseRes {
	private static final long serialVersionUID = -976019006677087788L;
	public String result;

	public static void doRequest(Params params, ResponseCallback response, boolean isBuy) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		// isBuy true selects S_BUY_TIGGER_CHANGE and false selects S_SELL_TIGGER_CHANGE; the JSON
		// body and reply type are the same either way.
		req.sendJsonRequest(isBuy ? RequestInfo.S_BUY_TIGGER_CHANGE.getOperationType() : RequestInfo.S_SELL_TIGGER_CHANGE.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), TiggerChange.class, null, false, false);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = -8931186870836137927L;
		public int p_id;
		public float price;
		public int type;
	}

}
