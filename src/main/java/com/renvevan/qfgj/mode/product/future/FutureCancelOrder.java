/*
 * Asks the platform to cancel unfilled index-futures orders and gives the caller no result.
 * NetworkRequest is built with a null callback, and the class declares no response fields of its
 * own.
 */
package com.renvevan.qfgj.mode.product.future;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class FutureCancelOrder extends BaseRes {
    private static final long serialVersionUID = -2331134897016528509L;

    /**
     * 请求股指期货取消委托，不设回调
     *
     * @param params   请求封装参数
     */
    public static void doRequest(Params params) {
        NetworkRequest networkRequest = new NetworkRequest(null);
        Gson gs = new Gson();
        // match_ids is a single string, so "[11,12]" is sent as "match_ids":"[11,12]"; a null
        // match_ids leaves the body as {}.
        networkRequest.sendJsonRequest(RequestInfo.F_CANCEL_ORDER.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), null, null, false, false);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 6889494611715508213L;

        /**
         * 未成交订单编号,数据类型字符串 形如[11,12]
         */
        public String match_ids;
    }
}
