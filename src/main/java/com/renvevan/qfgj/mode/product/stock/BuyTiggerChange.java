/*
 * Sends a buy trigger change for a stock order and holds the result string. Params go to the
 * platform service as Gson JSON, e.g. {"pid":3,"type":1,"price":9.8}, with this class as the
 * response type.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class BuyTiggerChange extends BaseRes
{
	private static final long	serialVersionUID	= -976019006677087788L;

	public String				result;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -8931186870836137927L;

		/**
		 * The JSON key is exactly pid, because Gson uses the field name. Renaming this field
		 * changes what the server receives.
		 */
		public int pid;
		public int type;						  // 下单方式
		public float	price;								// 下单价格
	}

	public static void doRequest(Params params, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.S_BUY_TIGGER_CHANGE.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), BuyTiggerChange.class, null, false, false);
	}
}
