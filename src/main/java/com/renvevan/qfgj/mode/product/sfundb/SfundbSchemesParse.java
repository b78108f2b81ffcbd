/*
 * Turns the scheme reply into an SfundbSchemes with one Scheme per dynamic key. parseHead reads
 * the header first. Each remaining key's object is then copied field by field into a new Scheme
 * and stored under that key. Any JSONException, whether from a missing field or a value that is
 * not an object, throws away the partial result and returns null.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

/**
 * 解析方案json串，每个方案中的数据以其键存入集合
 */
public class SfundbSchemesParse extends BaseParser
{
	@Override
	public Object parse(JSONObject jsonObject)
	{
		SfundbSchemes schemes = new SfundbSchemes();
		// Created before the try, so a reply holding only header keys yields an empty map rather
		// than a null one.
		schemes.stock_schemes = new HashMap<String, SfundbSchemes.Scheme>();

		try
		{
			parseHead(jsonObject, schemes);

			for (Iterator<String> iter = jsonObject.keys(); iter.hasNext();)
			{
				SfundbSchemes.Scheme scheme = new SfundbSchemes.Scheme();
				String key = iter.next();
				// These four names are header values, not schemes. Any other key whose value is
				// not an object makes getJSONObject throw.
				if (key.equals("start_time") || key.equals("stop_time") || key.equals("error_code") || key.equals("error_msg"))
				{
					continue;
				}

				JSONObject obj = jsonObject.getJSONObject(key);
				if (obj != null)
				{
					// Every field is required, because getInt, getDouble and getString throw when
					// a key is absent, so one incomplete scheme nulls the whole result. Doubles
					// are narrowed to float, e.g. 1234.56 survives, but digits beyond about seven
					// significant places are lost.
					scheme.zs = obj.getInt("zs");
					scheme.zy = obj.getInt("zy");
					scheme.fee = (float) obj.getDouble("fee");
					scheme.fee_total = (float) obj.getDouble("fee_total");
					scheme.earnest = (float) obj.getDouble("earnest");
					scheme.invert_fee = (float) obj.getDouble("invert_fee");
					scheme.trade_fee = (float) obj.getDouble("trade_fee");
					scheme.rule_type = obj.getInt("rule_type");
					scheme.fund = (float) obj.getDouble("fund");
					scheme.sub_type = obj.getInt("sub_type");
					scheme.scheme_num = obj.getInt("scheme_num");
					scheme.stop_time = obj.getString("stop_time");
					Log.v("schemelog", "key : " + key + " scheme = { " + scheme.zs + ", " + scheme.zy + ", " + scheme.fee + ", "
							+ scheme.earnest + ", " + scheme.invert_fee + ", " + scheme.rule_type + ", " + scheme.fund + ", " + scheme.sub_type + scheme.stop_time + " }");
					// A JSONObject cannot repeat a key, so each scheme key yields exactly one map
					// entry.
					schemes.stock_schemes.put(key, scheme);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Callers must treat a null return as a failed parse, not as an empty set of schemes.
			schemes = null;
		}

		return schemes;
	}
}
