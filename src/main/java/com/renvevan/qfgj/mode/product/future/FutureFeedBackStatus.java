/*
 * Queries the feedback status of futures applications, using an operation type supplied by the
 * caller instead of a fixed RequestInfo constant. FutureFeedBackStatusParse fills status with one
 * Status per object-valued response key. Each Status carries the same process, state and detail
 * integers as FutureBuyStatus.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class FutureFeedBackStatus extends BaseRes {

    /**
     * Stays null when the response has no keys; otherwise each entry is keyed by the response key
     * of its item.
     */
    public HashMap<String, Status> status;

    private static final long serialVersionUID = -7916022847320469352L;

    /**
     * 请求查询股指期货回报状态，并提供回调对象
     *
     * @param params   请求封装参数
     * @param listRefreshFragment 请求的操作类型
     * @param callback 回调函数
     */
    public static void doRequest(Params params, String listRefreshFragment,
                                 ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        networkRequest.sendJsonRequest(listRefreshFragment, ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), null, null, false, true);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 6288701320732907865L;
        /**
         * This is a string, whereas FutureBuyStatus sends p_id as an int, so Gson writes it
         * quoted: "7" gives {"p_id":"7"}.
         */
        public String p_id;
    }

    public static class Status implements Serializable {
        private static final long serialVersionUID = -737649821244896940L;
        public int process;
        public int state;
        public int detail;
    }
}
