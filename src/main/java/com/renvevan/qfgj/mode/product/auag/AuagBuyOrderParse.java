/*
 * Builds an AuagBuyOrder from a JSON reply through parseHead only, leaving p_id unset.
 */
package com.renvevan.qfgj.mode.product.auag;

import org.json.JSONObject;

import unnamed.BaseParser;

public class AuagBuyOrderParse extends BaseParser{
	 

	@Override
	public Object parse(JSONObject result) {
		
		AuagBuyOrder mo=new AuagBuyOrder();
		parseHead(result,mo);//基类解析
		

		
		return mo;
	}
 
	 

}
