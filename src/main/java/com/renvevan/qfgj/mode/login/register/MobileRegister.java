/*
 * Registers an account by mobile number. Params holds mobile, nickname and password, doRequest
 * serialises them with Gson and posts them to the user service, and the reply's result string
 * carries the outcome.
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
 * 手机注册
 * 
 */
public class MobileRegister extends BaseRes {

    private static final String Tag = "MobileRegister";

    private static final long serialVersionUID = -253880892820367386L;

    /**
     * 注册结果0:提交成功，1：提交失败（昵称已存在，重新提交），2：提交失败（用户已注册，请登录），3：提交失败（验证错误，请重新发送验证码）
     */
    public String result;

    /**
     * 手机注册
     * 
     * @param callback
     */
    public static void doRequest(Params params, ResponseCallback callback) {
        NetworkRequest re = new NetworkRequest(callback);

        Gson gson = new Gson();

        // The class argument here is MobileRegister itself, the same class that declares the
        // result field.
        re.sendJsonRequest(RequestInfo.MOBILE_REGISTER.getOperationType(), ResourceUtils.getString(R.string.service_user),
                gson.toJson(params), MobileRegister.class, null, false, false);
    }

    /** 请求参数 */
    public static class Params implements Serializable {

        private static final long serialVersionUID = -8422430744394602400L;

        /** 手机号 */
        public String mobile;

        /** 昵称 */
        public String nickname;

        /** 新密码 */
        public String password;

    }
}
