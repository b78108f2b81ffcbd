/*
 * Builds an AuagToDoOrderState whose records hold one OrderState per non-error key, with that key
 * parsed as the order id, in jo.keys() order. Every listed field is required: a missing or
 * mistyped one throws JSONException, and the catch then returns the base parser's result instead
 * of the partial list.
 */
package com.renvevan.qfgj.mode.product.auag;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class AuagToDoOrderStateParse extends BaseParser {
	
	@Override
	public Object parse(JSONObject jo) {
		
		Object result;
		AuagToDoOrderState records = new AuagToDoOrderState();
		records.records = new ArrayList<AuagToDoOrderState.OrderState>();
		
		try {
			
			parseHead(jo, records);
			
			Iterator<?> keys = jo.keys();
			while(keys.hasNext()) {
				
				String key = (String) keys.next();
				
				// Skipping the two head keys leaves only order entries, and any other key whose
				// value is not an object makes getJSONObject throw.
				if(key.equals("error_code")||key.equals("error_msg")) continue;
				
				AuagToDoOrderState.OrderState state = new AuagToDoOrderState.OrderState();
				
				JSONObject jState = jo.getJSONObject(key);
				if(jState != null) {
					
					// Prices are read as double and narrowed to float, which keeps only about
					// seven significant digits, so 1234.5678901 becomes roughly 1234.568.
					state.cur_price = (float) jState.getDouble("cur_price");
					state.y_close = (float) jState.getDouble("y_close");
					state.profit = (float) jState.getDouble("profit");
					state.buy_deal_price_avg = (float) jState.getDouble("buy_deal_price_avg");
					state.sell_deal_price_avg = (float) jState.getDouble("sell_deal_price_avg");
					state.sell_start_price = (float) jState.getDouble("sell_start_price");
					state.state = jState.getInt("state");
					state.id = Integer.valueOf(key);
					state.state_name = jState.getString("state_name");
					
					records.records.add(state);
				}
			}
			
			result = records;
			
		} catch (JSONException e) {
			e.printStackTrace();
			result = super.parse(jo);
		}
		
		return result;
	}
	
}
