/*
 * Sends a duplicate-login check to the user service as a map request with no parameters, and
 * declares a string result field for the reply. Each call builds a fresh NetworkRequest around the
 * caller's callback, so calls share no state.
 */
package com.renvevan.qfgj.mode.login;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 查询是否重复登录接口
 * 
 */
public class CheckDulpLogin extends BaseRes
{

    private static final long serialVersionUID = 3076866706063818437L;

    private static final String Tag = "CheckDulpLogin";

    /**
     * 0：无重复，1：有重复
     */
    public String result;

    /**
     * 查询是否重复登录
     * 
     * @param callback
     */
    public static void doRequest(ResponseCallback callback)
    {
        // The operation type comes from RequestInfo and the service name from a string resource.
        // The body argument is null because this check takes no parameters.
        new NetworkRequest(callback).sendMapRequest(RequestInfo.DULPLOGIN_CHECK.getOperationType(),
                                          ResourceUtils.getString(R.string.service_user),
                                          null,
                                          CheckDulpLogin.class,
                                          null,
                                          false);
    }
}
