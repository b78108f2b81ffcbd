/*
 * Asks the platform service whether a product type may be bought: doRequest serializes Params,
 * which holds only p_type, with Gson and passes CheckBuyQualification.class. result is the single
 * reply field.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class CheckBuyQualification extends BaseRes
{
	private static final long serialVersionUID = -6834995609517329816L;

	
	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback)
	{

		// This is the only request among these built with the extra constructor argument 5.
		NetworkRequest req = new NetworkRequest(callback, 5);
		Gson gson = new Gson();
		String url = RequestInfo.CHECK_BUY_QUALIFICATION.getOperationType();
		
		req.sendJsonRequest(url,
			ResourceUtils.getString(R.string.service_platform),
			gson.toJson(params),
			CheckBuyQualification.class,
			null,
			false,
			false);
	}
	
	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -5323212937343533909L;

		
		public String p_type;//理财产品类型

	}
	
	public String result;//是否合法
}
