/*
 * Sends one p_id as Gson JSON under S_DEFER_ORDER with this class as the response type. Its own
 * code, msg, result and id fields hold the reply.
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

public class StockDeferOrder extends BaseRes {

	private static final long serialVersionUID = -5041044676366605333L;
	
	public static class Params implements Serializable		
	{
		private static final long	serialVersionUID	= 1261277351924112320L;
	
		public int p_id;
	}
	
	/**
	 * These fields are declared here, beside whatever BaseRes itself declares, and Gson matches
	 * them by these exact names.
	 */
	public int code;
	public String msg;
	public String result;
	public int id;
	
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();
		
		request.sendJsonRequest(RequestInfo.S_DEFER_ORDER.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				StockDeferOrder.class, null, false, false);
	}

}
