/*
 * Places a buy order by sending match ids, price, buy way and integral as Gson JSON under
 * S_BUY_ORDER. StockBuyOrderParse sets p_id only when the parsed error_code equals the success
 * value and a numeric key exists. Otherwise p_id stays 0.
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

/**
 * 下单
 */
public class StockBuyOrder extends BaseRes
{
	private static final long	serialVersionUID	= 3330306178922992198L;

	public static class Params implements Serializable
	{
		private static final long			serialVersionUID	= 4093005493897637069L;
		
		/**
		 * match_ids is a single string, so several ids must be packed into it by the caller.
		 */
		public String match_ids;
		public float price;
		public int buy_way;
		public int integral;
	}
	
	/**
	 * New product id; filled by StockBuyOrderParse from the first numeric response key.
	 */
	public int p_id;
	
	public static void doRequest(Params param, ResponseCallback l) {
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();		
		
		request.sendJsonRequest(RequestInfo.S_BUY_ORDER.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(param), StockBuyOrder.class, null, false, true);
	}
}
