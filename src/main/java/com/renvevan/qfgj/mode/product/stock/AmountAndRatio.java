/*
 * Asks the platform service for the amount and ratio that match a given principal and stock code.
 * doRequest sends Params as JSON without a response class. AmountAndRatioParse builds this object
 * from the reply, storing one Info in mRecords for each key that is not an error field.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class AmountAndRatio extends BaseRes
{
	private static final long	serialVersionUID	= 3816054105360544724L;

	public String				result;

	public HashMap<String, Info> mRecords;

	public static class Info implements Serializable
	{
		private static final long	serialVersionUID	= 8743915378452463225L;

		public int					amount;
		/**
		 * Kept as the string received; it is not converted to a number.
		 */
		public String				percent;
	}

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -7819895335566635909L;

		public String				funds;
		/**
		 * Both fields are strings, so Gson sends them quoted, e.g.
		 * {"funds":"10000","stock_code":"000001"}. By Gson's default, a null field is left out of
		 * the JSON entirely.
		 */
		public String				stock_code;
	}

	/**
	 * @see AmountAndRatioParse
	 * 
	 *      <p>
	 *      根据输入的本金和股票代码，获取对应的投资金额和投资比例
	 * 
	 * @param params
	 *            请求参数
	 * @param callback
	 */
	public static void doRequest(Params params, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.S_AVAIL_STOCK.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), null, null, false, false);
	}
}
