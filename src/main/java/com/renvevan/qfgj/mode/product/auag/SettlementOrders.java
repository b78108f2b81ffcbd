/*
 * Model and request for a page of settlement records. doRequest serializes Params with Gson and
 * posts it as JSON to the platform service, under a path chosen by App.isAg(). The reply fills
 * records with one Settlement each. Paging is left to the caller through start_id and limit.
 */
package com.renvevan.qfgj.mode.product.auag;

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
@SuppressWarnings("serial")
public class SettlementOrders extends BaseRes {
    private static final long serialVersionUID = 3534719302011815460L;

    public ArrayList<Settlement> records;

    /**
     * Gson sends these fields as JSON keys with exactly these names, so renaming a field changes
     * the request.
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = -600993017693294613L;

        /** 启始id */
        public long start_id;
        /** 限制 */
        public long limit;
    }

    public static class Settlement implements Serializable {
        private static final long serialVersionUID = 8863526264853767024L;

        public long id;
        public long p_id;
        public long amount;
        public int operation_direction;
        public String stock_name;
        public double profit;
        public double user_profit;
    }

    public static void doRequest(Params params, NetworkRequest.ResponseCallback cb) {
        NetworkRequest nr = new NetworkRequest(cb);
        Gson gs = new Gson();
        // The ag path is rewritten to "/au/" for the other product.
        String servicePath = RequestInfo.A_SETTLEMENT_ORDERS.getOperationType();
        if (!App.isAg()) {
            // replace changes every "/ag/" segment, so "/x/ag/list" becomes "/x/au/list"; a path
            // without that segment is sent unchanged.
            servicePath = servicePath.replace("/ag/", "/au/");
        }
        // Unlike the quote requests, this one sends a JSON body instead of a parameter map, and
        // passes no tag.
        nr.sendJsonRequest(servicePath, ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), SettlementOrders.class, null, false, false);
    }
}
