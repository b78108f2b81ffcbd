/*
 * Fetches and holds the detail of one order: doRequest chooses the detail endpoint from
 * App.userPrefs.getProductType() and posts Params, a single p_id, as JSON to the platform service,
 * passing TradeDetail.class. The public fields add order, party, funding, timing and settlement
 * values to TradeDetailBase.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.mode.product.comm.TradeDetailBase;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class TradeDetail extends TradeDetailBase {
	private static final long serialVersionUID = -1730836929832175131L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		
		String url = "";
		
		// The endpoint is chosen by the stored product type string, not by the /ag/ to /au/ path
		// rewrite used in the auag requests. A type other than au or ag leaves url empty, and the
		// request is still sent.
		if(App.userPrefs.getProductType().equals("au")) {
			
			url = RequestInfo.AU_ORDER_DETAIL.getOperationType();
		} else if(App.userPrefs.getProductType().equals("ag")){
			
			url = RequestInfo.A_ORDER_DETAIL.getOperationType();
		}
		
		req.sendJsonRequest(url, 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				TradeDetail.class,
				null,
				false,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = -2900098380584064038L;
		/**
		 * p_id is a long here, while AuagTriggerModify.Params declares p_id as an int.
		 */
		public long p_id;
	}
	
	public int deferTimes;//已递延天数
	/**
	 * profit is a double here, unlike the float profit in AuagToDoOrderState.OrderState.
	 */
	public double profit;//盈亏
	
	
	public String sell_type;//卖出方式
	public String code;//合约代码
	public String stock_name;//合约名称
	public long end_time;//结束时间
	public String settlement_predict_str;//预计结算年化递延
	public String stocker_user_name;//赠送股票所属理财方
	public int sub_type;//身份标签
	public int clear_type;//清仓类型
	public long settlement_deadline;//延期费用终止日期

	public double credit_repayment;//还款金额

	public int dissent_times;// 纠错次数
	public long start_time;// 开仓时间
	public int settlement_flag;// 是否结算标记
	public String pno;
	public long id;//  订单号
	public long invester_id;//  意向方id
	public long risk_manager_id;//  所属理财师id
	public long uid;//  下单人id
	public String invester_nickname;//  意向方昵称
	public String nickname;//  下单人昵称
	public String buy_type;//  买入方式
	public double fund;//  资金
	public long amount;//  总金额
	public double bid_bond;//  卖出保证金
	public double bid_bond_minus;//  剩余保证金


	public int buy_way;// 买入方式

	public String buy_deal_time;// 买入时间
	public String sell_deal_time;// 卖出时间
	
	
	public long create_time;


	public int state;//订单状态
	
	public int operation_direction;// 操作方向
}
