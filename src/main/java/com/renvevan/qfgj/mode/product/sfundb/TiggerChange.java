/*
 * Changes an order trigger for one scheme, in either the buy or the sell direction. doRequest
 * sends the same Params JSON in both cases, and only the operation type depends on isBuy.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

public class TiggerChange extends BaseRes
{
	private static final long	serialVersionUID	= -976019006677087788L;

	public String				result;

	public static class Params implements Serializable
	{
		private static final long	serialVersionUID	= -8931186870836137927L;

		public int					p_id;
		public int					type;										  // 下单方式
		public float				price;										 // 下单价格
	}

	/**
	 * 根据是否买入选择买入或卖出的变更请求
	 */
	public static void doRequest(Params params, RequestCallback callback, boolean isBuy)
	{
		NetworkRequest request = new NetworkRequest(callback);

		Gson gson = new Gson();
		// isBuy true selects the buy operation and false selects the sell one. The body, service
		// and response class are identical either way, e.g. {"p_id":5,"type":1,"price":10.5} is
		// sent to whichever is chosen.
		request.sendJsonRequest(isBuy ? RequestInfo.STF_BUY_TIGGER_CHANGE.getOperationType() : RequestInfo.STF_SELL_TIGGER_CHANGE.getOperationType(), ResourceUtils.getString(R.string.service_platform), gson.toJson(params), TiggerChange.class, null, false, false);
	}
}
