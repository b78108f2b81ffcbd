/*
 * Turns a response whose non-header keys are order ids into a SellToDoOrderState. Each key's
 * object is read into an OrderState with prices, profit, state and state name. A missing field or
 * a non-object value raises JSONException, after which the partly filled result is dropped and the
 * base parser's result is returned.
 */
package com.renvevan.qfgj.mode.product.stock;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class SellToDoOrderStateParse extends BaseParser
{
	@Override
	public Object parse(JSONObject jsonObject)
	{
		SellToDoOrderState result = new SellToDoOrderState();		
		result.records = new ArrayList<SellToDoOrderState.OrderState>();
		Object retObj = result;
		
		try 
		{
			parseHead(jsonObject, result);
			
			Iterator<String> itr = jsonObject.keys();
			while (itr.hasNext()) 
			{
				String item = itr.next();
				
				if (item.equals("error_code") || item.equals("error_msg"))
					continue;
				
				SellToDoOrderState.OrderState obj = new SellToDoOrderState.OrderState(); 
				JSONObject objThis = jsonObject.getJSONObject(item);
				if ( objThis != null )
				{				
					// getDouble reads the number and the cast narrows it to float, so a value such
					// as 10.123456789 keeps only about seven significant digits.
					obj.cur_price = (float)objThis.getDouble("cur_price");
					obj.y_close = (float)objThis.getDouble("y_close");
					obj.profit = (float)objThis.getDouble("profit");
					obj.buy_deal_price_avg = (float)objThis.getDouble("buy_deal_price_avg");
					obj.sell_deal_price_avg = (float)objThis.getDouble("sell_deal_price_avg");
					obj.sell_start_price = (float)objThis.getDouble("sell_start_price");
					obj.state = objThis.getInt("state");
					// The key doubles as the order id: an entry stored under "1024" gets id 1024.
					obj.id = Integer.valueOf(item);
					obj.state_name = objThis.getString("state_name");
					result.records.add(obj);
				}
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
