/*
 * Sends the stock-pool query for one product type and holds the resulting pool entry. doRequest
 * turns Params into a JSON body with Gson and hands it to NetworkRequest together with the
 * caller's callback. GetPoolParse builds instances of this class and fills poolInfo.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.comm.PoolInfo;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class GetPool extends BaseRes {

    /**
     * GetPoolParse sets this to a new PoolInfo before reading any response key, so it is non-null
     * on objects that parser builds.
     */
    public PoolInfo poolInfo;

    private static final long serialVersionUID = -8440249705485197774L;

    /**
     * 请求查询股池数据，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // Gson writes only the public instance field p_type and skips the static serialVersionUID;
        // a null p_type is left out, so the body becomes {}.
        networkRequest.sendJsonRequest(RequestInfo.P_GET_POOL.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), null, null, false, false);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 4256800457325043210L;
        public String p_type;// 产品类型
    }
}
