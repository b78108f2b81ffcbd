/*
 * Request helper and response model for Settlement records. Params bounds the query with start_id,
 * offset, limit and a time range, all as longs, and doRequest sends its Gson JSON under
 * S_SETTLEMENT_ORDERS. The response type carries a long total plus a records list whose entries
 * hold ids, amounts, funds, prices, profits and settlement flags.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class SettlementOrders extends BaseRes
{
	private static final long	serialVersionUID	= -4010959187026462266L;
	
	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -7987510046224484949L;
		
		public long start_id;
		public long offset;
		public long limit;
		public long from_time;
		/**
		 * These are longs rather than the ints used by the other list requests, so Gson writes
		 * them as whole JSON numbers of any 64-bit size.
		 */
		public long to_time;
	}
	
	public static class Settlement implements Serializable
	{
		private static final long serialVersionUID = -3192081222878948953L;
		public String stocker_user_name;
		public long id;
		public long p_id;
		public int state;
		public int buy_way;
		public long amount;
		/**
		 * The money fields here are doubles rather than the floats used elsewhere in this package,
		 * keeping about 15 to 16 significant digits.
		 */
		public double fund;				//		投入资金
		public int operation_direction;
		public long create_time;
		/**
		 * Gson matches fields by name, so renaming settlemnt_flag would change the JSON key it
		 * reads.
		 */
		public int settlemnt_flag;		//是否结算
		public long settlement_date;	//结算日
		public String pno; // 品种ID
		public String code; // 品种代码
		public String stock_name; // 品种名称
		public double profit;			//          顾问收益
		public double user_profit;		//          用户收益
		public double start_price;		//          建仓均价
		public int sub_type;
	}

	public long total;
	public ArrayList<Settlement> records;

	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();
		
		getHashMapParams(param, App.getInstance().getBaseParams(), gson);
		request.sendJsonRequest(RequestInfo.S_SETTLEMENT_ORDERS.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(param), SettlementOrders.class, null, false, false);
	}
}
