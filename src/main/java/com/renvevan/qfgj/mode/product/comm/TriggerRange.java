/*
 * Queries the allowed trigger range for a type and a product type, and carries the minimum and
 * maximum back as strings. doRequest serializes Params with Gson and passes TriggerRange.class
 * with the request, where GetPool passes null in that position.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class TriggerRange extends BaseRes {
    /**
     * 最小触发范围
     */
    public String min_percent;
    /**
     * 最大触发范围
     */
    public String max_percent;

    private static final long serialVersionUID = -8232808549672694957L;

    /**
     * 请求查询触发范围，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // Both Params fields are strings, so Gson drops unset ones: setting only type to "1" gives
        // {"type":"1"}.
        networkRequest.sendJsonRequest(RequestInfo.P_TRIGGER_RANGE.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), TriggerRange.class, null, false, false);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = -546831189539215040L;

        /**
         * 类型
         */
        public String type;

        /**
         * 产品类型
         */
        public String p_type;
    }
}
