/*
 * Sends one stock_code as Gson JSON under S_FORBID and names this class as the response type. Its
 * own result field holds the reply as a string.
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

public class StockForbid extends BaseRes
{
	private static final long	serialVersionUID	= 8281221036818613554L;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -4743108252374477078L;
	
		/**
		 * With Gson's default settings a null stock_code is left out, so the body then goes out as
		 * {}.
		 */
		public String stock_code;
	}
	
	public String result;
	
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();		

		request.sendJsonRequest(RequestInfo.S_FORBID.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				StockForbid.class, null, false, false);
	}
}
