/*
 * Sends a sell order for one position to the platform service as a Gson-built JSON body and maps
 * the reply onto a single result string.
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

/**
 * 卖单
 */
public class StockSellOrder extends BaseRes {
	private static final long serialVersionUID = 8441899435679428255L;

	public String result;

	public static void doRequest(Params params, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.S_SELL_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), StockSellOrder.class, null, false, false);
	}

	/**
	 * All three fields are primitives, so each is always sent; for example p_id 12, sell_way 1 and
	 * price 9.5 become {"p_id":12,"sell_way":1,"price":9.5}.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = 1291771755719677104L;
		public int p_id;
		public int sell_way;
		public float price;
	}

}
