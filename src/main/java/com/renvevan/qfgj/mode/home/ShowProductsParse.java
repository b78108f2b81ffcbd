/*
 * Turns a product-status reply into a sorted list. Every top-level key except the two error fields
 * is read as a numeric position whose value is an object with p_type, visible and available. Each
 * such entry becomes a ProductState, and the list is sorted by position.
 */
package com.renvevan.qfgj.mode.home;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.BaseParser;

public class ShowProductsParse extends BaseParser
{
	@Override
	public Object parse(JSONObject json)
	{
		ShowProducts res = new ShowProducts();
		try
		{

			parseHead(json, res);
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// These two keys sit beside the product entries at the top level, so they are
				// skipped before any product is built.
				if (key.equals("error_code") || key.equals("error_msg"))
				{
					continue;
				}

				ShowProducts.ProductState ps = new ShowProducts.ProductState();
				JSONObject detail = json.getJSONObject(key);

				if (detail == null)
				{
					continue;
				}

				// Keys must be integer strings: a non-numeric key throws NumberFormatException,
				// which the JSONException handler below does not catch.
				ps.index = Integer.parseInt(key);
				ps.p_type = detail.getString("p_type");
				ps.visible = detail.getString("visible");
				ps.available = detail.getString("available");

				res.productStats.add(ps);
			}

			Collections.sort(res.productStats, new Comparator<ShowProducts.ProductState>()
			{

				@Override
				public int compare(ShowProducts.ProductState object1, ShowProducts.ProductState object2)
				{

					// Sorts in ascending order of index, so keys "2", "0", "1" produce products
					// ordered 0, 1, 2.
					return object1.index - object2.index;
				}

			});

			// The list itself is returned, not the ShowProducts object, so callers receive a List
			// of ProductState.
			return res.productStats;

		}
		catch (JSONException e)
		{
			AppLog.error("ShowProductsParse", e.getMessage());
		}

		// This line is reached only after a JSONException, such as a product missing its visible
		// key; products already collected are dropped and the base parser's result is returned
		// instead.
		return super.parse(json);
	}
}
