/*
 * Carries settlement records plus a long total count, and sends the request that fills them.
 * doRequest calls getHashMapParams with the params, the app's base parameters and the Gson
 * instance, then serializes Params. It sends the result as the STF_SETTLEMENT_ORDERS operation to
 * the service_platform address, reading the reply into SettlementOrders. Unlike the other list
 * requests here, it passes a null tag instead of "list_fragment".
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 结算列表 */
public class SettlementOrders extends BaseRes {
	
	private static final long serialVersionUID = -4010959187026462266L;
	
	public ArrayList<Settlement> records;
	
	/**
	 * total is a long count, unlike SfundbFailOrders where total is a String.
	 */
	public long total;
	
	public static class Params implements Serializable {

		private static final long serialVersionUID = -7987510046224484949L;

		/**
		 * All paging and time fields are longs, so large ids or millisecond timestamps fit without
		 * truncation.
		 */
		public long from_time;
		public long to_time;
		/** 启始id */
		public long start_id;
		public long offset;
		/** 限制 */
		public long limit;
	}
	
	public static class Settlement implements Serializable {
		private static final long serialVersionUID = -3192081222878948953L;
		
		public long id;
		/** 股票数量 */
		public long amount;
		public int operation_direction;
		/**
		 * Prices, profit and fund use double, whereas the sibling record classes use float for the
		 * same kind of values.
		 */
		public double start_price;
		public double profit;
		public double fund;
		public long p_id;
		/** 股票代号 */
		public String code;
		public int buy_way;
		public String pno;
		/** 状态 */
		public int state;
		public long create_time; 
		/** 结算日期 */
		public long settlement_date;
		public int settlemnt_flag;
		/** 股票名字 */
		public String stock_name;
		/** 子种类 */
		public int sub_type;
		public String stocker_user_name;
		public double user_profit;
	}

	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		// This runs before gson.toJson, so it sees the same Params instance and Gson that produce
		// the request body.
		getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		request.sendJsonRequest(RequestInfo.STF_SETTLEMENT_ORDERS.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SettlementOrders.class, null, false, false);
	}
}
