/*
 * Turns an in-progress order state reply into FutureToDoOrderState. parseHead reads the head
 * first, and every other top-level key is then taken as a scheme id whose object becomes one
 * OrderState. Any JSONException abandons the records gathered so far and falls back to the base
 * parser's result for the same object.
 */
package com.renvevan.qfgj.mode.product.future;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * 进行中订单的状态 解析
 */
public class FutureToDoOrderStateParse extends BaseParser {

	@Override
	public Object parse(JSONObject object) {
		FutureToDoOrderState res = new FutureToDoOrderState();
		res.records = new ArrayList<FutureToDoOrderState.OrderState>();
		try {
			this.parseHead(object, res);
			
			Iterator<String> iterator = object.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				if (key.equals("error_code") || key.equals("error_msg")) {
					continue;
				}
				
				FutureToDoOrderState.OrderState state = new FutureToDoOrderState.OrderState();
				JSONObject json = object.getJSONObject(key);
				if (json != null) {
					// getDouble, getInt and getString throw JSONException when a key is missing,
					// so every record must carry all seven value keys.
					state.cur_price = (float) json.getDouble("cur_price");
					
					state.y_close = (float) json.getDouble("y_close");
					
					state.profit = (float) json.getDouble("profit");
					
					state.buy_deal_price_avg = (float) json.getDouble("buy_deal_price_avg");
					
					state.sell_deal_price_avg = (float) json.getDouble("sell_deal_price_avg");
					
					state.sell_start_price = (float) json.getDouble("sell_start_price");
					
					state.state = json.getInt("state");
					
					// The key itself supplies the id, so key "1052" gives id 1052. A non-numeric
					// key throws NumberFormatException, which the JSONException catch does not
					// handle.
					state.id = Integer.valueOf(key);
					
					state.state_name = json.getString("state_name");
					
					res.records.add(state);
				}
				
			}
			return res;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return super.parse(object);
	}
}
