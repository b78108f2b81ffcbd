package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.stock.StockOrderStruct;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class SellToDoOrders extends BaseRes
{
	private static final long	serialVersionUID	= 733011248821857294L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -2870503373756659813L;
		public int start_id;
		public int offset;
		/**
		 * All three are primitives, so Gson always writes them: a Params with only limit set to 20
		 * goes out as {"start_id":0,"offset":0,"limit":20}.
		 */
		public int limit;
	}
	
	public static class ToDoOrder extends StockOrderStruct implements Serializable
	{
		private static final long	serialVersionUID	= -6205049921901697188L;
		
		public String stocker_user_name;		//点金人名称
		public float init_fund;						//点金人初始点金资金
	
		public float bid_bond;  	//冻结保证金
		public int buy_way; 
	}

	public ArrayList<ToDoOrder> records;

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
		request.sendJsonRequest(RequestInfo.S_TODO_ORDERS.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				SellToDoOrders.class, "list_fragment", false, false);
	}
}
