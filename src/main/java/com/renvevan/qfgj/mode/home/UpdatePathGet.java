/*
 * Checks for an app update by version name. Params.name is merged with the base parameters into a
 * string map and sent to the user service, and res_data returns a version record with its number,
 * creation time, package location and a forced-upgrade flag.
 */
package com.renvevan.qfgj.mode.home;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class UpdatePathGet extends BaseRes
{
	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -3867211876388609152L;
		/**
		 * 版本名称
		 */
		public String name;
	}

	/**
	 * Data is an inner class, so constructing it outside UpdatePathGet requires an enclosing
	 * instance.
	 */
	public class Data implements Serializable
	{
		private static final long serialVersionUID = -2875848654959641071L;
		/**
		 * 版本名称
		 */
		public String name;
		/**
		 * 创建时间
		 */
		public long create_time;
		/**
		 * 版本编号
		 */
		public String version;
		
		/**
		 * 升级包部署位置
		 */
		public String url;
		
		/**
		 * 是否强类升级标识
		 */
		public int flag;
	}

	private static final long serialVersionUID = 6911846990218446886L;

	public Data res_data;

	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback, 5);
		
		Gson gson = new Gson();
		// The returned map, built from params, the base parameters and gson, is the payload. The
		// second NetworkRequest argument and the final true flag match AddStockUpdate rather than
		// the other requests.
		HashMap<String, String> s = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		request.sendMapRequest(RequestInfo.UPDATE_PATH_GET.getOperationType(), ResourceUtils.getString(R.string.service_user), s, UpdatePathGet.class, null, true);
	}

}
