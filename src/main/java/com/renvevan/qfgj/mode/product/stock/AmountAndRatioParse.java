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
		amount.mRecords = new HashMap<String, AmountAndRatio.Info>();
		try
		{
			// Missing header fields default to 0 and to a single space.
			amount.error_code = jsonObject.has("error_code") ? jsonObject.getInt("error_code") : 0;
			amount.error_msg = jsonObject.has("error_msg") ? jsonObject.getString("error_msg") : " ";
			// Unlike SfundbSchemesParse, this loop does not skip error_code or error_msg. When
			// they are present, getJSONObject throws on them and the result becomes null.
			for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();)
			{
				AmountAndRatio.Info info = new AmountAndRatio.Info();
				String key = iter.next();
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
			// Any malformed entry discards the whole result.
			amount = null;
		}
		return amount;
	}
}
