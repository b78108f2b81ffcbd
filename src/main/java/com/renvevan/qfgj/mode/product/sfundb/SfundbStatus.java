/*
 * Requests the status of one stock code and holds the reply's stockcode, msg and state strings.
 * The code is wrapped in a one-element list because sendListRequest takes a list, not a single
 * value.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class SfundbStatus extends BaseRes
{
	private static final long	serialVersionUID	= 4794120804568986814L;

	public String				stockcode;											// 股票代码

	public String				msg;												  // 状况
	public String				state;												// 状态

	public static void doRequest(String code, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		ArrayList<String> codes = new ArrayList<String>();
		codes.add(code);

		// This request goes to the quote service string rather than the platform one. It uses
		// sendListRequest, which takes one fewer boolean flag than sendJsonRequest.
		request.sendListRequest(RequestInfo.STF_SFUNDB_STATUS.getOperationType(), ResourceUtils.getString(R.string.service_hq), codes, SfundbStatus.class, null, false);
	}
}
