/*
 * Places a buy order for one or more index-futures schemes and holds the order numbers returned on
 * success as Integer values in p_id. doRequest serializes Params with Gson and sends it together
 * with FutureBuyOrder.class.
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

public class FutureBuyOrder extends BaseRes {
    /**
     * 申请成功返回的委托编号
     */
    public ArrayList<Integer> p_id;

    private static final long serialVersionUID = 4681130541843209914L;

    /**
     * 请求查询股指期货购买委托单，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // match_ids travels as a JSON string, not an array, so "[1]" becomes "match_ids":"[1]".
        // buy_way, integral and price are always written, because primitive fields cannot be null.
        networkRequest.sendJsonRequest(RequestInfo.F_BUY_ORDER.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params),FutureBuyOrder.class, null, false, true);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = -3876503734985839289L;

        /**
         * 购买的方案编号列表字符串 形如[1]
         */
        public String match_ids;

        /**
         * 购买方式
         */
        public int buy_way;

        /**
         * 金币数
         */
        public int integral;

        /**
         * 委托价格
         */
        public float price;
    }
}
