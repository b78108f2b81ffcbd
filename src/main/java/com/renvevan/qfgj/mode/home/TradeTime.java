/*
 * Holds one text value per product code (stock, stf, au, ag, spif) for the trading-time check.
 * doRequest sends no parameter map and no response class, and TradeTimeParse builds a TradeTime
 * from such a reply.
 */
package com.renvevan.qfgj.mode.home;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class TradeTime extends BaseRes
{

	private static final long serialVersionUID = 7274549842591670851L;

	public String stock;

	public String stf;

	public String au;

	public String ag;

	public String spif;

	public static void doRequest(LimitDouble.Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);
		request.sendMapRequest(RequestInfo.IS_TRADE_TIME.getOperationType(), ResourceUtils.getString(R.string.service_platform), null, null,
				null, false);
	}

}
