/*
 * Requests a page of hot stocks and holds them as a list of StockInfo. doRequest starts from the
 * app's base parameters, adds page, limit and type, and sends the map to the user service without
 * a response class.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

/**
 * 接口名：查询热点股票
 */
public class HotStock extends BaseRes
{
	private static final long	serialVersionUID	= -2795506477508276945L;

	public ArrayList<StockInfo>	hot_list;				  // 热点股票list

	/**
	 * @param type
	 * @param page
	 * @param limit
	 * @param callback
	 */
	public static void doRequest(String type, String page, String limit, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		HashMap<String, String> params = App.getInstance().getBaseParams();

		// All three are strings, passed as given. put overwrites any base parameter with the same
		// name, so the caller's value wins.
		params.put("page", page);
		params.put("limit", limit);
		params.put("type", type);

		// Unlike HistoryStock, this call sends a page as well as a limit.
		request.sendMapRequest(RequestInfo.S_HOT_STOCK.getOperationType(), ResourceUtils.getString(R.string.service_user), params, null, null, false);
	}
}
