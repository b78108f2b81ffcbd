/*
 * Requests the stocks a user has invested in before and holds them as a list of StockInfo.
 * doRequest adds p_type and limit to the app's base parameters and sends the map to the user
 * service. HistoryStockParse reads the reply's numbered entries into history_list.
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
 * 接口名：查询用户历史投资过的股票
 */
public class HistoryStock extends BaseRes
{
	private static final long		serialVersionUID	= -4408503926021122186L;

	public ArrayList<StockInfo>	history_list;				// 历史股票list

	/**
	 * @param p_type
	 * @param limit
	 * @param callback
	 */
	public static void doRequest(String p_type, String limit, RequestCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);

		// The values put below replace any same-named base keys, because HashMap.put overwrites
		// existing entries.
		HashMap<String, String> params = App.getInstance().getBaseParams();

		// Both values are strings and are passed exactly as given; this method neither parses nor
		// checks them.
		params.put("limit", limit);
		params.put("p_type", p_type);

		request.sendMapRequest(RequestInfo.S_HISTORY_STOCK.getOperationType(), ResourceUtils.getString(R.string.service_user), params, null, null, false);
	}
}
