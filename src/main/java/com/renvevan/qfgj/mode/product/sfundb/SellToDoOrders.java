/*
 * Carries the paged list of pending sell orders and sends the request that fills it. doRequest
 * serializes Params with Gson and sends it as the STF_TODO_ORDERS operation to the
 * service_platform address. It names SellToDoOrders as the type to read the reply into, and tags
 * the call "list_fragment". No defaults or range checks are applied to the paging fields here.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 交易待处理 */
public class SellToDoOrders extends BaseRes{

	private static final long serialVersionUID = 733011248821857294L;

	public ArrayList<ToDoOrder> records;
	
	/** 参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = -2870503373756659813L;
		
		public int start_id;
		public int offset;
		public int limit;
	}
	
	/**
	 * Each record adds the stocker user name, buy way, initial fund and bid bond to the fields
	 * already defined by SfundbOrderStruct.
	 */
	public static class ToDoOrder extends SfundbOrderStruct implements Serializable {
		
		private static final long serialVersionUID = -6205049921901697188L;
		
		public String stocker_user_name;
		public int buy_way;
		public float init_fund;
		/** 保证金 */
		public float bid_bond;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		// Params is turned into a JSON string before sending, so only its public fields (start_id,
		// offset, limit) reach the request body.
		request.sendJsonRequest(RequestInfo.STF_TODO_ORDERS.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SellToDoOrders.class, "list_fragment", false, false);
	}
}
