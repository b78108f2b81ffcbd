/*
 * Fetches the full detail of one order from the platform service: doRequest wraps a single long
 * p_id in Params, Gson turns it into the JSON body, and the reply is mapped onto TradeDetail,
 * which adds position, money, settlement and deal fields to those TradeDetailBase declares.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.TradeDetailBase;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class TradeDetail extends TradeDetailBase {
    private static final long serialVersionUID = 9193206100506522211L;

    public int state;
    public String pno;
    public long id;
    public long invester_id;
    public long uid;

    public int buy_way;
    /**
     * start_time and end_time are longs here, while TimeoutOrder keeps start_time as an int.
     */
    public long start_time;
    public String code;
    public long end_time;

    /**
     * Money fields here are doubles, whereas the other order classes in this package use float.
     */
    public double fund;
    public String stock_name;
    public long amount;
    public double credit_repayment;
    public double profit;
    public double bid_bond;
    public double bid_bond_minus;

    public String nickname;
    public long create_time;

    public String invester_nickname;
    public String stocker_user_name;

    public int settlement_flag;
    public long settlement_deadline;
    public long risk_manager_id;
    public String settlement_predict_str;
    public int dissent_times;

    public int operation_direction;

    public String sell_type;
    public String buy_type;

    public String sell_deal_time;
    public String buy_deal_time;
    public int deferTimes;
    public int clear_type;
    public int sub_type;

    public static void doRequest(Params params, ResponseCallback response) {
        final NetworkRequest req = new NetworkRequest(response);
        Gson gson = new Gson();
		req.sendJsonRequest( RequestInfo.S_ORDER_DETAIL.getOperationType(), ResourceUtils.getString(R.string.service_platform),
                gson.toJson(params), TradeDetail.class,null, false, false);
	}

    public static class Params implements  Serializable {
        private static final long serialVersionUID = -2905803407159824891L;
        /**
         * A long, unlike the int p_id in the sell, status and change Params, so larger ids fit
         * without narrowing.
         */
        public long p_id;
    }
}
