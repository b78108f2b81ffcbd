/*
 * Fetches the quote for one named stock from the service_hq address, not the platform address. The
 * name goes in a one-element list through sendListRequest. The reply is read into YClose and New
 * floats.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 行情信息 */
public class SfundbHQInfo extends BaseRes {

	private static final long serialVersionUID = -4269026123387478685L;
	
	public float YClose;
	public float New;

	/** 请求 */
	public static void doRequest(String name, NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		// The list always holds exactly the one name passed in.
		ArrayList<String> params = new ArrayList<String>();
		params.add(name);

		request.sendListRequest(RequestInfo.STF_HQ.getOperationType(),
				ResourceUtils.getString(R.string.service_hq), params, SfundbHQInfo.class,
				null, true);
	}

}
