/*
 * Queries the progress of one buy order by p_id, sending Params as Gson JSON under S_BUY_STATUS
 * with null as the response class. StockBuyStatusParse fills process, state and detail from the
 * first object-valued non-header key of the reply.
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

public class StockBuyStatus extends BaseRes
{
	private static final long	serialVersionUID	= 1794498046003722254L;

	public static class Params implements Serializable
	{
		private static final long			serialVersionUID	= 1657323514375948807L;
	
		public int p_id;
	}
	
	public int process;
	public int state;
	public int detail;
	
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();
			
		request.sendJsonRequest(RequestInfo.S_BUY_STATUS.getOperationType(),
						ResourceUtils.getString(R.string.service_platform),
						gson.toJson(param), null, null, false, true);
	}
}
