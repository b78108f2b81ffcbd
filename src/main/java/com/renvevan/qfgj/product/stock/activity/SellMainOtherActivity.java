/*
 * Hosts StockBuyFragment in sell mode and lets the title-bar right button add or remove the
 * current stock from a watchlist. onCreate marks the Intent with "from_sell" before handing its
 * extras to the fragment, then creates the watchlist store that toggleWatchlist uses.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.fragment.StockBuyFragment;

import unnamed.OwnChooseStockStore;
import unnamed.ToastHelper;

public class SellMainOtherActivity extends SuperActivity {

	@Override
	protected void initBar() {
		super.initBar();
		
		getTitleBar().setTitle("点卖操作");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The flag must be set before getExtras, which hands the fragment a copy of the extras
		// taken at that moment.
		getIntent().putExtra("from_sell", true);
		changeFragment(R.id.default_fragment, getIntent().getExtras());
		watchlist = new OwnChooseStockStore(this);
	}

	@Override
	public FragmentBase createFragmentById(int id) {
		// Every id yields a new StockBuyFragment, with the id passed to its constructor.
		return new StockBuyFragment(id);
	}

	OwnChooseStockStore watchlist;

	/**
	 * Toggles the current stock in the watchlist and swaps the title icon to match. On add, the
	 * icon and toast change only if addStock reports success. Does nothing without a current stock.
	 */
	private void toggleWatchlist() {
		if (App.userPrefs.getStockInfo() == null) {
			return;
		}
		// Membership is tested by stock code, so the same stock code counts as already added.
		if (watchlist.getStockCodes().contains(App.userPrefs.getStockInfo().stock_code)) {
			watchlist.removeStock(App.userPrefs.getStockInfo());
			getTitleBar().setRightImage(R.drawable.own_choose_add);
			ToastHelper.getInstance().makeToastFromRes(this, R.string.stock_delete_custom_success, Toast.LENGTH_LONG)
					.show();
		} else {
			if (watchlist.addStock(App.userPrefs.getStockInfo())) {
				getTitleBar().setRightImage(R.drawable.own_choose_delete);
				ToastHelper.getInstance()
						.makeToastFromRes(this, R.string.stock_add_custom_success, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onRightClick(View v) {
		toggleWatchlist();
	}

}
