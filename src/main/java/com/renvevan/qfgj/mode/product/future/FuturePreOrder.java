/*
 * Submits a pre-order for an index-futures scheme and holds the founder's ID, the nickname and the
 * matched scheme IDs the platform returns. Params describes the purchase: code and name, lots,
 * time limit, fees, scheme count, price, buy type and account types. doRequest serializes it with
 * Gson and sends it with FuturePreOrder.class.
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

public class FuturePreOrder extends BaseRes {


    /**
     * 方案创始人ID
     */
    public int pos_invester_id;

    /**
     * An int array, unlike the ArrayList used for FutureBuyOrder.p_id.
     */
    public int[] pos_match_ids;

    public String pos_nickname;

    private static final long serialVersionUID = -8076468597864808028L;

    /**
     * 请求股指期货预下单，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // Float fields go out as decimals, so fee 2.5 and integral 100 give "fee":2.5 and
        // "integral":100.0. Int fields such as times stay whole.
        networkRequest.sendJsonRequest(RequestInfo.F_PER_ORDER.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), FuturePreOrder.class, null, false, true);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 5020247471808087441L;

        /**
         * 购买股票代码 如510050
         */
        public String stock_code;

        /**
         * 购买股票名称 如50ETF
         */
        public String stock_name;

        /**
         * 购买手数
         */
        public int stock_amount;

        /**
         * 服务时限
         */
        public int times;

        /**
         * 方案手续费
         */
        public float fee;

        /**
         * 方案数量
         */
        public int scheme_num;

        /**
         * 委托价格
         */
        public float price;

        /**
         * 购买方式
         */
        public int buy_type;

        /**
         * 保证金账户方式
         */
        public float earnest_account_type;

        /**
         * 金币数
         */
        public float integral;

        /**
         * 方案手续费账户方式
         */
        public int fee_account_type;

    }

}
