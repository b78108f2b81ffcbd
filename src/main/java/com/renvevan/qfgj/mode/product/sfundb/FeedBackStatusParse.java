/*
 * Builds FeedBackStatus from a reply whose non-head top-level keys each hold one status object,
 * and stores a Status under each key. On JSONException the partial map is dropped, and the base
 * parser's result for the same object is returned.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * 挂单 操作的 解析
 */
public class FeedBackStatusParse extends BaseParser {

	@Override
	public Object parse(JSONObject object) {
		
		FeedBackStatus feedbackstatus = new FeedBackStatus();
		feedbackstatus.status = new HashMap<String, FeedBackStatus.Status>();
		try {
			
			this.parseHead(object, feedbackstatus);
			Iterator<String> iterator = object.keys();
			if (iterator.hasNext()) {
				feedbackstatus.status = new HashMap<String, FeedBackStatus.Status>();
			}
			while (iterator.hasNext()) {
				String key = iterator.next();
				// the head fields are not status entries
				if (key.equals("error_code") || key.equals("error_msg")) {
					continue;
				}
				FeedBackStatus.Status info = new FeedBackStatus.Status();
				
				JSONObject mObject = object.getJSONObject(key);
				if (mObject != null) {
					// Each value is read only when present, so a missing one stays 0. For detail
					// this reads the same as a reported 0.
					if(mObject.has("process"))info.process = mObject.getInt("process");
					if(mObject.has("state"))info.state = mObject.getInt("state");
					if(mObject.has("detail"))info.detail = mObject.getInt("detail");
					
					feedbackstatus.status.put(key, info);
				}
			}
			return feedbackstatus;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return super.parse(object);
	}
}
