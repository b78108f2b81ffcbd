/*
 * Response model and request helper for amount and percent records tied to a stock code and a list
 * of funds. doRequest turns Params into JSON with Gson and hands it to a new NetworkRequest under
 * the S_AVAIL_STOCK operation, naming this class as the response type.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class SchemeAmountAndRatio extends BaseRes
{
	private static final long	serialVersionUID	= 3816054105360544724L;
	
	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= 8347703861650815694L;
		public String stock_code;
		/**
		 * With Gson's default settings a null list is left out of the JSON body entirely rather
		 * than sent as null.
		 */
		public List<String> funds;
	}
	
	public static class AmountAndRatio implements Serializable
	{
		private static final long	serialVersionUID	= 8743915378452463225L;
		/**
		 * amount and percent are kept as strings, so any arithmetic on them needs parsing by the
		 * caller.
		 */
		public String amount;
		public String percent;
	}
	
	public ArrayList<AmountAndRatio> mRecords;
	
	/**
	 * 请求
	 * 
	 * @param param
	 * @param l
	 */
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();
		
		// A new NetworkRequest and Gson are made on each call, and the given callback goes to the
		// NetworkRequest constructor.
		request.sendJsonRequest(RequestInfo.S_AVAIL_STOCK.getOperationType(), ResourceUtils.getString(R.string.service_platform),	gson.toJson(param), SchemeAmountAndRatio.class, null, false, false);
	}
}
