/*
 * Request and reply model for an article's text. doRequest posts Params as JSON to the user
 * service under P_ARTICLE_CONTENT, and the reply's content field carries the text.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class GetArticleContent extends BaseRes {

	private static final long serialVersionUID = 3140560936528357716L;

	/**
	 * Fetches an article's content, filled with the order values in Params, from the user service.
	 */
	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.P_ARTICLE_CONTENT.getOperationType(),
				ResourceUtils.getString(R.string.service_user),
				gson.toJson(params),
				GetArticleContent.class,
				null,
				false,
				false);
	}

	/**
	 * Every field goes out as a JSON key of the same name, so names such as zy and zs must stay as
	 * they are; Gson's default settings leave out the string fields that are null.
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = -5195930845146338871L;

		public int id;
		public String nickname_t;
		public String uid_t;
		public String fund;
		public String stockName;
		public String stockCode;
		public String amount;
		public String buyDirection;
		public String holdType;
		public String zy;
		public String zs;
	}

	/**
	 * Null when the reply has no content key.
	 */
	public String content;
}
