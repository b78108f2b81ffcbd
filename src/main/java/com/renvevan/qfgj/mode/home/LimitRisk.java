/*
 * Fetches risk quota settings for a user and product type. doRequest sends Params as a JSON body,
 * and the reply's res_data groups one Quota per product, each with a quota amount, a risk
 * coefficient, a unit, and integer flags for applying and for maximum credit.
 */
package com.renvevan.qfgj.mode.home;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class LimitRisk extends BaseRes
{

	private static final long serialVersionUID = 2264137285204547335L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -724136859392876131L;

		/**
		 * 用户 Id
		 */
		public long uid;
		/**
		 * 产品类型
		 */
		public String p_type;
	}

	/**
	 * Data and Quota are inner classes, not static nested ones, so code outside LimitRisk needs an
	 * enclosing LimitRisk instance to create them with new.
	 */
	public class Data implements Serializable
	{
		private static final long serialVersionUID = 1812086808058644576L;

		public Quota au;
		public Quota ag;
		public Quota stf;
		public Quota spif;
		public Quota stock;
	}

	public class Quota implements Serializable
	{
		private static final long serialVersionUID = 4111960398628469416L;
		public double quota;
		public int apply_flag;
		public double risk_coefficient;
		public int max_credit_flag;
		public int unit;
	}

	public Data res_data;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		// The body is gson.toJson(params), so uid and p_type travel as JSON fields, and a null
		// p_type is dropped under Gson's default settings.
		request.sendJsonRequest(RequestInfo.RISK_LIMIT.getOperationType(), ResourceUtils.getString(R.string.service_user), gson.toJson(params), LimitRisk.class, null, false,
				true);
	}

}
