package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BaseParser;

public class HistoryStockParse extends BaseParser
{
	/**
	 * @see HistoryStock
	 */
	@Override
	public Object parse(JSONObject jsonObject)
	{
		HistoryStock objData = new HistoryStock();
		objData.history_list = new ArrayList<StockInfo>();

		parseHead(jsonObject, objData);

		try
		{
			// The reply holds numbered keys from "0" upward alongside the header keys;
			// the loop stops at the first missing index.
			for (int i=0; jsonObject.has(""+i); i++)
			{
				StockInfo bean = new StockInfo();
				JSONObject obj = jsonObject.getJSONObject(""+i);
				if (obj != null)
				{
					bean.stock_name = obj.getString("stock_name");
					bean.stock_code = obj.getString("stock_code");
				}
				// Added even when obj is null, which would leave an empty StockInfo in the list.
				objData.history_list.add(bean);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return super.parse(jsonObject);
		}
		return objData;
	}
}
