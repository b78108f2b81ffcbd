/*
 * Asks the user service whether a session is logged in, using a map request with no parameters.
 * The class declares no reply fields of its own.
 */
package com.renvevan.qfgj.mode.login;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 查询是否已登陆接口
 * 
 */
public class CheckLogin extends BaseRes
{

    private static final String Tag = "CheckLogin";

    private static final long serialVersionUID = -518969761717066582L;

    /**
     * 查询是否已登陆
     * @param callback
     */
    public static void doRequest(ResponseCallback callback)
    {
        // Unlike CheckDulpLogin, this call passes null in the class argument position as well as
        // for the body.
        new NetworkRequest(callback).sendMapRequest(RequestInfo.CHECK_LOGO.getOperationType(),
                                          ResourceUtils.getString(R.string.service_user), null, null, null, false);
    }
}
