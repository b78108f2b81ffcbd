/*
 * Builds a HotStock whose hot_list gets one StockInfo per response key other than the two header
 * keys. Each of those keys must map to an object with stock_name and stock_code. Any JSONException
 * drops the list built so far and returns the base parser's result instead.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class HotStockParse extends BaseParser
{
	@Override
	public Object parse(JSONObject jsonObject)
	{
		HotStock result = new HotStock();
		result.hot_list = new ArrayList<StockInfo>();
		parseHead(jsonObject, result);		
		
		Object retObj = result;
		try 
		{
			Iterator<String> itr = jsonObject.keys();
			while (itr.hasNext()) 
			{							
					String item = itr.next();
					
					// Every key except these two must hold an object, or getJSONObject throws and
					// the whole parse falls back.
					if (item.equals("error_code") || item.equals("error_msg"))
						continue;
					
					StockInfo info = new StockInfo();					
					JSONObject objThis = jsonObject.getJSONObject(item);
					if ( objThis != null )
					{						
						// getString throws when either field is missing, which also triggers the
						// fallback below.
						info.stock_name = objThis.getString( "stock_name" );						
						info.stock_code =  objThis.getString( "stock_code" );
					}

					result.hot_list.add(info);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			retObj = super.parse(jsonObject);	
		}
		
		return retObj;
	}
}
