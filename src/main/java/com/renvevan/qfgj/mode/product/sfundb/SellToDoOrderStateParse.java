/*
 * Parses a JSON reply whose top-level keys are numeric order ids, each mapped to an object of
 * prices and state, into a SellToDoOrderState with one OrderState per key. parseHead runs first
 * for the head fields. The loop then skips the error_code and error_msg keys. If any JSONException
 * is raised, the whole loop stops and the base parser's result replaces every record gathered so
 * far.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class SellToDoOrderStateParse extends BaseParser {

	@Override
	public Object parse(JSONObject object) {
		SellToDoOrderState orderState = new SellToDoOrderState();
		orderState.records = new ArrayList<SellToDoOrderState.OrderState>();

		try {
			// 解析头部
			parseHead(object, orderState);

			Iterator<String> it = object.keys();
			while (it.hasNext()) {
				String key = it.next();
				// Head keys sit beside the id keys at the top level and hold plain values, so they
				// are skipped before getJSONObject is called on a key.
				if (key.equals("error_code") || key.equals("error_msg")) {
					continue;
				}

				SellToDoOrderState.OrderState state = new SellToDoOrderState.OrderState();
				JSONObject subObject = object.getJSONObject(key);
				if (subObject != null) {
					state.cur_price = (float) subObject.getDouble("cur_price");
					state.y_close = (float) subObject.getDouble("y_close");
					state.profit = (float) subObject.getDouble("profit");
					state.buy_deal_price_avg = (float) subObject.getDouble("buy_deal_price_avg");
					state.sell_deal_price_avg = (float) subObject.getDouble("sell_deal_price_avg");
					state.sell_start_price = (float) subObject.getDouble("sell_start_price");
					state.state = subObject.getInt("state");
					// The record id comes from the key itself, e.g. key "1024" gives id 1024, not
					// from any field inside the sub-object.
					state.id = Integer.valueOf(key);
					state.state_name = subObject.getString("state_name");
					
					orderState.records.add(state);
				}
			}
			return orderState;
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		
		return super.parse(object);
	}

}
