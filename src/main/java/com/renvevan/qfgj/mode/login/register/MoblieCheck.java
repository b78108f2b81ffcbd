/*
 * Verifies an SMS code for a mobile number by posting mobile and code as JSON to the user service.
 * Its result string separates a failure from two kinds of success.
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
 * 验证下发短信码
 * 
 */
public class MoblieCheck extends BaseRes {

    private static final String Tag = "MoblieCheck";

    private static final long serialVersionUID = -7210193033309128720L;

    /**
     * 验证结果。
     * 0：验证成功，且是绑定原有用户；
     * 1:验证失败；
     * 2：验证成功，且是新用户
     */
    public String result;

    /**
     * 验证下发短信码
     * 
     * @param callback
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest re = new NetworkRequest(callback);
        Gson gson = new Gson();

        // Unlike the password-reset checks, Params here has no UUID, so the JSON holds at most the
        // keys mobile and code.
        re.sendJsonRequest(RequestInfo.MOBILE_CHECK.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), MoblieCheck.class, null, false, false);
    }

    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = 5891204229090004691L;

        /** 用户名 */
        public String mobile;

        /** 验证码 */
        public String code;

    }

}
