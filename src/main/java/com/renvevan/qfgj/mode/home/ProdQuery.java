/*
 * Queries an account balance. doRequest sends the query with no parameter map and reads the
 * available amount, the frozen amount and a result message into this class.
 */
package com.renvevan.qfgj.mode.home;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * FTP账户余额查询
 */
public class ProdQuery extends BaseRes
{

	private static final long serialVersionUID = -1643282327272773351L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -956714007349879825L;
	}

	/**
	 * 可用余额
	 */
	public double available;

	/**
	 * 冻结资金
	 */
	public double freeze;

	/**
	 * FTP处理结果信息
	 */
	public String result;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);
		// The request depends only on the service name and the operation type; Params has no
		// fields and no map is built from it.
		request.sendMapRequest(RequestInfo.PROD_QUERY.getOperationType(), ResourceUtils.getString(R.string.service_user), null, ProdQuery.class,
				null, false);
	}

}
