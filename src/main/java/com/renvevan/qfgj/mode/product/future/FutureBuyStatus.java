/*
 * Polls the creation progress of a futures purchase by its application ID. FutureBuyStatusParse
 * fills process, state and detail from the first usable item in the response.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class FutureBuyStatus extends BaseRes {
    /**
     * 方案创建进度
     */
    public int process;

    /**
     * 方案创建状态
     */
    public int state;

    /**
     * 方案创建详情
     */
    public int detail;

    private static final long serialVersionUID = 1132293943712104593L;

    /**
     * 请求查询股指期货购买状态，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // p_id is an int, so it is always sent, as 0 when unset: p_id 0 gives {"p_id":0}. Null is
        // passed here where TriggerRange passes its own class.
        networkRequest.sendJsonRequest(RequestInfo.F_BUY_STATUS.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), null, null, false, true);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 8121684535833805776L;

        /**
         * 申请ID
         */
        public int p_id;
    }
}
