/*
 * Submits a dissent for one order id and receives its creation time. The caller supplies the
 * operation type. The request carries no response class, and DissentCommitTimeParse reads the
 * reply into create_time.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class DissentCommitTime extends BaseRes
{
	private static final long	serialVersionUID	= -3748117285619147770L;

	/**
	 * Stays 0 when the reply has no create_time key.
	 */
	public int					create_time;			 // 提交异议的时间戳

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -2679769347246694018L;

		public int					p_id;
	}

	/**
	 * @see DissentCommitTimeParse
	 * @param params
	 * @param operationType
	 * @param callback
	 */
	public static void doRequest(Params params, String operationType, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		// The operation type comes from the caller rather than from a RequestInfo constant, and
		// the final flag is true, unlike most requests here.
		request.sendJsonRequest(operationType, ResourceUtils.getString(R.string.service_platform), gson.toJson(params), null, null, false, true);
	}
}
