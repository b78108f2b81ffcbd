/*
 * Fetches the current sell-side state of sfundb schemes in progress. doRequest posts p_id_arr
 * under STF_TODO_ORDER_STATE with no response class. It passes the same true and false flags as
 * FutureToDoOrderState.doRequest.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 进行中的卖出状态
 */
public class SellToDoOrderState extends BaseRes {

	private static final long serialVersionUID = -4534935267494184472L;
	
	public ArrayList<OrderState> records;
	
	public static void doRequest(Params params,ResponseCallback mCallback){
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(
				RequestInfo.STF_TODO_ORDER_STATE.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), null, null,
				true, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -3043575068406443734L;
		
		/**
		 * Gson sends this single string exactly as given, so any joining of several ids happens
		 * before doRequest is called.
		 */
		public String p_id_arr;
	}
	
	/**
	 * This has the same fields and types as FutureToDoOrderState.OrderState; only the meaning
	 * given to sell_start_price differs.
	 */
	public static class OrderState implements Serializable{

		private static final long serialVersionUID = 483890132688496679L;
		
		public float cur_price; //当前指数

		public String state_name; // 状态名称

		public float y_close; // 昨收价

		public float profit; // 利润

		public float buy_deal_price_avg; // 买入均价

		public float sell_deal_price_avg; // 卖出均价

		public float sell_start_price; // 卖出价格

		public int state; // 状态

		public int id; // 方案id
	}
}
