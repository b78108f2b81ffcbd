/*
 * Requests lot counts and ratios through the same STF_AVAIL_STOCK operation as AmountAndRatio. It
 * sends funds as a list and names this class as the response type. Its nested AmountAndRatio keeps
 * amount as text, unlike the int amount in the sfundb AmountAndRatio.Info.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 股票数量和比例
 */
public class SchemeAmountAndRatio extends BaseRes {

	private static final long serialVersionUID = 3816054105360544724L;
	
	public ArrayList<AmountAndRatio> mRecords;
	
	public static void doRequest(Params params, ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.STF_AVAIL_STOCK.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				SchemeAmountAndRatio.class, null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = 8347703861650815694L;
		
		public String stock_code; // 股票代码

		/**
		 * Gson writes a List as a JSON array, for example ["100000","300000"], not the
		 * comma-joined string that AmountAndRatio sends.
		 */
		public List<String> funds;

	}
	
	public static class AmountAndRatio implements Serializable{

		private static final long serialVersionUID = 8743915378452463225L;
		
		public String amount; // 手数
		
		public String percent; // 比例
	}
}
