/*
 * Verifies an SMS code for a mobile number and declares result, nick_name and passwordset for the
 * reply. The request goes to the user service as JSON built from Params. All three reply fields
 * are strings, so callers compare them as text, for example passwordset against "0".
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
 * 验证短信 并对遗留账号帮卡
 * 
 */
public class MoblieRegisterCheck extends BaseRes {

    private static final String Tag = "MoblieRegisterCheck";

    private static final long serialVersionUID = -137080535691378259L;

    /**
     * 验证结果。
     * 0：验证成功；
     * 1：验证失败
     */
    public String result;

    /**
     * 昵称
     */
    public String nick_name;

    /**
     * 该字段值为0时，该用户需要设置密码
     */
    public String passwordset;

    /**
     * 验证下发短信码
     * 
     * @param callback
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest re = new NetworkRequest(callback);
        Gson gson = new Gson();

        // Gson writes only the mobile and code fields, giving {"mobile":"...","code":"..."} when
        // both are set.
        re.sendJsonRequest(RequestInfo.MOBILE_REGISTER_CHECK.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), MoblieRegisterCheck.class, null, false, false);
    }

    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = 4961485663698244072L;

        /** 用户名，手机号 */
        public String mobile;

        /** 短信验证码 */
        public String code;

    }

}
