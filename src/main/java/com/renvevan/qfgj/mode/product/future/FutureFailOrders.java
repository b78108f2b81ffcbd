/*
 * Fetches a page of failed index-futures orders under F_FAIL_ORDER and holds them as records with
 * a total. The paging Params and the "list_fragment" tag match the unfilled and unresponded order
 * lists. FailOrder has fewer fields than those order types, with no invester_id, cur_price or
 * y_close.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class FutureFailOrders extends BaseRes {


    public ArrayList<FailOrder> records;

    public String total;

    private static final long serialVersionUID = -541651213313919364L;

    /**
     * 请求查询股指期货失败，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // Gson writes every int field of Params, including those left at 0.
        networkRequest.sendJsonRequest(RequestInfo.F_FAIL_ORDER.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), FutureFailOrders.class, "list_fragment", false, false);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 127668147845454436L;
        public int limit;
        public int offset;
        public int from_time;
        public int to_time;
        public int start_id;
    }

    public static class FailOrder implements Serializable {
        private static final long serialVersionUID = 5988493209048553430L;
        public int id;
        public String code;
        public String stock_name;
        public int amount;
        public int buy_way;
        public int sub_type;
        public int state;
        public String state_name;
        public float start_price;
        /**
         * start_time is an int, the same type as from_time and to_time in Params.
         */
        public int start_time;
        public int operation_direction;
        public float fund;
        public float init_fund;
        public String pno;
    }


}
