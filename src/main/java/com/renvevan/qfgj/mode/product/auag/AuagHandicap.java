/*
 * Requests a quote snapshot (盘口) for one security. setTimeBucket stores a bucket in the static
 * mCurrentTimeType. doRequest builds a map request from App's base params plus opt and name,
 * picking the service_hqn resource when the bucket is 0 and service_hq otherwise. The reply maps
 * to AuagHandicap's price and volume fields. The bucket is static, so it is shared by every caller
 * and is read at request time.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
public class AuagHandicap extends BaseRes {
    private static final long serialVersionUID = 7310008240132252480L;
    
    public static int mCurrentTimeType = 0;
    
    public static void setTimeBucket(int bucket) {
        // Only 0 to 3 are stored; any other value keeps the previous bucket, so setTimeBucket(5)
        // after setTimeBucket(2) still leaves 2.
        switch (bucket) {
            case 0:
                mCurrentTimeType = 0;
                break;
            case 1:
                mCurrentTimeType = 1;
                break;
            case 2:
                mCurrentTimeType = 2;
                break;
            case 3:
                mCurrentTimeType = 3;
                break;
            
            default:
                break;
        }
    }
    
    public String stockcode;// 证券代码
    public String stockname;// 证券名称
    public float YClose;// 昨收
    public float New;// 最新价
    public float Sell1;// 卖一价
    public float Buy1;// 买一价
    public float Open;// 今开
    public float High;// 最高
    public float Low;// 最低
    public float amount;// 成交额
    public int volume; // 成交量
    public int SellVol1; // 卖量1
    public int BuyVol1; // 买量1
    public float PreSettlementPrice; // 结算价
    public String servertime; // 服务器时间
    public String markettime;// 行情时间
    public float price_min;// 最低价
    public float price_max;// 最高价
    
    public static void doRequest(String stockName, NetworkRequest.ResponseCallback cb) {
        
        NetworkRequest nr = new NetworkRequest(cb);
        
        HashMap<String, String> params = App.getInstance().getBaseParams();
        params.put("opt", RequestInfo.GET_HANDICAP.getOperationType());
        params.put("name", stockName);
        
        // For example, bucket 0 selects service_hqn, while 1, 2 or 3 all select service_hq.
        int timeType = mCurrentTimeType == 0 ? R.string.service_hqn
                : R.string.service_hq;
        nr.sendMapRequest(RequestInfo.GET_HANDICAP.getOperationType(),
                ResourceUtils.getString(timeType), params, AuagHandicap.class, null,
                true);
        
    }
}
