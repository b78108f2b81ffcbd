/*
 * Asks the user service when the stock list was last updated. The caller fills Params.stocktime
 * with its newest local update time, and doRequest merges it with the app's base parameters into a
 * string map and sends it. The reply is read into this class, where path_name maps download
 * locations and this_all says whether the whole table should be downloaded.
 */
package com.renvevan.qfgj.mode.home;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 请求追加股票列表的最后更新时间
 */
public class AddStockUpdate extends BaseRes
{
	private static final long serialVersionUID = -7571154006282044115L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -5069626004182691438L;

		/**
		 * 股票列表表中的最大更新时间
		 */
		public String stocktime;
	}

	/**
	 * 股票列表最后更新的时间
	 */
	public String update_time;
	/**
	 * 是否下载全部表数据
	 */
	public String this_all;
	/**
	 * 股票列表下载地址
	 */
	public Map<String, String> path_name;
	
	public String result;

	public static void doRequest(final Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback, 5);
		
		Gson gson = new Gson();
		// The map returned here is built from params, the app-wide base parameters and a fresh
		// Gson, and it is the payload sent on the next line.
		HashMap<String, String> s = getHashMapParams(params, App.getInstance().getBaseParams(), gson);
		request.sendMapRequest(RequestInfo.ADD_STOCK_UPDATE.getOperationType(), ResourceUtils.getString(R.string.service_user), s, AddStockUpdate.class, null, true);
	}
}
