/*
 * Request helper and response model for UndealOrder records. Params bounds the query with
 * start_id, offset, limit and a from_time/to_time pair, and doRequest sends it as Gson JSON under
 * S_SELL_UNREPORT with "list_fragment" as an extra argument. Each record carries the stock,
 * prices, amount, direction and the mobile user's id, name and initial funds.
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

public class SellUndealOrders extends BaseRes
{
	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= 7714776884945955221L;
	
		public int start_id;
		public int offset;
		public int limit;
		public int from_time;
		/**
		 * The times are ints, which hold values up to 2147483647; SettlementOrders declares the
		 * same fields as longs.
		 */
		public int to_time;
	}
	
	public static class UndealOrder implements Serializable
	{
		private static final long serialVersionUID = 7871800899815022632L;

		public int id;
		public String pno;
		public int start_time; // 建仓时间
		public String stock_name; // 品种名称
		public String code; // 品种代码
		public float start_price; // 建仓均价
		public int amount; // 操盘数量
		public float fund; // 投入资金
		public int sell_way; // 投资方向
		public float y_close;//昨收
		public float cur_price;//最新价格
		public int sub_type; // 子品种类型

		public int invester_id;			/* 手机用户id */
		public String invester_name;	/* 手机用户名称 */
		public float init_fund;			/* 初始点金资金 */
	}

	/**
	 * This field sits after the nested classes; its position has no effect on serialization.
	 */
	private static final long	serialVersionUID	= -1104891941401680286L;
	
	public ArrayList<UndealOrder> records;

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
		request.sendJsonRequest(RequestInfo.S_SELL_UNREPORT.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param),
				SellUndealOrders.class, "list_fragment", false, false);
	}
}
