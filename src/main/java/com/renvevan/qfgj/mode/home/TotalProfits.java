/*
 * Fetches the user's floating profit and loss and total lot count in one call; doRequest sends no
 * parameter map and reads profit and nums from the reply.
 */
package com.renvevan.qfgj.mode.home;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class TotalProfits extends BaseRes
{

	private static final long serialVersionUID = 1886707970717368287L;

	/**
	 * 浮动盈亏
	 */
	public double profit;

	/**
	 * 总手数
	 */
	public long nums;

	public static void doRequest(NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);
		request.sendMapRequest(RequestInfo.PROFITS.getOperationType(), ResourceUtils.getString(R.string.service_user), null, TotalProfits.class,
				null, false);
	}

}
