/*
 * Request helper and response model for FailOrder records. Params bounds the query with start_id,
 * offset, limit and an int from_time/to_time range, and doRequest sends it as Gson JSON under
 * S_FAIL_ORDER with "list_fragment" as an extra argument. The response type holds total as a
 * string plus records with prices, amount, direction and state.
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

public class StockFailOrders extends BaseRes
{
	private static final long	serialVersionUID	= -2257553934077395219L;
	
	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= 8795741092081244359L;
		
		public int start_id;
		public int offset;
		public int limit;
		public int from_time;
		public int to_time;
	}
	
	public static class FailOrder implements Serializable
	{
		private static final long serialVersionUID = -262666610898952594L;
		public int id;
		public String pno;		// 方案ID
		public int start_time; // 建仓时间
		public String stock_name; // 品种名称
		public String code; // 品种代码
		public float start_price; // 建仓均价
		public int amount; // 操盘数量
		public float fund; // 投入资金
		public int operation_direction; // 投资方向
		public int state; // 品种状态
		public String state_name;
		public int buy_way;
	}

	/**
	 * total is a string here but a long in SettlementOrders, so code that reads both must convert
	 * this one.
	 */
	public String total;
	public ArrayList<FailOrder> records;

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
		request.sendJsonRequest(RequestInfo.S_FAIL_ORDER.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				StockFailOrders.class, "list_fragment", false, false);
	}
}
