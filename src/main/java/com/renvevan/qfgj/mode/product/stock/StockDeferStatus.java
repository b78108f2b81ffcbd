/*
 * Sends the ids packed into the single string id_arr as Gson JSON under S_DEFER_STATUS, with null
 * as the response class. State maps Integer keys to Integer values.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockDeferStatus extends BaseRes {

	private static final long serialVersionUID = -1121832177638646290L;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -5994292084618497331L;
	
		public String id_arr;
	}
	
	/**
	 * State begins with a capital letter, and Gson would match it only against a key spelled the
	 * same way; it stays null until something assigns it.
	 */
	public HashMap<Integer, Integer> State;
	
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();		
		
		request.sendJsonRequest(RequestInfo.S_DEFER_STATUS.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(param), 
				null, null, false, false);
	}

}
