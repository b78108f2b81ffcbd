/*
 * Asks the platform service for the sell status of the position named by p_id and maps the reply
 * onto a map from string keys to Status entries holding three int codes.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockSellStatus extends BaseRes {
	private static final long serialVersionUID = 4911007961117233894L;
	/**
	 * Keys are whatever strings the reply carries; get on an absent key returns null, so callers
	 * must check before reading state, detail or process.
	 */
	public HashMap<String, Status> status;

	public static void doRequest(Params params, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.S_SELL_STATUS.getOperationType(), ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), StockSellStatus.class, null, false, false);
	}

	public static class Status implements Serializable {
		private static final long serialVersionUID = 6692968974991457325L;
		public int state;
		public int detail;
		public int process;
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = -2207916438596197749L;
		public int p_id;
	}

}
