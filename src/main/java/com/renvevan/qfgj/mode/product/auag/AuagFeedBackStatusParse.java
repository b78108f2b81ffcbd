/*
 * Builds an AuagFeedBackStatus from a reply by running parseHead, then copying process and state
 * when they are present. Unlike AuagBuyStatusParse, it keeps a process of 0 as it is.
 */
package com.renvevan.qfgj.mode.product.auag;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class AuagFeedBackStatusParse extends BaseParser{
	 

	@Override
	public Object parse(JSONObject result) {
		
		AuagFeedBackStatus mo=new AuagFeedBackStatus();
		mo.queryCount=0;
		mo.failCount=0;
		mo.successCount=0;
		parseHead(result,mo);//基类解析
		
		
		mo.detail=new ArrayList<AuagFeedBackStatus.Detail>();

		try{
			if(result.has("process")){ 
				mo.process=result.getInt("process");
			} 

			if(result.has("state")){ 
				mo.state=result.getInt("state");
			} 
			// A detail value that is not an array throws JSONException, so the whole parse falls
			// back to super.parse(result) and mo is dropped.
			if(result.has("detail")){										
				// only checks that "detail" is an array; its entries are not read
				result.getJSONArray("detail"); 
			} 
			
		}catch (JSONException e) {
			e.printStackTrace(); 
			return super.parse(result);
		} 
		return mo;
	}
 
	 

}
