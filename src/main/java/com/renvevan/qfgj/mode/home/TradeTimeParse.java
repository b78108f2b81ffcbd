/*
 * Builds a TradeTime from a JSON reply by reading the header and then the five product keys as
 * strings.
 */
package com.renvevan.qfgj.mode.home;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.BaseParser;

public class TradeTimeParse extends BaseParser
{
	@Override
	public Object parse(JSONObject json)
	{
		TradeTime res = new TradeTime();
		try
		{

			parseHead(json, res);
			// getString throws when a key is missing, so a reply that lacks any one of the five
			// keys falls through to the base parser's result.
			res.stock = json.getString("stock");
			res.stf = json.getString("stf");
			res.au = json.getString("au");
			res.ag = json.getString("ag");
			res.spif = json.getString("spif");

			return res;
		}
		catch (JSONException e)
		{
			AppLog.error("TradeTimeParse", e.getMessage());
		}

		return super.parse(json);
	}
}
