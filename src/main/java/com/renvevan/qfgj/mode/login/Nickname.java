/*
 * Sets the user's nickname by posting a one-field Params object as JSON to the user service. The
 * reply's result is a string code, not a number.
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
 * 设置昵称请求
 */
public class Nickname extends BaseRes {

    private static final long serialVersionUID = 1L;
    
    /** 0：成功，1：昵称已存在 */
    public String result;

    /**
     * 设置昵称请求
     * 
     * @param params 请求
     * @param callback
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest re = new NetworkRequest(callback);

        Gson gson = new Gson();

        // An empty Params serialises as {} because Gson skips a null nickname by default. The
        // server then receives no nickname key at all.
        re.sendJsonRequest(RequestInfo.SET_NICKNAME.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), Nickname.class, null,
                false, false);
    }

    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = 1L;

        /** 昵称 */
        public String nickname;

    }
}
