/*
 * Sends the LOGOUT operation to the user service as a map request and maps the reply onto a single
 * result string.
 */
package com.renvevan.qfgj.mode.settings;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class LogOut extends BaseRes {
	private static final long serialVersionUID = 5633641723262903671L;

	public String result;

	/**
	 * params is ignored; a null map is sent.
	 */
	public static void doRequest(Params params, ResponseCallback response) {
		final NetworkRequest req = new NetworkRequest(response);
		// Unlike ProtocolList, nothing from App's base parameters is added to this request.
		req.sendMapRequest(RequestInfo.LOGOUT.getOperationType(),
				ResourceUtils.getString(R.string.service_user), null,
				LogOut.class, null, false);
	}

	/**
	 * Declares no fields.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -7163673988733587253L;
	}

}
