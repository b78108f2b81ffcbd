/*
 * Fetches a page of index-futures orders still awaiting a response, using F_BUY_UNRESPONSE, and
 * holds them as records plus a total. Params carries the paging and time window as ints, and
 * doRequest sends it with this class and the tag "list_fragment". UnResponseOrder describes one
 * order and has the same fields as UndealOrder in FutureBuyUndealOrders, except invester_name.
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

public class FutureBuyUnResponseOrders extends BaseRes {

    /**
     * One page of orders; total beside it is kept as a String, not a number.
     */
    public ArrayList<UnResponseOrder> records;

    public String total;

    private static final long serialVersionUID = 1L;

    /**
     * 请求查询股指期货未回报，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // All five Params fields are ints and are always serialized. A request that sets only
        // limit to 20 still sends offset, from_time, to_time and start_id as 0.
        networkRequest.sendJsonRequest(RequestInfo.F_BUY_UNRESPONSE.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params), FutureBuyUnResponseOrders.class, "list_fragment", false, false);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 1L;
        public int limit;
        public int offset;
        public int from_time;
        public int to_time;
        public int start_id;
    }

    /**
     * 未回报单个交易
     * 
     */
    public static class UnResponseOrder implements Serializable {
        private static final long serialVersionUID = 1L;
        public int id;
        public int invester_id;
        public String code;// 股票代码 例如"510050"
        public String stock_name;// 股票名称 例如"50ETF"
        public int amount;
        public int buy_way;// 购买方式
        public int sub_type;
        public int state;// 状态
        public String state_name;
        public float start_price;// 触发价格
        public int start_time;// 开始时间 (时间戳)
        public int operation_direction;// 持仓方向
        public float fund;
        public float cur_price;// 当前价格
        public float y_close;
        public String pno;// 方案编号
        public float init_fund;
    }
}
