/*
 * Submits a two-way limit request for a user and product. Params carries identity details (name
 * and ID card number) and the broker, department, province and city ids. doRequest sends the whole
 * Params object as a JSON body, and the reply's result text is read into this class.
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

/**
 * 请求双向恒行限额
 */
public class LimitDouble extends BaseRes
{

	private static final long serialVersionUID = -2449776127447331536L;

	public static class Params implements Serializable
	{

		private static final long serialVersionUID = 1815778274295497981L;

		/**
		 * 用户 Id
		 */
		public long uid;
		
		/**
		 * 产品类型
		 */
		public String p_type;
		
		/**
		 * 姓名
		 */
		public String name;
		
		/**
		 * 身份证号
		 */
		public String idCard;
		
		/**
		 * 经纪人号
		 */
		public long traderNo;
		
		/**
		 * 营业部
		 */
		public long department;
		
		/**
		 * 省
		 */
		public long province;
		
		
		/**
		 * 市
		 */
		public long city;
	}

	/**
	 * 返回双向恒行处理结果信息
	 */
	public String result;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);
		
		Gson gson = new Gson();
		getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		// The body is the JSON form of params itself, so every Params field travels as a JSON
		// property: numeric fields left at zero are still included, while null strings are left
		// out under Gson's default settings.
		request.sendJsonRequest(RequestInfo.DOUBLE_LIMIT.getOperationType(), ResourceUtils.getString(R.string.service_user), gson.toJson(params), LimitDouble.class, null, false,
				true);
	}

}
