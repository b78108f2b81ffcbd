/*
 * Asks the user service to send an SMS code to a mobile number, posting Params as JSON through a
 * fresh NetworkRequest. The reply's result is a string code.
 */
package com.renvevan.qfgj.mode.login.register;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 获取短信验证码
 *
 */
public class GetMoblieCode extends BaseRes
{
    
    private static final String Tag = "GetMoblieCode";

    private static final long serialVersionUID = 2055144546357681381L;

    /** 验证码发送结果。0:发送成功，1：发送失败(手机号已注册，之前的验证码未失效)，2:（手机号未注册，请先注册）*/
    public String result;
    
    /**
     * 获取短信验证码
     * @param callback
     */
    public static void doRequest(Params params,ResponseCallback callback)
    {
        NetworkRequest re = new NetworkRequest(callback);

        Gson gson = new Gson();

        // Params has one field, so a filled request serialises to {"mobile":"..."}. An empty one
        // becomes {}, since Gson drops null fields by default.
        re.sendJsonRequest(RequestInfo.GET_MOBILE_CODE.getOperationType(), ResourceUtils.getString(R.string.service_user), gson.toJson(params), GetMoblieCode.class, null,
                false, false);
    }
    
    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = -6313098036828004776L;

        /** 手机号 */
        public String mobile;
        

    }

}
