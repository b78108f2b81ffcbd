/*
 * Activity that registers as the stock adapter's selection listener; its selection callback takes
 * no action on the chosen stock.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.adapter.ChooseStockAdapter;

public class ChooseStockActivity extends SuperActivity implements ChooseStockAdapter.OnStockSelectListener
{

	@Override
	public void onStockSelected(StockInfo info)
	{
	}
}
