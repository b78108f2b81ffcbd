/*
 * Sends a trigger price change for one product id: doRequest picks the buy or sell trigger
 * endpoint from isBuy, changes /ag/ to /au/ when App.isAg() is false, and posts Params as JSON to
 * the platform service, passing AuagTriggerModify.class.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class AuagTriggerModify extends BaseRes {
	private static final long serialVersionUID = -1413467508347440293L;

	public String result;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback, boolean isBuy) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		String url = "";

		// Both branches assign url, so the empty initial value is never sent.
		if(isBuy) {
			
			url = RequestInfo.A_BUY_TIGGER_CHANGE.getOperationType();
		} else {
			
			url = RequestInfo.A_SELL_TIGGER_CHANGE.getOperationType();
		}
		
		if(! App.isAg()) {
			url = url.replace("/ag/", "/au/");
		}
		
		req.sendJsonRequest(url,
			ResourceUtils.getString(R.string.service_platform), 
			gson.toJson(params), 
			AuagTriggerModify.class,
			null,
			false,
			false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = -8792960111296886112L;
		public int type;//类型
		public float price;
		public int p_id;
	}
}
