/*
 * Queries the states of sell orders for the ids packed into p_id_arr, sending Params as Gson JSON
 * under S_TODO_ORDER_STATE. It passes null as the response class. SellToDoOrderStateParse in this
 * package builds this type, filling records with one OrderState per response key and taking each
 * order's id from that key.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class SellToDoOrderState extends BaseRes
{
	private static final long	serialVersionUID	= -4534935267494184472L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -3043575068406443734L;
		/**
		 * p_id_arr is a single string, so the caller must pack every id into it before sending.
		 */
		public String p_id_arr;
	}
	
	public static class OrderState implements Serializable
	{
		private static final long serialVersionUID = 483890132688496679L;
		
		public float cur_price;//现价
		public float y_close;//昨收
		public float profit;//顾问盈亏
		public float buy_deal_price_avg;//买入均价
		public float sell_deal_price_avg;//卖出均价
		public float sell_start_price;//申报卖出价
		public int state;// 单状态
		/**
		 * id is not read from the order's JSON object; the parser takes it from the key the object
		 * sits under.
		 */
		public int id;// 单id
		public String state_name;// 单状态名称
	}

	public ArrayList<OrderState> records;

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
		request.sendJsonRequest(RequestInfo.S_TODO_ORDER_STATE.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				null, null, true, false);
	}
}
