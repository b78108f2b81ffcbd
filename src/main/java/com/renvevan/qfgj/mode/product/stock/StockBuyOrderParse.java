package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.NetworkResultInfo;

import java.util.Iterator;

import org.json.JSONObject;

import unnamed.BaseParser;

public class StockBuyOrderParse extends BaseParser
{
	@Override
	public Object parse(JSONObject jsonObject)
	{
		StockBuyOrder result = new StockBuyOrder();
		parseHead(jsonObject, result);
		
		if (result.error_code == NetworkResultInfo.SUCCESS.getValue())
		{
			Iterator<String> itr = jsonObject.keys();
			while (itr.hasNext()) 
			{
				String item = itr.next();			
				// The first numeric key is read as the product id; non-numeric header keys are skipped.
				try
				{
					result.p_id = Integer.valueOf(item);
					break;
				}
				catch (NumberFormatException e)
				{
					continue;
				}
			}
		}
		
		// Hand the filled result back to the caller.
		return result;		
	}
}
