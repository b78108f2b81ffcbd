/*
 * Queries how many lots of each stock the given funds allow, and the matching ratio. doRequest
 * posts stock_code and funds under STF_AVAIL_STOCK with no response class. AmountAndRatioParse
 * fills mRecords with one Info for each top-level entry key of the reply.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 股票数量
 */
public class AmountAndRatio extends BaseRes {

	private static final long serialVersionUID = 3816054105360544724L;
	
	public HashMap<String, Info> mRecords;// 股票和 存在的股票数量以及比例
	
	public String result;
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_AVAIL_STOCK.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				null, 
				null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -7819895335566635909L;
		
		public String stock_code; // 股票代码:600、601、002、300,多个,分割
		
		/**
		 * Both fields are comma-joined strings, for example funds "100000,300000", and Gson sends
		 * them exactly as given.
		 */
		public String funds; // 资金（请求参数如：100000,300000）
		
	}
	
	public static class Info implements Serializable{

		private static final long serialVersionUID = 8743915378452463225L;
		
		public int amount; // 手数
		
		/**
		 * This is kept as text, unlike the int amount.
		 */
		public String percent; // 比例
	}

}
