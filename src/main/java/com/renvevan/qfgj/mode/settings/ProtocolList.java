/*
 * Lists entries for one user_type from the user service, with the operation name supplied by the
 * caller instead of a fixed RequestInfo value. doRequest builds a string map with getHashMapParams
 * from Params, App's base parameters and a Gson instance, then sends it as a map request; the
 * reply is a res_data list of ResData.
 */
package com.renvevan.qfgj.mode.settings;

import android.content.Context;

import com.google.gson.Gson;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;

public class ProtocolList extends BaseRes {
    private static final long serialVersionUID = -1198984898192474597L;

    public ArrayList<ResData> res_data;


    public static void doRequest(Context context, Params params,
                                 ResponseCallback response, String op) {
        final NetworkRequest req = new NetworkRequest(response);
        Gson gson = new Gson();
        // This Gson instance is created only to be handed to getHashMapParams.
        HashMap<String, String> temp = getHashMapParams(params,
                App.getInstance().getBaseParams(), gson);
        // The service name is read through the passed Context rather than ResourceUtils, so
        // context must not be null.
        req.sendMapRequest(op, context.getString(R.string.service_user), temp,
                ProtocolList.class, null, false);
    }

    public static class ResData implements Serializable {
        private static final long serialVersionUID = 8336140480179452564L;
        public long publish_time;
        public String name;
        public int id;
        public String version;
        public long create_time;
        public long sign_time;
    }

    public static class Params implements Serializable {
        private static final long serialVersionUID = 4601241916871541245L;
        public int user_type;
    }
}
