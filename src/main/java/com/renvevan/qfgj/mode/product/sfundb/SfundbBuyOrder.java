package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** 购买单子 */
public class SfundbBuyOrder extends BaseRes {
	
	private static final long serialVersionUID = 3330306178922992198L;
	
	/**
	 * Product id of the new order, filled from the first numeric key of the response by the matching
	 * parser.
	 */
	public int p_id;
	
	/** 参数 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 4093005493897637069L;
		
		public float price;
		public int buy_way;
		public String match_ids;
		public int integral;
	}
	
	/** 请求 */
	public static void doRequest(Params params,
			NetworkRequest.ResponseCallback callback) {
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_BUY_ORDER.getOperationType(), ResourceUtils
				.getString(R.string.service_platform), gson.toJson(params),
				SfundbBuyOrder.class, null, false, true);
	}
}
