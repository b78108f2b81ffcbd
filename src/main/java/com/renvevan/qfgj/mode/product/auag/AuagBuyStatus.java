/*
 * Polls the progress of a buy application. doRequest sends Params with the application id to
 * A_BUY_STATUS, on the au path when App.isAg() is false, and passes null as the response class.
 * AuagBuyStatusParse fills this type with process and state, one Detail per sub-application, and
 * three counters tallied from the Detail states.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
       public class AuagBuyStatus extends BaseRes{
	private static final long serialVersionUID = 1132293943712104593L;
	/*
	 *申购状态模型
	 */
	public static class Params implements Serializable {
		private static final long serialVersionUID = 8121684535833805776L;
			
		public String p_id;   // 申请id
		
	}
	
	
	/**
	 * 申请单状态信息
	 *
	 */
	public static class Detail implements Serializable {
		private static final long serialVersionUID = -5121566621780748801L;
		public String p_id;		// 申请单id		
		/**
		 * AuagBuyStatusParse counts 0 as pending, 1 as success and 2 as failure; any other value
		 * is kept in the list but counted nowhere.
		 */
		public int state;		// 该申请单的状态	
		
	}
	public int process;		// 是否有请求超时																																		
	public int state;		// 整体进度 当process等于0时，该字段为0
	
	public ArrayList<Detail> detail;													// 子申请单进度列表。当process等于0时，该字段为空数组	
		
	
	/**
	 * Summed by AuagBuyStatusParse. When the reply's process is 0, the parser sets this to 1 and
	 * leaves the other two counters at 0.
	 */
	public int queryCount;//待查询
	public int failCount;//失败
	public int successCount;//成功
	
	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
				
		Gson gs = new Gson();
		
		String servicePath = RequestInfo.A_BUY_STATUS.getOperationType();
		
		if(!App.isAg()){
			servicePath = servicePath.replace("/ag/", "/au/");
		}
		nr.sendJsonRequest(servicePath, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				null,null,false,true);

	} 
	
}
