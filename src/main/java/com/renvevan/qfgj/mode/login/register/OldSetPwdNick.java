/*
 * Sets both a password and a nickname for a mobile number. The caller fills Params, doRequest
 * serialises it with Gson and posts it as JSON to the user service, and the reply's result is a
 * string.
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
 * 验证短信并帮卡（如果是老用户需要填密码，新用户需要填昵称+密码）
 * 
 */
public class OldSetPwdNick extends BaseRes
{

    private static final String Tag = "OldSetPwdNick";

    private static final long serialVersionUID = -9006857646837274518L;

    /**
     * 请求结果
     */
    public String result;
    
    /**
     * 设置密码和昵称
     * @param callback
     */
    public static void doRequest(Params params,ResponseCallback callback)
    {
        NetworkRequest re = new NetworkRequest(callback);

        Gson gson = new Gson();

        // By default Gson leaves a null nickname out of the JSON. The body then matches an
        // OldSetPwd body, but the request still uses the OLD_SET_PWD_NICK operation type.
        re.sendJsonRequest(RequestInfo.OLD_SET_PWD_NICK.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), OldSetPwdNick.class,
                null, false, false);
    }
    
    /**请求参数*/
    public static class Params implements Serializable
    {
        private static final long serialVersionUID = 5183008741867714471L;
        
        /**手机号*/
        public String mobile;
        
        /**新密码*/
        public String password;
        
        /**昵称*/
        public String nickname;
        
    }
}
