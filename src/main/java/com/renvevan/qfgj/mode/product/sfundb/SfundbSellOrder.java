/*
 * Sends a sell order for one scheme and holds the reply's result string. doRequest serializes
 * Params with Gson and sends it to the platform service, naming this class as the response type.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class SfundbSellOrder extends BaseRes
{
	private static final long	serialVersionUID	= 8441899435679428255L;

	public String				result;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= 1291771755719677104L;

		/**
		 * Gson writes each field under its exact name and sends unset primitives as 0. For
		 * example, a Params with only p_id set to 7 goes out as sell_way 0, p_id 7, price 0.0.
		 */
		public int					sell_way;											// 卖出方式
		public int					p_id;												 // 方案序号id
		public float				price;												// 卖出价格
	}

	public static void doRequest(Params params, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_SELL_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), SfundbSellOrder.class, null, false, false);
	}
}
