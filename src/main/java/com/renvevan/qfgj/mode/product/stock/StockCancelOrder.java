/*
 * Sends the orders named in match_ids as Gson JSON under S_CANCEL_ORDER. The NetworkRequest gets
 * null instead of a callback and no response class is given, so doRequest gives its caller nothing
 * about the outcome.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 撤单
 */
public class StockCancelOrder extends BaseRes
{
	private static final long	serialVersionUID	= -7148601707975529817L;

	public static class Params implements Serializable
	{
		private static final long			serialVersionUID	= 4808804453804153125L;
		
		/**
		 * As in StockBuyOrder, several ids must be packed into this one string.
		 */
		public String match_ids;
	}
	
	public static void doRequest(Params param) {
		NetworkRequest request = new NetworkRequest(null);
		Gson gson = new Gson();		
		
		request.sendJsonRequest(RequestInfo.S_CANCEL_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(param), null, null, false, false);
	}
}
