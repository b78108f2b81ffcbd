/*
 * Fetches intraday data for one futures contract from the quote service and models the reply. The
 * reply holds the latest, open, high, low and previous-close prices, the market time and a list of
 * records. doRequest builds on the base parameter map the same way FutureK does, but uses
 * GET_MINUTE, a fixed short_term and a from_time. It passes no tag.
 */
package com.renvevan.qfgj.mode.product.future;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 分时 of a futures contract.
 */
public class FutureMinute extends BaseRes {

    private static final long serialVersionUID = 2567409417373301664L;

    public String stockcode;
    public String stockname;
    public float New;
    public float Yclose;
    public float Open;
    public float High;
    public float Low;
    public String markettime;
    public int Count;
    /** [NEW] is the price, [VOLUME] the volume. */
    public ArrayList<float[]> records;

    /**
     * Indexes into each records array, so an array needs at least two entries for both reads to
     * work.
     */
    public static final int NEW = 0;
    public static final int VOLUME = 1;

    public static void doRequest(String code, String fromTime, ResponseCallback callback) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        HashMap<String, String> p = App.getInstance().getBaseParams();
        p.put("opt", RequestInfo.GET_MINUTE.getOperationType());
        p.put("name", code);
        // This request sends short_term as "1" every time.
        p.put("short_term", "1");
        p.put("from_time", fromTime);
        networkRequest.sendMapRequest(RequestInfo.GET_MINUTE.getOperationType(),
                ResourceUtils.getString(R.string.service_hq),
                p, FutureMinute.class, null, true);
    }
}
