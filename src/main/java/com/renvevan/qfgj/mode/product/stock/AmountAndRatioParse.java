/*
 * Builds an AmountAndRatio from a reply whose error fields sit beside keys that each hold an
 * amount and a percent. Missing error fields default to 0 and a single space. Every other key must
 * map to an object containing both fields, or the whole result becomes null.
 */
package com.renvevan.qfgj.mode.product.stock;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class AmountAndRatioParse extends BaseParser
{
	/**
	 * @see AmountAndRatio
	 */
	@Override
	public Object parse(JSONObject jsonObject)
	{
		AmountAndRatio amount = new AmountAndRatio();
		// Created up front, so a reply with only error fields yields an empty map, not null.
		amount.mRecords = new HashMap<String, AmountAndRatio.Info>();
		try
		{
			// The header is read by hand instead of through parseHead, with defaults when a key is
			// absent. A reply without error_code therefore gives 0.
			amount.error_code = jsonObject.has("error_code") ? jsonObject.getInt("error_code") : 0;
			amount.error_msg = jsonObject.has("error_msg") ? jsonObject.getString("error_msg") : " ";
			// Like SfundbSchemesParse, this loop skips error_code and error_msg, which are
			// read above as header fields.
			for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();)
			{
				AmountAndRatio.Info info = new AmountAndRatio.Info();
				String key = iter.next();
				if ("error_code".equals(key) || "error_msg".equals(key))
				{
					continue;
				}
				// getJSONObject throws on a value that is not an object, and getInt or getString
				// throw when amount or percent is missing. In every such case the catch returns
				// null.
				JSONObject obj = jsonObject.getJSONObject(key);
				if (obj != null)
				{
					info.amount = obj.getInt("amount");
					info.percent = obj.getString("percent");
					amount.mRecords.put(key, info);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			amount = null;
		}
		return amount;
	}
}
