/*
 * Fetches one PROTOCOL_CONTENT entry by id from the user service: the int id goes out as a JSON
 * body, and the reply fills the result and content strings.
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

public class ProtocolDetail extends BaseRes {
    private static final long serialVersionUID = 2132485538826202633L;
    public String result;
    public String content;

    public static void doRequest(Params params, ResponseCallback response) {
        final NetworkRequest req = new NetworkRequest(response);
        Gson gson = new Gson();
        req.sendJsonRequest(RequestInfo.PROTOCOL_CONTENT.getOperationType(),
                ResourceUtils.getString(R.string.service_user), gson.toJson(params),
                ProtocolDetail.class, null, false, false);
    }

    /**
     * id is a primitive int, so an unset Params still sends {"id":0} rather than an empty object.
     */
    public static class Params implements Serializable {
        private static final long serialVersionUID = -7092977015553797667L;
        public int id;
    }
}
