package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class AuagToDoOrders extends BaseRes {
	private static final long serialVersionUID = -1709530813221088099L;
	
	public ArrayList<ToDoOrder> records;
	
	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {
		
		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		String url = RequestInfo.A_TODO_ORDERS.getOperationType();
		
		if(! App.isAg()) {
			// This is the same path rewrite as the other auag requests, so both product kinds use
			// one RequestInfo constant.
			url = url.replace("/ag/", "/au/");
		}
		
		req.sendJsonRequest(url, 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				AuagToDoOrders.class, 
				"list_fragment",
				false,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = -4395464807454616823L;
		public int start_id;
		public int limit;
		public int offset;
	}
	
	public static class ToDoOrder extends AuagOrderStruct implements Serializable {
		private static final long serialVersionUID = 870873231840618215L;
		
		public int buy_way;//购买方式
		public String stocker_user_name;
		public float init_fund;//初始资金/买入保证金
		public float bid_bond;// 卖出保证金
		public int defered_times;//递延次数
	}
	
}
