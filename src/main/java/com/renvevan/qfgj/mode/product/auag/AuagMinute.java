/*
 * Model and request for the intraday price line. doRequest asks a quote host for one code's points
 * from fromTime onward, and the reply fills the summary prices and records, one float array per
 * point. It keeps its own static time bucket, separate from the ones in AuagK and GetHQInfo, so
 * setting one does not change the others.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 分时 */
@SuppressWarnings("serial")
public class AuagMinute extends BaseRes {
    private static final long serialVersionUID = 4924387440357768410L;

    /**
     * Bucket 0 selects the service_hqn host, as in AuagHandicap.
     */
    public static int mCurrentTimeType = 0;

    public static void setTimeBucket(int bucket) {
        // Values outside 0..3 are ignored, so an out-of-range bucket leaves the previous host
        // choice in place.
        if (bucket >= 0 && bucket <= 3) {
            mCurrentTimeType = bucket;
        }
    }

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
     * Indexes into each records entry, as in records.get(i)[VOLUME], so every entry must hold at
     * least two floats.
     */
    public static final int NEW = 0;
    public static final int VOLUME = 1;

    /** 获取分时线 */
    public static void doRequest(String code, String fromTime, NetworkRequest.ResponseCallback cb) {
        NetworkRequest nr = new NetworkRequest(cb);
        HashMap<String, String> params = App.getInstance().getBaseParams();
        params.put("opt", RequestInfo.GET_MINUTE.getOperationType());
        params.put("name", code);
        params.put("short_term", "1");
        params.put("from_time", fromTime);
        // Buckets 1 to 3 all use service_hq.
        int timeType = mCurrentTimeType == 0 ? R.string.service_hqn : R.string.service_hq;
        // No tag is passed, unlike AuagK.doRequest.
        nr.sendMapRequest(RequestInfo.GET_MINUTE.getOperationType(),
                ResourceUtils.getString(timeType), params, AuagMinute.class, null, true);
    }
}
