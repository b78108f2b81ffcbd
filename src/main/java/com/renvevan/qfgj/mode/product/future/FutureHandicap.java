/*
 * Fetches the order-book snapshot for one futures code from the market-data service, holding
 * prices, volumes and the best bid and ask. Unlike the platform requests, doRequest sends a
 * parameter map built from the app's base parameters rather than a Gson JSON body.
 */
package com.renvevan.qfgj.mode.product.future;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class FutureHandicap extends BaseRes {

    public float Open;// 今日开盘价
    public float High;// 今日最高价
    public float Low;// 今日最低价
    public float New;// 当前最新价
    public int volume;// 今日成交量
    public float amount;// 今日成交额
    public float price_max;// 今日涨停价格
    public float price_min;// 今日跌停价格
    public float Buy1;// 买一价格
    public float Sell1;// 卖一价格
    public int BuyVol1;// 买一申报量
    public int SellVol1;// 卖一申报量
    public String stockname;// 股票名称
    public String stockcode;// 股票代码
    public String markettime;// 行情时间
    public float YClose;// 昨日收盘价
    public float PreSettlementPrice;// 昨日结算价格

    private static final long serialVersionUID = 7310008240132252480L;

    /**
     * 请求查询股指期货盘口数据，并提供回调对象
     *
     * @param stockCode 请求的股票名称参数
     * @param callback  回调函数
     */
    public static void doRequest(String stockCode, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        HashMap<String, String> p = App.getInstance().getBaseParams();
        // The operation type goes into the map as opt and is also passed as the first argument of
        // sendMapRequest; the code itself travels under the key name.
        p.put("opt", RequestInfo.GET_HANDICAP.getOperationType());
        p.put("name", stockCode);
        networkRequest.sendMapRequest(RequestInfo.GET_HANDICAP.getOperationType(),
                ResourceUtils.getString(R.string.service_hq),
                p, FutureHandicap.class, null, true);
    }
}
