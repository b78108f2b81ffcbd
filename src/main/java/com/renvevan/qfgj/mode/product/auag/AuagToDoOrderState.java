/*
 * Sends the to-do order state query and holds its result: doRequest serializes Params with Gson
 * and posts it to the platform service, changing /ag/ in the path to /au/ when App.isAg() is
 * false. AuagToDoOrderStateParse fills records with one OrderState per order key of the response.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class AuagToDoOrderState extends BaseRes {
	private static final long serialVersionUID = -145940566607515777L;
	
	public ArrayList<OrderState> records;
	
	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {
		
		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		String url = RequestInfo.A_TODO_ORDER_STATE.getOperationType();
		
		if(! App.isAg()) {
			// String.replace swaps every occurrence, so a path a/ag/b becomes a/au/b, and a path
			// without /ag/ is sent unchanged.
			url = url.replace("/ag/", "/au/");
		}
		
		// Unlike AuagToDoOrders and AuagTriggerModify, this passes null instead of its own class,
		// and true as the first flag.
		req.sendJsonRequest(url, 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				null, 
				null,
				true,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = -3697853669380517319L;
		public String p_id_arr;
	}
	
	public static class OrderState implements Serializable {
		private static final long serialVersionUID = -8141787076321087873L;
		public float cur_price;
		public float y_close;
		public float profit;
		public float buy_deal_price_avg;
		public float sell_deal_price_avg;
		public float sell_start_price;
		public int state;
		public int id;
		public String state_name;
	}
}
