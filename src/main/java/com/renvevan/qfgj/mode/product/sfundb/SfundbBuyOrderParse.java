package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.NetworkResultInfo;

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
		if (order.error_code != NetworkResultInfo.SUCCESS.getValue()) {
			return null;
		}
		
		Iterator<String> iterator = object.keys();
		// 解析结果
		while (iterator.hasNext()) {
			// JSONObject key order is not guaranteed, so head keys such as error_code are skipped
			// and the first numeric key is taken as the id.
			try {
				order.p_id = Integer.valueOf(iterator.next());
				break;
			} catch (NumberFormatException e) {
				// not the id key
			}
		}
		
		// The filled order is handed back to the caller.
		return order;
	}

}
