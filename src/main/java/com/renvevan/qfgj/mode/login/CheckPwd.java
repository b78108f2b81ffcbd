/*
 * Checks a password against the user service by serialising a Params object with Gson and sending
 * it as a JSON request. The class declares no reply fields of its own.
 */
package com.renvevan.qfgj.mode.login;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 校验密码
 * 
 */
public class CheckPwd extends BaseRes
{

   
    private static final long serialVersionUID = -8530596860904842978L;

    private static final String Tag = "CheckPwd";
    
    public static void doRequest(Params params,ResponseCallback callback)
    {
        NetworkRequest re = new NetworkRequest(callback);
        Gson gson = new Gson();
        // Gson turns the public fields into JSON keys, so Params with password "x" becomes
        // {"password":"x"}. With default settings, Gson leaves a null password out of the JSON.
        re.sendJsonRequest(RequestInfo.PWD_CHECK.getOperationType(),
                ResourceUtils.getString(R.string.service_user), gson.toJson(params), CheckPwd.class,
                null, false, false);
    }
    
    /**请求参数*/
    public static class Params implements Serializable
    {
        private static final long serialVersionUID = -7761597142642366945L;
        public String password;
        
    }

}
