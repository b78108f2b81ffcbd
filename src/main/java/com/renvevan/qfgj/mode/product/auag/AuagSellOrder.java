/*
 * Creates a sell application. doRequest serializes the price, sell_way and application id with
 * Gson and posts them to A_SELL_ORDER, on the au path when App.isAg() is false. It maps the reply
 * to AuagSellOrder, whose result field holds the answer.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
public class AuagSellOrder extends BaseRes{
	private static final long serialVersionUID = 3995577186216799867L;
	/*
	 *创建卖出订单模型
	 */
	public static class Params implements Serializable {
		
		private static final long serialVersionUID = -4447493166518654081L;
		
		public float price;   // 申请价格
		public int sell_way; //卖出申请方式
		/**
		 * An int here, while the status requests take p_id as a String.
		 */
		public int p_id;// 申请id
		  
		
	}
	
	public String result;  	

	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
						
		Gson gs = new Gson();

		String servicePath = RequestInfo.A_SELL_ORDER.getOperationType();
		
		if(!App.isAg()){
			servicePath = servicePath.replace("/ag/", "/au/");
		}
		
		
			
		// Ends with false, where the buy order and pre-order requests pass true.
		nr.sendJsonRequest(servicePath, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				AuagSellOrder.class,null,false,false);
		 
	} 
	
}
