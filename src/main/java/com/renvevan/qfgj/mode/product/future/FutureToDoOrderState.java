/*
 * Fetches the current state of futures schemes in progress. doRequest posts p_id_arr under
 * F_TODO_ORDER_STATE and passes no response class. FutureToDoOrderStateParse in this package
 * builds this type by hand, filling records with one OrderState for each scheme id key of the
 * reply.
 */
package com.renvevan.qfgj.mode.product.future;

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
 * 进行中订单状态
 */
public class FutureToDoOrderState extends BaseRes {

	private static final long serialVersionUID = -145940566607515777L;
	
	public ArrayList<OrderState> records;
	
	public static void doRequest(Params params,ResponseCallback mCallback){
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		// Unlike the sibling futures requests, the first flag here is true and the response class
		// is null.
		request.sendJsonRequest(
				RequestInfo.F_TODO_ORDER_STATE.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params), null,
				null, true, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -3697853669380517319L;
		
		/**
		 * Gson sends this single string as it is, so any joining of several ids happens before
		 * doRequest is called.
		 */
		public String p_id_arr;
	}
	
	public static class OrderState implements Serializable{

		private static final long serialVersionUID = -8141787076321087873L;
		
		public float cur_price; //当前指数

		public String state_name; // 状态名称

		public float y_close; // 昨收价

		public float profit; // 利润

		public float buy_deal_price_avg; // 买入均价

		public float sell_deal_price_avg; // 卖出均价

		public float sell_start_price; // 补仓价格

		public int state; // 状态

		public int id; // 方案id
	}
}
