/*
 * Polls the sell progress of a futures scheme: doRequest posts the scheme id as JSON under
 * F_SELL_STATUS and names this class as the response type. The status map holds one Status, with
 * progress percent, state and detail code, per string key.
 */
package com.renvevan.qfgj.mode.product.future;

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
 * 卖出状态
 */
public class FutureSellStatus extends BaseRes {

	private static final long serialVersionUID = -4920626891619826691L;

	public HashMap<String, Status> status;
	
	public static void doRequest(Params params,ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(RequestInfo.F_SELL_STATUS.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				gson.toJson(params),
				FutureSellStatus.class,
				null, false, false);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = 6301013679859258952L;
		
		public int p_id; // 方案id
	}
	
	public static class Status implements Serializable{

		private static final long serialVersionUID = -3824139538025960713L;
		
		public int process; // 进度百分比
		
		public int state; // 状态
		
		/**
		 * -1 is a listed value, so callers cannot treat a value below zero as unset.
		 */
		public int detail; // 成交明细状态:0=未委托，1=委托中，2=已委托（委托中全部成交），3=部分成交，4=成交完成，-1=已撤消

	}
	
}
