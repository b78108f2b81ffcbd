/*
 * Builds AmountAndRatio from a reply whose top-level keys are the two head fields plus one object
 * per entry. Each entry becomes an Info stored under its own key. Any JSONException discards the
 * partial map and returns null.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * 多股票 数量和比例 解析
 */
public class AmountAndRatioParse extends BaseParser {

	@Override
	public Object parse(JSONObject object) {
		AmountAndRatio mAmountAndRatioRes = new AmountAndRatio();
		mAmountAndRatioRes.mRecords = new HashMap<String, AmountAndRatio.Info>();
		
		try {
			// Absent head fields default to code 0 and a single-space message, instead of
			// throwing.
			mAmountAndRatioRes.error_code = object.has("error_code") ? object.getInt("error_code") : 0;
			mAmountAndRatioRes.error_msg = object.has("error_msg") ? object.getString("error_msg") : " ";
			
			Iterator<String> iterator = object.keys();
			while (iterator.hasNext()) {
				AmountAndRatio.Info info = new AmountAndRatio.Info();
				String key = iterator.next();
				// the head fields are not records
				if (key.equals("error_code") || key.equals("error_msg")) {
					continue;
				}
				JSONObject json = object.getJSONObject(key);
				if (json != null) {
					// amount and percent are both required; a missing one throws, and the whole
					// result becomes null.
					info.amount = json.getInt("amount");
					info.percent = json.getString("percent");
					
					mAmountAndRatioRes.mRecords.put(key, info);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return mAmountAndRatioRes;
	}
}
