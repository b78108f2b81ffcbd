/*
 * Requests the points account balances for one user id and models the reply. doRequest serialises
 * Params with Gson and sends it as MYACCOUNT_MOUNT_URL to the user service, with no tag and
 * AccountInfo as the reply class. The reply can carry amount_jf and amount_sp, plus another
 * available figure nested under getamount.jf.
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

/**
 * Response model for the points account balances; amounts stay strings as sent by the server.
 */
public class AccountInfo extends BaseRes {
	private static final long serialVersionUID = -6260826683425338014L;

	public String amount_jf;
	public String amount_sp;
	/**
	 * Filled from the JSON key getamount; its jf.available is one more balance string, and it is
	 * null when the key is absent.
	 */
	public getamount getamount;

	public static void doRequest(Params params,
			ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType(),
				ResourceUtils.getString(R.string.service_user), gson.toJson(params),
				AccountInfo.class, null, false, false);
	}

	public static class getamount implements Serializable {
		private static final long serialVersionUID = 3301776834587106420L;
		public Amount jf;
	}

	public static class Amount implements Serializable {
		private static final long serialVersionUID = -1950532718224339913L;
		public String available;
	}

	public static class Params implements Serializable {
		private static final long serialVersionUID = 2083771405669342781L;
		/**
		 * The only field of the request body.
		 */
		public long uid;
	}

}
