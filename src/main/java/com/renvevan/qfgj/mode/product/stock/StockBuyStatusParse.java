/*
 * Reads process, state and detail from the first non-header key whose object holds all three ints.
 * If no key qualifies, including an empty response, the base parser's result is returned instead.
 */
package com.renvevan.qfgj.mode.product.stock;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class StockBuyStatusParse extends BaseParser
{
	@Override
	public Object parse(JSONObject jsonObject)
	{
		StockBuyStatus result = new StockBuyStatus();		
		Object retObj = result;
		
		Iterator<String> itr = jsonObject.keys();
		while (itr.hasNext()) 
		{
			String item = itr.next();
			
			if (item.equals("error_code") || item.equals("error_msg"))
				continue;
			
			try 
			{
				JSONObject objThis = jsonObject.getJSONObject(item);
				if ( objThis != null )
				{
					result.process = objThis.getInt("process");
					result.state = objThis.getInt("state");   					
					result.detail = objThis.getInt("detail");					
				}
				// Returning here means keys after the first complete entry are never read.
				return retObj;
			} 
			catch (JSONException e) 
			{
				// A bad entry only moves on to the next key; values already written from it stay
				// in result.
				e.printStackTrace();
			}
		}
				
		retObj = super.parse(jsonObject);
		
		return retObj;
	}
}
