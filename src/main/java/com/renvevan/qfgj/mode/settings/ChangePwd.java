/*
 * Changes a user's password through the user service: Params carries the uid, old and new password
 * and an int type, Gson writes them into the JSON body under those exact field names, and the
 * reply is a single result string.
 */
package com.renvevan.qfgj.mode.settings;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class ChangePwd extends BaseRes {
    private static final long serialVersionUID = -7451464723457087766L;
    public String result;

    public static void doRequest(Params params,
                                 ResponseCallback response) {
        final NetworkRequest req = new NetworkRequest(response);
        Gson gson = new Gson();
        req.sendJsonRequest(RequestInfo.CHANGE_PWD.getOperationType(),
                ResourceUtils.getString(R.string.service_user), gson.toJson(params),
                ChangePwd.class, null, false, false);
    }

    /**
     * type is an int, so an unset value is still sent as 0.
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = 2554566783185056978L;
        public long uid;
        public String passwordOld;
        public String passwordNew;
        public int type;
    }
}
