package com.renvevan.qfgj.mode.product.stock;

import java.util.Iterator;

import org.json.JSONObject;

import unnamed.BaseParser;

public class StockBuyOrderParse extends BaseParser
{
	@Override
	public Object parse(JSONObject jsonObject)
	{
		StockBuyOrder result = new StockBuyOrder();
		parseHead(jsonObject, result);
		
		if (result.error_code == 0)
		{
			Iterator<String> itr = jsonObject.keys();
			while (itr.hasNext()) 
			{
				String item = (String)itr.next();			
				// Only the first key is read; a non-numeric key throws NumberFormatException.
				result.p_id = Integer.valueOf(item);
				break;
			}
		}
		
		// Always returns null, so the filled result is never handed back to the caller.
		return null;		
	}
}
