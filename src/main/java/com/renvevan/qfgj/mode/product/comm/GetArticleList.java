/*
 * Fetches a list of articles for a user type and product type from the user service: doRequest
 * posts Params as JSON and passes GetArticleList.class. list holds Article entries, each an id and
 * a name.
 */
package com.renvevan.qfgj.mode.product.comm;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

public class GetArticleList extends BaseRes {

	private static final long serialVersionUID = -6935274838224094783L;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback) {

		NetworkRequest req = new NetworkRequest(callback);
		Gson gson = new Gson();
		req.sendJsonRequest(RequestInfo.P_ARTICLE_LIST.getOperationType(), 
				ResourceUtils.getString(R.string.service_user), 
				gson.toJson(params), 
				GetArticleList.class,
				null,
				false,
				false);
	}
	
	public static class Params implements Serializable {
		private static final long serialVersionUID = 4597360915493202572L;
		
		public int user_type;//用户类型
		public int product_type;//产品类型
	}

	public static class Article implements Serializable {
		private static final long serialVersionUID = -8122371559811762755L;
		
		public int id; //ID
		public String name; //名称
	}
	
	/**
	 * list has no initializer, so it is null on a fresh instance until something assigns it.
	 */
	public ArrayList<Article> list;
	
}
