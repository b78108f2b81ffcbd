/*
 * Builds a FeedBackStatus from a reply whose object-valued keys each describe one status.
 * parseHead reads the header first. Each object value then becomes a Status holding only the
 * fields it contains. A field that holds a non-integer makes the method return the base parser's
 * result instead.
 */
package com.renvevan.qfgj.mode.product.stock;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * 查询各键对应的反馈请求状态
 **/
public class FeedBackStatusParse extends BaseParser
{
	/**
	 * @see FeedBackStatus
	 */
	@Override
	public Object parse(JSONObject jsonObject)
	{
		FeedBackStatus status = new FeedBackStatus();
		// Created first, so a reply without any status objects still yields an empty, non-null
		// map.
		status.status = new HashMap<String, FeedBackStatus.Status>();
		parseHead(jsonObject, status);
		Iterator<String> iterator = jsonObject.keys();
		if (iterator.hasNext())
		{
			status.status = new HashMap<String, FeedBackStatus.Status>();
		}
		try
		{
			// Header keys are not skipped by name; values that are not objects are passed over.
			for (; iterator.hasNext();)
			{
				String key = iterator.next();
				FeedBackStatus.Status item = new FeedBackStatus.Status();
				// optJSONObject does not throw where getJSONObject would, so one odd value cannot
				// abort the loop.
				JSONObject obj = jsonObject.optJSONObject(key);
				if (obj != null)
				{
					// Each field is optional. For example, the entry {"state":2} gives process 0,
					// state 2, detail 0, and all three times 0.
					if (obj.has("process"))
					{
						item.process = obj.getInt("process");
					}
					if (obj.has("state"))
					{
						item.state = obj.getInt("state");
					}
					if (obj.has("detail"))
					{
						item.detail = obj.getInt("detail");
					}
					if (obj.has("create_time"))
					{
						item.create_time = obj.getInt("create_time");
					}
					if (obj.has("wait_time"))
					{
						item.wait_time = obj.getInt("wait_time");
					}
					if (obj.has("predict_time"))
					{
						item.predict_time = obj.getInt("predict_time");
					}
					status.status.put(key, item);
				}
			}
			return status;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return super.parse(jsonObject);
	}
}
