/*
 * Looks up a user's last login from the user service: uid goes out as a JSON body, and the reply
 * gives create_time as a long and mac_addr as a string.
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

public class LastLogin extends BaseRes {
	private static final long serialVersionUID = 1759579306639873905L;

	public long create_time;
	public String mac_addr;

	public static void doRequest(Params params, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		// As in StockPreOrder, the final flag is true, while the other JSON requests in this
		// package pass false.
		req.sendJsonRequest(RequestInfo.LAST_LOGIN_URL.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				LastLogin.class, null, false, true);
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = 6358196301938828512L;
		public long uid;
	}

}
