/*
 * Hosts a BuyFragment for every fragment id under the title "点卖操作". It first sets "from_sell" to
 * true on its intent, so that flag reaches the fragment in the extras passed to changeFragment.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.os.Bundle;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.sfundb.fragment.BuyFragment;

/**
 * 点卖-买入
 * 
 */
public class SellMainOtherActivity extends SuperActivity {

	@Override
	public FragmentBase createFragmentById(int id) {
		return new BuyFragment(id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntent().putExtra("from_sell", true);
		changeFragment(R.id.default_fragment, getIntent().getExtras());
	}
	
	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("点卖操作");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}
	
}
