package com.renvevan.qfgj.mode.product.sfundb;

import java.util.Iterator;

import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * Reads the head and takes the first non-head key of the response as the new order id.
 */
public class SfundbBuyOrderParse extends BaseParser {

	@Override
	public Object parse(JSONObject object) {
		SfundbBuyOrder order = new SfundbBuyOrder();
		parseHead(object, order);
		
		// A non-zero error code stops parsing before any key is read.
		if (order.error_code != 0) {
			return null;
		}
		
		Iterator<String> iterator = object.keys();
		// 解析结果
		if (iterator.hasNext()) {
			// Takes the first key the iterator returns; JSONObject key order is not guaranteed, so
			// this may be error_code rather than the id.
			order.p_id = Integer.valueOf(iterator.next());
		}
		
		// Both paths return null, so the filled order is not handed back from here.
		return null;
	}

}
