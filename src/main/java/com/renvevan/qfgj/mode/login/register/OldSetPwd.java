/*
 * Sets a password for a mobile number by posting mobile and password as JSON to the user service;
 * the reply's result is a string. Its Params differs from OldSetPwdNick.Params only in lacking
 * nickname.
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
public class OldSetPwd extends BaseRes {

    private static final String Tag = "OldSetPwd";

    private static final long serialVersionUID = 457160997251205778L;

    /**
     * 请求结果
     */
    public String result;

    /**
     * 设置密码
     * 
     * @param callback
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest re = new NetworkRequest(callback);
        Gson gson = new Gson();

        // Each call builds its own NetworkRequest and Gson, so concurrent calls share no state in
        // this class.
        re.sendJsonRequest(RequestInfo.OLD_SET_PWD.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), OldSetPwd.class, null, false, false);
    }

    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = -7034162303315791078L;

        /** 手机号 */
        public String mobile;

        /** 密码 */
        public String password;

    }

}
