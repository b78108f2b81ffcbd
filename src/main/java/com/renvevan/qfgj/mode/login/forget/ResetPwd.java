/*
 * Resets a password by posting the mobile number and new password as JSON to the user service; the
 * reply's result is a string status. Each call owns its NetworkRequest and Gson, so nothing is
 * kept between calls.
 */
package com.renvevan.qfgj.mode.login.forget;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 重置密码
 * 
 */
public class ResetPwd extends BaseRes {

    private static final long serialVersionUID = 4837434546632841646L;

    /**
     * 重置状态，0：成功，1：失败
     */
    public String result;

    /**
     * 重置密码
     * 
     * @param callback
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest re = new NetworkRequest(callback);
        Gson gson = new Gson();

        // The password is serialised exactly as the caller set it; this class does not transform
        // it.
        re.sendJsonRequest(RequestInfo.FORGET_RESET_PWD.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), ResetPwd.class, null, false, false);
    }

    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = -3361498386454598038L;

        /** 手机号 */
        public String mobile;

        /** 密码 */
        public String password;

    }

}
