/*
 * Sends uid, p_id and token as Gson JSON under S_DEFER_VERIFY. It names this class as the response
 * type, whose fee, result, errReason and deferTimes fields hold the reply.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockDeferVerify extends BaseRes {

	private static final long serialVersionUID = 1072140834289212771L;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= 3090432403061888910L;
	
		/**
		 * uid is a long while p_id and token are ints, so only uid can carry values above
		 * 2147483647.
		 */
		public long uid;
		public int p_id;
		public int token;
	}
	
	public float fee;
	public String result;
	public int errReason;
	public int deferTimes;
	
	public static void doRequest(Params param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		Gson gson = new Gson();
		
		request.sendJsonRequest(RequestInfo.S_DEFER_VERIFY.getOperationType(), 
				ResourceUtils.getString(R.string.service_platform), gson.toJson(param), StockDeferVerify.class, null, false, false);
	}

}
