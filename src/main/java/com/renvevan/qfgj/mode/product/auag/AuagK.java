/*
 * Model and request for candlestick data. doRequest adds the operation, code and day count to
 * App's base parameters and asks a quote host for an AuagK reply, whose records hold one KStruct
 * per bar. mCurrentTimeType is a static field of this class alone. setTimeBucket changes it for
 * every later request made through this class, and doRequest reads it each time to choose the
 * host.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** K线 */
@SuppressWarnings("serial")
public class AuagK extends BaseRes {
    private static final long serialVersionUID = -3357064386000520185L;

    /**
     * Bucket 0 selects the service_hqn host, as in AuagHandicap.
     */
    public static int mCurrentTimeType = 0;

    public static void setTimeBucket(int bucket) {
        // Values outside 0..3 are ignored and the previous bucket stays; setTimeBucket(4) changes
        // nothing.
        if (bucket >= 0 && bucket <= 3) {
            mCurrentTimeType = bucket;
        }
    }

    public String stockcode;
    public String stockname;
    public int Count;
    public ArrayList<KStruct> records;

    public static class KStruct implements Serializable {
        private static final long serialVersionUID = 1405330405640389785L;

        public long date;
        public float New;
        public float Open;
        public float High;
        public float Low;
        public float Amount;
        public long Volume;
        public float YClose;
    }

    /** 获取K图; the tag comes back to the callback. */
    public static void doRequest(String code, String dayCount, NetworkRequest.ResponseCallback cb, String tag) {
        NetworkRequest nr = new NetworkRequest(cb);
        HashMap<String, String> params = App.getInstance().getBaseParams();
        params.put("opt", RequestInfo.GET_K.getOperationType());
        params.put("name", code);
        params.put("day_count", dayCount);
        // Buckets 1, 2 and 3 all use the same service_hq host.
        int timeType = mCurrentTimeType == 0 ? R.string.service_hqn : R.string.service_hq;
        // The tag is passed through, and the final flag is true here as in the other quote
        // requests, while the account requests pass false.
        nr.sendMapRequest(RequestInfo.GET_K.getOperationType(),
                ResourceUtils.getString(timeType), params, AuagK.class, tag, true);
    }
}
