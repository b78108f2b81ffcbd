/*
 * Fetches order-book data for one stock code from the service_hq address and reads it into this
 * class. The fields cover price extremes and five buy and five sell levels, each with a price and
 * an int volume. The request starts from the app's base parameter map. It then adds "opt" and
 * "name" and sends the map with sendMapRequest.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 盘口 */
public class SfundbHandicap extends BaseRes {
	
	private static final long serialVersionUID = -2574123330470651257L;
	
	public String stockcode;
	public String stockname;
	public float New;
	public float YClose;
	public float Open;
	public float High;
	public float Low;
	/**
	 * amount is a float while volume is an int, so the two come from differently typed reply
	 * fields.
	 */
	public float amount;
	public int volume;
	public String markettime;
	public float price_max;
	public float price_min;
	/**
	 * Buy1 to Buy5 pair by index with BuyVol1 to BuyVol5, and Sell1 to Sell5 with SellVol1 to
	 * SellVol5.
	 */
	public float Buy1;
	public float Buy2;
	public float Buy3;
	public float Buy4;
	public float Buy5;
	public int BuyVol1;
	public int BuyVol2;
	public int BuyVol3;
	public int BuyVol4;
	public int BuyVol5;
	public float Sell1;
	public float Sell2;
	public float Sell3;
	public float Sell4;
	public float Sell5;
	public int SellVol1;
	public int SellVol2;
	public int SellVol3;
	public int SellVol4;
	public int SellVol5;

	/** 获取盘口 */
	public static void doRequest(String code,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		// The map returned by getBaseParams is written into directly, so the "opt" and "name"
		// entries are added to that same map object.
		HashMap<String, String> params = App.getInstance().getBaseParams();
		// "opt" carries the same operation type string that is also passed as the first argument
		// of sendMapRequest.
		params.put("opt", RequestInfo.GET_HANDICAP.getOperationType());
		params.put("name", code);
		request.sendMapRequest(RequestInfo.GET_HANDICAP.getOperationType(),
				ResourceUtils.getString(R.string.service_hq), params,
				SfundbHandicap.class, null, true);
	}
	
}
