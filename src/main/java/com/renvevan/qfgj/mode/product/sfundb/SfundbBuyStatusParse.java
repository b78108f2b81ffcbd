/*
 * Builds a SfundbBuyStatus from the first non-head top-level key whose value holds integer
 * process, state and detail fields. It returns as soon as one key's object is read. A key that
 * raises JSONException is logged, and the loop moves on to the next key. If no key succeeds, the
 * base parser's result is returned.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class SfundbBuyStatusParse extends BaseParser {

	@Override
	public Object parse(JSONObject object) {
		// parseHead is not called, so error_code and error_msg are not copied into this result.
		SfundbBuyStatus status = new SfundbBuyStatus();
		
		
		Iterator<String> iterator = object.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key.equals("error_code") || key.equals("error_msg")) {
				continue;
			}

			try {
				JSONObject subObject = object.getJSONObject(key);
				if (subObject != null) {
					status.process = subObject.getInt("process");
					status.state = subObject.getInt("state");
					status.detail = subObject.getInt("detail");
				}	
				
				// Only the first readable entry is used; any further id keys in the reply are
				// ignored.
				return status;	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return super.parse(object);
	}

}
