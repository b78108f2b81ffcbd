package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.future.FutureOrderStruct;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 进行中订单
 */
public class FutureToDoOrders extends BaseRes {

	private static final long serialVersionUID = -1709530813221088099L;
	
	public ArrayList<ToDoOrder> records;
	
	public static void doRequest(Params requestParams,ResponseCallback mCallback){
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(
				RequestInfo.F_TODO_ORDERS.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(requestParams), FutureToDoOrders.class, "list_fragment",
				false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -4395464807454616823L;
		/**
		 * All three default to 0, and Gson still writes primitive ints, so the server receives
		 * explicit zeros for any field left unset.
		 */
		public int start_id;
		public int offset;
		public int limit;
	}
	
	public static class ToDoOrder extends FutureOrderStruct implements Serializable{

		private static final long serialVersionUID = 870873231840618215L;
		
		public float init_fund; // 总操盘资金

		public String stocker_user_name;

		public float bid_bond; // 参与保证金

		public int buy_way; //买入方式:0=挂单预买，1=盯盘风控，2=闪电买入

		public int defered_times; // 收益延期次数
	}
}
