/*
 * Sends a product id, a type code and a price as Gson JSON under S_SELL_TIGGER_CHANGE. It names
 * this class as the response type, whose own result field holds the reply as a string.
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

public class SellTiggerChange extends BaseRes
{
	private static final long				serialVersionUID	= 1498097122869805817L;

	public static class Params implements Serializable
	{
		private static final long		serialVersionUID	= 8780046094044619179L;
	
		public int pid;//产品id
		public int type;
		/**
		 * Primitive fields are always written by Gson, so an unset price is sent as 0.0 and an
		 * unset type as 0.
		 */
		public float price;//实际价格值
	}
	
	public String result;
	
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
		
		request.sendJsonRequest(RequestInfo.S_SELL_TIGGER_CHANGE.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(param), SellTiggerChange.class, null, false, false);
	}
}
