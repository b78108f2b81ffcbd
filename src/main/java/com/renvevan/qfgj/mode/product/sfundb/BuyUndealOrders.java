/*
 * Loads a page of buy orders through the STF_BUY_UNREPORT operation. doRequest posts the paging
 * and time-range Params as JSON with the "list_fragment" tag and names this class as the response
 * type. records holds one UndealOrder per scheme, and total is kept as text, so it must be parsed
 * before arithmetic.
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
 * 未成交的订单
 */
public class BuyUndealOrders extends BaseRes {

	private static final long serialVersionUID = -4123799752747241312L;
	
	/**
	 * UndealOrder has the same fields as BuyUnResponseOrders.UnResponseOrder, plus invester_name.
	 */
	public ArrayList<UndealOrder> records;
	
	public String total;
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_BUY_UNREPORT.getOperationType(), 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				BuyUndealOrders.class,
				"list_fragment", false, false);
	}
	
	public static class Params implements Serializable{
		
		private static final long serialVersionUID = -4002395350021611325L;
		
		/**
		 * start_id, offset and limit are sent together with the time range, and any int left unset
		 * goes out as 0.
		 */
		public int start_id; //查询起始id
		
		public int from_time; // 开始时间
		
		public int to_time; // 结束时间
		
		public int offset; // 偏移
		
		public int limit; // 条数
	}
	
	public static class UndealOrder implements Serializable{

		private static final long serialVersionUID = -2215453722322986600L;
		
		public int start_time; // 方案启动时间

		public String code; // 股票编号
		
		public String stock_name;
		
		public String pno; // 方案编号
		
		public float fund; // 买入资金

		public float init_fund; // 操盘资金

		public int invester_id; // 投资侠ID
		
		public String invester_name; // 投资侠名称
		
		public float cur_price; //当前指数

		public String state_name; // 状态名称
		
		public float y_close; // 昨收价
		
		public float start_price; // 买入价格
		
		public int amount; // 买入手数

		public int state; // 状态
		
		public int id; // 方案id
		
		public int buy_way; // 买入方式:0=挂单预买，1=盯盘风控，2=闪电买入 
		
		/**
		 * 4 to 7 and 8 to 11 are ranges, so a state test needs bounds, not equality.
		 */
		public int sub_type; // 子类型:1=创建中，2=挂单已撤消，3=待买入，4-7=止损成交，8-11=进行中，12=待平仓，13=零仓锁定，14=无效作废

	}
	
	
}
