/*
 * Submits a buy pre-order. doRequest serializes Params with Gson and sends it to A_PER_ORDER,
 * switched from the ag to the au path when App.isAg() is false. It maps the reply to AuagPreOrder,
 * whose result, pos_invester_id, pos_nickname and pos_match_ids fields carry what the server
 * returns.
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
public class AuagPreOrder extends BaseRes{
	private static final long serialVersionUID = -8076468597864808028L;
	/*
	 *提交申购订单模型
	 */
	public static class Params implements Serializable {
		
		private static final long serialVersionUID = 5020247471808087441L;
	 
		public float price;   // 申请价格
		public float integral; //积分支付
		public int buy_type; //申购类型
		public int times;		// 连续申购次数
		public int scheme_num; //申购套数
		public int stock_amount;//单套申购数量
		public float fee;//交易服务费
		public int fee_account_type;//交易服务费缴费类型
		public String stock_code;// 股票编号
		/**
		 * Declared as float, unlike the int fee_account_type, so Gson writes it with a decimal
		 * part: 1 is sent as 1.0.
		 */
		public float earnest_account_type;//保证金缴费类型
		
		public String stock_name;//股票名称
		 
		  
		
	}
	
	
	//返回结果  
	public String result;  	
	//返回的申购ID 
	public int pos_invester_id; 
	public String pos_nickname; 
	public int[] pos_match_ids;//申购
	
	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
						
		Gson gs = new Gson();
		
		String servicePath = RequestInfo.A_PER_ORDER.getOperationType();
		
		// replace swaps every "/ag/" segment; a path without one is sent unchanged.
		if(!App.isAg()){
			servicePath = servicePath.replace("/ag/", "/au/");
		}
			
		nr.sendJsonRequest(servicePath, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				AuagPreOrder.class,null,false,true);
		 
	} 
	
}
