/*
 * Cancels orders by match id. doRequest serializes Params to JSON and sends it to A_CANCEL_ORDER,
 * on the au path when App.isAg() is false. It passes no callback and no response class, so the
 * method hands nothing back to its caller.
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
	public class AuagCancelOrder extends BaseRes{
	private static final long serialVersionUID = -2331134897016528509L;

	public static class Params implements Serializable {
		
		private static final long serialVersionUID = 6889494611715508213L;
			
		/**
		 * Gson omits this field when it is null, so the request body is then an empty object.
		 */
		public String match_ids;	
		
	}
	
	
	
	//****************************************************************************************
	/*******************************网络请求*********************************************/ 
	public static void doRequest(Params params) {
		 
		NetworkRequest nr = new NetworkRequest(null);
						
		Gson gs = new Gson();
		
		String servicePath = RequestInfo.A_CANCEL_ORDER.getOperationType();
		
		if(!App.isAg()){
			servicePath = servicePath.replace("/ag/", "/au/");
		}
			
		nr.sendJsonRequest(servicePath, 
				ResourceUtils.getString(R.string.service_platform), 
				gs.toJson(params),
				null,null,false,false);
		 
	} 
	
}
