/*
 * Sends one p_type as Gson JSON under PUBLIC_HOLD_TIME to the service_platform resource string,
 * naming this class as the response type. The reply is held in the string field time. Its final
 * sendJsonRequest flag is true, as in StockBuyOrder and StockBuyStatus, while the other helpers
 * here pass false.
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

public class StockBuyHoldTime extends BaseRes
{
	private static final long	serialVersionUID	= 7581430780046014868L;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -6105481398458426339L;
	
		public String p_type;
	}
	
	/**
	 * time is kept as text; any parsing into a number or date is left to the caller.
	 */
	public String time;
	
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();		

		request.sendJsonRequest(RequestInfo.PUBLIC_HOLD_TIME.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				StockBuyHoldTime.class, null, false, true);
	}
}
