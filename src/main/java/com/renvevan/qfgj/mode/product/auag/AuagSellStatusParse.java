/*
 * Turns a JSON response into an AuagSellStatus: after parseHead reads the head, each key whose
 * value is a JSON object becomes a Status stored under that same key in the status map. Nested
 * fields are copied only when present, so absent ones keep their Status defaults. A JSONException,
 * such as a non-numeric state, discards the partial result and returns the base parser's result
 * for the same object instead.
 */
package com.renvevan.qfgj.mode.product.auag;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class AuagSellStatusParse extends BaseParser
{
	
	@Override
	public Object parse(JSONObject jo)
	{
		
		AuagSellStatus _AuagSellStatus = new AuagSellStatus();
		parseHead(jo, _AuagSellStatus);
		
		Iterator<?> keys = jo.keys();
		
		Object result;
		
		// status is assigned only when jo has at least one key, and it then gets a map even if no
		// key holds an object.
		if(keys.hasNext())
		{
			_AuagSellStatus.status = new HashMap<String, AuagSellStatus.Status>();
		}
		try
		{
			while(keys.hasNext()) {
				String key = (String) keys.next();
				
				HashMap<String, AuagSellStatus.Status> value = _AuagSellStatus.status;
				
				AuagSellStatus.Status _Status = new AuagSellStatus.Status();
				
				// optJSONObject returns null for any key whose value is not an object,
				// so head fields such as the error code and message are skipped.
				JSONObject jtemp = jo.optJSONObject(key);
				if(jtemp != null)
				{
					if(jtemp.has("process"))
					{
						_Status.process = jtemp.getInt("process");
					}
					
					if(jtemp.has("state"))
					{
						_Status.state = jtemp.getInt("state");
					}
					if(jtemp.has("detail"))
					{
						_Status.detail = jtemp.getInt("detail");
					}
					if(jtemp.has("create_time"))
					{
						_Status.create_time = jtemp.getInt("create_time");
					}
					if(jtemp.has("wait_time"))
					{
						_Status.wait_time = jtemp.getInt("wait_time");
					}
					if(jtemp.has("predict_time"))
					{
						_Status.predict_time = jtemp.getInt("predict_time");
					}
					
					value.put(key, _Status);
				}
			}
			
			result = _AuagSellStatus;
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			result = super.parse(jo);
		}
		
		return result;
	}
}
