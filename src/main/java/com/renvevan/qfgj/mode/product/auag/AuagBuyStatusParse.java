/*
 * Turns a buy-status reply into an AuagBuyStatus. It fills the header through parseHead, then
 * reads process, state and the detail object, whose keys are application ids and whose values are
 * their states. It tallies those states into the counters. Any JSONException drops mo and returns
 * the base parser's result instead.
 */
package com.renvevan.qfgj.mode.product.auag;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class AuagBuyStatusParse extends BaseParser{
	 

	@Override
	public Object parse(JSONObject result) {
		
		AuagBuyStatus mo=new AuagBuyStatus();
		mo.queryCount=0;
		mo.failCount=0;
		mo.successCount=0;
		parseHead(result,mo);//基类解析
		
		
		mo.detail=new ArrayList<AuagBuyStatus.Detail>();

		try{
			if(result.has("process")){ 
				mo.process=result.getInt("process");
			} 
			// A missing or zero process is treated as still pending: process becomes 1, state 0
			// and one query is counted, while detail stays an empty list.
			if(mo.process==0){
				mo.process=1;
				mo.state=0;
				mo.queryCount=1;
				mo.successCount=0;
				mo.failCount=0;
				
			}else{
				if(result.has("state")){ 
					mo.state=result.getInt("state");
				} 
				if(result.has("detail")){	
					 
					JSONObject jarray=result.getJSONObject("detail"); 
					
					 
					if(jarray!=null){ 
						String k = null;
						Iterator<String> it = jarray.keys(); 
						while (it.hasNext()) {
						k = it.next();
							 
							AuagBuyStatus.Detail temp=new AuagBuyStatus.Detail();
							temp.p_id=k;
							temp.state=jarray.getInt(k);
							
							// For example, detail {"11":1,"12":2,"13":0} gives one success, one
							// failure and one pending entry, with three Details added.
							if(temp.state==0){
								mo.queryCount++;
							}else if(temp.state==1){
								mo.successCount++;
							}else if(temp.state==2){
								mo.failCount++;
							}
							
							mo.detail.add(temp); 
							
						} 
					}
				} 
			}
			
		}catch (JSONException e) {
			e.printStackTrace(); 
			return super.parse(result);
		} 
		return mo;
	}
 
	 

}
