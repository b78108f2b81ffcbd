/*
 * Reads the header and an optional create_time into a DissentCommitTime. A null reply, or a
 * create_time that is not an integer, falls back to the base parser's result instead.
 */
package com.renvevan.qfgj.mode.product.stock;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/** 成功提交之后，服务端返回提交异议的时间戳 **/
public class DissentCommitTimeParse extends BaseParser
{
	/**
	 * @see DissentCommitTime
	 */
	@Override
	public Object parse(JSONObject jsonObject)
	{
		DissentCommitTime status = new DissentCommitTime();
		parseHead(jsonObject, status);

		try
		{
			if (jsonObject != null)
			{
				if (jsonObject.has("create_time"))
				{
					// Guarded by has(), so an absent key keeps the value at 0. Only a non-integer
					// value reaches the catch.
					status.create_time = jsonObject.getInt("create_time");
				}
				return status;
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return super.parse(jsonObject);
	}
}
