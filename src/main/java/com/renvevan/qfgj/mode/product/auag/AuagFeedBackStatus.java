/*
 * Queries the status of an application at a url the caller supplies. doRequest rewrites the url
 * from the ag to the au path when App.isAg() is false, then sends Params as Gson JSON with null as
 * the response class. AuagFeedBackStatusParse fills this type. That parser reads only process and
 * state, so detail stays an empty list and the three counters stay at 0.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
	public class AuagFeedBackStatus extends BaseRes{
	private static final long serialVersionUID = -7916022847320469352L;

	public static class Params implements Serializable {
		
		private static final long serialVersionUID = 6288701320732907865L;
			
		public String p_id;		
		
	}
	
	
	/**
	 * 申请单状态信息
	 *
	 */
	public static class Detail implements Serializable {
		public String p_id;		// 申请单id		
		public int state;		// 该申请单的状态			
		private static final long serialVersionUID = 8504212081221932591L;
		
	} 
	public int process;		// 是否有请求超时																																		
	public int state;		// 整体进度 当process等于0时，该字段为0	 
	public ArrayList<Detail> detail;													// 子申请单进度列表。当process等于0时，该字段为空数组	
	
	public int queryCount;//待查询
	public int failCount;//失败
	public int successCount;//成功
	
	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,String url,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
				
		Gson gs = new Gson();
				
		
		if(!App.isAg()){
			url = url.replace("/ag/", "/au/");
		}
		nr.sendJsonRequest(url, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				null,null,false,true);

	} 
	
}
