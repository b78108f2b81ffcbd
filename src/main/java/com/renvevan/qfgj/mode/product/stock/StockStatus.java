/*
 * Queries the quotes service for one stock's status, sending the name as a one-element list rather
 * than a map or JSON body, and maps the reply onto code, message and state strings.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockStatus extends BaseRes {
	private static final long serialVersionUID = 4794120804568986814L;

	public String stockcode;
	public String msg;
	public String state;

	public static void doRequest( String name, ResponseCallback response) {
	
		final NetworkRequest req = new NetworkRequest(response);
		// The list always holds exactly one entry; a null name is still added as that entry.
		ArrayList<String> params = new ArrayList<String>();
		params.add(name);
		
		req.sendListRequest( RequestInfo.S_STOCK_STATUS.getOperationType(),
			ResourceUtils.getString(R.string.service_hq), params, StockStatus.class,null, false);
	}

}
