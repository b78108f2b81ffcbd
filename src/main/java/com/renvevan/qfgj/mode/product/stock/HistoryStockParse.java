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
			// The reply is expected to hold keys "0" to length-1. Header keys count toward
			// length(), so a missing index throws and the parse falls back to super.parse.
			for (int i=0; i<jsonObject.length(); i++)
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
