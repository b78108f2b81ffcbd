/*
 * Fetches a page of unfilled index-futures orders and holds them as records with a total. The
 * request goes out under F_BUY_UNREPORT with this class and the tag "list_fragment". Params holds
 * the same five int paging and time fields as the other order lists, and UndealOrder has the
 * fields of UnResponseOrder plus invester_name.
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

public class FutureBuyUndealOrders extends BaseRes {

    /**
     * Orders for the requested page; total beside it arrives as a String rather than a number.
     */
    public ArrayList<UndealOrder> records;

    public String total;

    private static final long serialVersionUID = -7210133598510485099L;

    /**
     * 请求查询股指期货未成交，并提供回调对象
     *
     * @param params   请求封装参数
     * @param callback 回调函数
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        Gson gs = new Gson();
        // Unset ints go out as 0: with limit 10 and offset 20, from_time, to_time and start_id are
        // still sent, each as 0.
        networkRequest.sendJsonRequest(RequestInfo.F_BUY_UNREPORT.getOperationType(),
                ResourceUtils.getString(R.string.service_platform),
                gs.toJson(params),FutureBuyUndealOrders.class, "list_fragment", false, false);
    }

    /**
     * 请求参数类
     *
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 8323750359260330421L;
        public int limit;
        public int offset;
        public int from_time;
        public int to_time;
        public int start_id;
    }

    /**
     * 未成交单个交易
     *
     */
    public static class UndealOrder implements Serializable {
        private static final long serialVersionUID = -706125341188523383L;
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
        public String invester_name;
        public float init_fund;
    }

}
