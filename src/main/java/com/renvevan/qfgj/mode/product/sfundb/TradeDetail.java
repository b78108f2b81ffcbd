/*
 * Holds the full detail of one order, on top of the TradeDetailBase fields, and requests it by id.
 * doRequest serializes Params with Gson and posts it to the platform service, naming TradeDetail
 * as the reply type.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.TradeDetailBase;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class TradeDetail extends TradeDetailBase
{
	private static final long	serialVersionUID	= 9193206100506522211L;
	/**
	 * The numeric values in this class are double, not float as in the scheme and order classes,
	 * so they keep about fifteen significant digits.
	 */
	public double				credit_repayment;
	public double				profit;
	public int					operation_direction;
	/**
	 * This is the only camelCase field here, so its key is deferTimes and not an underscored form.
	 */
	public int					deferTimes;
	public long					amount;
	public String				code;
	public String				buy_type;
	public int					state;
	public String				sell_type;
	public int					clear_type;
	public long					start_time;
	public String				buy_deal_time;
	public String				stock_name;
	public String				settlement_predict_str;
	public long					settlement_deadline;
	public long					invester_id;
	public double				bid_bond_minus;
	public double				fund;
	public int					buy_way;
	public String				sell_deal_time;
	public String				pno;
	public double				bid_bond;
	public String				nickname;
	public long					uid;
	public int					settlement_flag;
	public int					sub_type;
	public long					id;
	public long					end_time;
	public String				invester_nickname;
	public long					create_time;
	public long					risk_manager_id;
	public int					dissent_times;
	public String				stocker_user_name;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -2905803407159824891L;
		/**
		 * A long, unlike the int p_id in the other Params classes of this package, so ids above
		 * 2147483647 are carried intact.
		 */
		public long					p_id;
	}

	public static void doRequest(Params params, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		// Params becomes JSON such as {"p_id":42}. The reply type passed is TradeDetail, so the
		// inherited TradeDetailBase fields come along with the ones declared here.
		request.sendJsonRequest(RequestInfo.STF_ORDER_DETAIL.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), TradeDetail.class, null, false, false);
	}
}
