/*
 * Detail of one futures scheme, extending TradeDetailBase with scheme, stock, funding and
 * settlement fields. doRequest serializes Params with Gson, posts it under F_ORDER_DETAIL and
 * names TradeDetail as the response type.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.TradeDetailBase;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 交易详情
 */
public class TradeDetail extends TradeDetailBase {

	private static final long serialVersionUID = -1730836929832175131L;
	
	public long id; // 方案id
	
	public String nickname;

	public long uid; // 用户id
	
	public int state; // 状态

	public String code; // 股票编码

	public String pno;

	public long end_time; // 结算时间

	public long start_time; // 启动时间
	
	public int clear_type; // 清算方式

	public double bid_bond_minus; // 买入时保证金

	public String buy_type; // 买入方式

	/**
	 * The deal times are strings, while start_time, end_time and create_time are longs, so the two
	 * kinds need different handling when compared.
	 */
	public String buy_deal_time; // 买入时间

	public int buy_way;

	public int dissent_times; // 分歧次数

	public double bid_bond; // 买入保证金

	public long amount; // 股票总手数

	public double credit_repayment; // 偿还资金

	public double fund; // 证券账户余额
	
	public int deferTimes; // 延期次数

	public String sell_type; // 卖出方式

	public double profit;
	
	public String stock_name; // 股票名称

	/**
	 * 4 to 7 and 8 to 11 are ranges, so a test for stop-loss or in-progress needs bounds rather
	 * than one equality check.
	 */
	public int sub_type; // 子类型:1=创建中，2=挂单已撤消，3=待买入，4-7=止损成交，8-11=进行中，12=待平仓，13=零仓锁定，14=无效作废
	
	public int settlement_flag;

	public long invester_id; // 投资id
	
	public String invester_nickname;
	
	public long risk_manager_id; // 风控人员Id
	
	public String stocker_user_name; // 操盘侠名称
	
	public String sell_deal_time; // 卖出时间
	
	public String settlement_predict_str;//指数卖出参考结算规则
	
	public int operation_direction; // 操盘方向 1看多 2看空
	
	public long create_time; // 查询时间
	
	public long settlement_deadline; // 结算截止日期
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -2900098380584064038L;
		
		/**
		 * This is a long here, while the other futures requests send an int p_id. Either way Gson
		 * writes a JSON number.
		 */
		public long p_id; // 方案id
	}
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.F_ORDER_DETAIL.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				TradeDetail.class,
				null, false, false);
	}
}
