/*
 * Fetches K-line bars for one futures contract from the quote service and models the reply.
 * doRequest starts from the app's base parameter map and adds the GET_K operation as opt, the
 * contract code as name and the day count as day_count. It posts the map with FutureK as the
 * response class. The reply fills stockcode, stockname, Count and the records list of KStruct
 * bars.
 */
package com.renvevan.qfgj.mode.product.future;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * K线 of a futures contract.
 */
public class FutureK extends BaseRes {

    private static final long serialVersionUID = -6311839472214402718L;

    public String stockcode;
    public String stockname;
    public int Count;
    public ArrayList<KStruct> records;

    /**
     * One bar of records: its prices and Amount are floats, and Volume is a long.
     */
    public static class KStruct implements Serializable {
        private static final long serialVersionUID = 6722381047216480307L;

        public long date;
        public float New;
        public float Open;
        public float High;
        public float Low;
        public float Amount;
        public long Volume;
        public float YClose;
    }

    /**
     * @param tag comes back to the callback
     */
    public static void doRequest(String code, String dayCount, ResponseCallback callback, String tag) {
        NetworkRequest networkRequest = new NetworkRequest(callback);
        HashMap<String, String> p = App.getInstance().getBaseParams();
        // The operation type goes into the map as opt and is also passed as the first argument of
        // sendMapRequest.
        p.put("opt", RequestInfo.GET_K.getOperationType());
        p.put("name", code);
        // dayCount is sent as the string given, with no check here.
        p.put("day_count", dayCount);
        networkRequest.sendMapRequest(RequestInfo.GET_K.getOperationType(),
                ResourceUtils.getString(R.string.service_hq),
                p, FutureK.class, tag, true);
    }
}
