/*
 * Fetches a hold time for a product type. doRequest serializes Params with Gson and sends it under
 * the PUBLIC_HOLD_TIME operation to the service_platform string resource. It names AuagBuyHoldTime
 * as the response class, whose time field carries the answer. Unlike the other requests here, the
 * path is never switched to au.
 */
package com.renvevan.qfgj.mode.product.auag;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

@SuppressWarnings("serial")
public class AuagBuyHoldTime extends BaseRes{
	private static final long serialVersionUID = -2392754283606715439L;

	public static class Params implements Serializable {
		private static final long serialVersionUID = 4770518967739765014L;
		/**
		 * Gson leaves a null p_type out of the JSON, so a Params left unset is sent as an empty
		 * object.
		 */
		public String p_type;  
	
	}
	
	
	
	public String time;
	


	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params,NetworkRequest.ResponseCallback cb) {
		 
		NetworkRequest nr = new NetworkRequest(cb);
				
		Gson gs = new Gson();

		nr.sendJsonRequest( 
				RequestInfo.PUBLIC_HOLD_TIME.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				AuagBuyHoldTime.class,null,false,true);
		 
	} 
	
}
