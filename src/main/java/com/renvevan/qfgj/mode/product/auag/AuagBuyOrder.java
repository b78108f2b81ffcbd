/*
 * Submits a buy (申购) order. doRequest turns Params into JSON with Gson and posts it to the
 * A_BUY_ORDER operation, switching the path from ag to au when App.isAg() is false. The reply is
 * mapped to AuagBuyOrder, whose p_id list holds application ids. AuagBuyOrderParse builds the same
 * type from the header alone.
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
    public class AuagBuyOrder extends BaseRes{
	private static final long serialVersionUID = 4681130541843209914L;
	/*
	 *申购模型
	 */
	public static class Params implements Serializable {
		
		private static final long serialVersionUID = -3876503734985839289L;
			
		public int integral;   // 积分
		public float price;   		// 申购价格
		public int buy_way; 	// 申购方式 如：0|1|2
		/**
		 * For example, sub-applications 3 and 7 are sent as "3,7".
		 */
		public String match_ids;	// 存在多个子申请时，用逗号隔开
		
	}
	
	 
	public ArrayList<Integer> p_id;// 申请单ID
	 

	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
				
		Gson gs = new Gson();
		
		String servicePath = RequestInfo.A_BUY_ORDER.getOperationType();
		
		// String.replace swaps every "/ag/" segment, so a path like "x/ag/buy" becomes "x/au/buy";
		// a path without "/ag/" is sent unchanged.
		if(!App.isAg()){
			servicePath = servicePath.replace("/ag/", "/au/");
		}
		nr.sendJsonRequest(servicePath, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				AuagBuyOrder.class,null,false,true);
		 
	} 
	
}
