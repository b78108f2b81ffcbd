/*
 * Polls the state of sell applications. doRequest sends the application id in Params to
 * A_SELL_STATUS, on the au path when App.isAg() is false, with null as the response class. The
 * reply shape is a map from a string key to a Status record of process, state and timing fields.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
public class AuagSellStatus extends BaseRes{
	private static final long serialVersionUID = -4920626891619826691L;

	public static class Params implements Serializable {
		
		private static final long serialVersionUID = 6301013679859258952L;
			
		public String p_id;		
		
	}
	
	
	public static class Status implements Serializable {
		
		private static final long serialVersionUID = -3824139538025960713L;
		public int process; // 0 不需要轮询 1需要轮询
		public int state; // 申请单的状态
		/**
		 * Unlike the Detail list in the buy status types, detail here is a single int.
		 */
		public int detail;
		public int create_time; // 申请时间
		public int wait_time; // 系统处理时间
		public int predict_time;// 预计时间
		
	}
	
	
	public HashMap<String, Status> status;
	
	
	
	
	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
						
		Gson gs = new Gson();
		
		String servicePath = RequestInfo.A_SELL_STATUS.getOperationType();
		
		if(!App.isAg()){
			servicePath = servicePath.replace("/ag/", "/au/");
		}
			
		// Passes null as the response class and false as the last argument, the same as
		// AuagCancelOrder.
		nr.sendJsonRequest(servicePath, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				null,null,false,false);
		
		
	
	} 
	
}
