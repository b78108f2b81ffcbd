/*
 * Runs the main tabbed screen, with bottom tabs for buy, sell, settlement and dissent, plus
 * title-bar spinners that pick sub-pages under buy, sell and dissent. One set of resource ids
 * serves as tab ids, spinner ids and fragment ids. createFragmentById maps each id to a fragment
 * and registers this activity as its callback, so fragments can switch pages through
 * onFragmentChange. onTabChanged keeps the selection in the static spinner lists and the title bar
 * matched to the page shown. The sell, settlement and dissent tabs, and the buy sub-pages other
 * than plain buy, require login first. Cancelling login returns to the buy tab.
 */
package com.renvevan.qfgj.product.sfundb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CTabBar;
import com.renvevan.qfgj.customview.SpinnerItem;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.DissentCorrectionFragment;
import com.renvevan.qfgj.product.comm.fragment.DissentFragment;
import com.renvevan.qfgj.product.sfundb.fragment.BuyFailFragment;
import com.renvevan.qfgj.product.sfundb.fragment.BuyFragment;
import com.renvevan.qfgj.product.sfundb.fragment.BuyUnResponseFragment;
import com.renvevan.qfgj.product.sfundb.fragment.BuyUndealFragment;
import com.renvevan.qfgj.product.sfundb.fragment.SellFragment;
import com.renvevan.qfgj.product.sfundb.fragment.SellUndealFragment;
import com.renvevan.qfgj.product.sfundb.fragment.SettlementFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

/**
 * 主界面（买入、卖出、结算、异议）
 * 
 */
public class SfundbActivity extends SuperActivity implements FragmentBase.FragmentCallback {
	
	/**
	 * A static list shared by every instance, passed to the tab bar in initBar.
	 */
	private static final List<CTabBar.tabItem> tabItems = new ArrayList<CTabBar.tabItem>() {
		{
			add(new CTabBar.tabItem(R.id.tab_buy, R.string.tab_buy_text, R.drawable.tab_buy));
			add(new CTabBar.tabItem(R.id.tab_sell, R.string.tab_sell_text, R.drawable.tab_sell));
			add(new CTabBar.tabItem(R.id.tab_settlement, R.string.tab_settlement_text, R.drawable.tab_settlement));
			add(new CTabBar.tabItem(R.id.tab_dissent, R.string.tab_dissent_text, R.drawable.tab_dissent));
		}
	};
	
	/**
	 * onTabChanged reads these entries by position, so the order of the adds matters: 0 is plain
	 * buy, 1 unresponse, 2 undeal and 3 fail. The selection flags live in this static list, so
	 * they are shared across instances.
	 */
	private static final List<SpinnerItem> buyTabs = new ArrayList<SpinnerItem>() {
		{
			SpinnerItem item1 = new SpinnerItem(R.id.tab_buy, ResourceUtils.getString(R.string.spinner_sfundb_buy_s));
			item1.setSelected(true);
			add(item1);
			add( new SpinnerItem(R.id.tab_buy_unresponse, ResourceUtils.getString(R.string.spinner_buy_unresponse)));
			add( new SpinnerItem(R.id.tab_buy_undeal, ResourceUtils.getString(R.string.spinner_buy_undeal)));
			add( new SpinnerItem(R.id.tab_buy_fail, ResourceUtils.getString(R.string.spinner_buy_fail)));
		}
	};
	
	/**
	 * Spinner entries under the sell tab; onTabChanged expects these two, in this order.
	 */
	private static final List<SpinnerItem> sellTabs = new ArrayList<SpinnerItem>() {
		{
			SpinnerItem item1 = new SpinnerItem(R.id.tab_sell, ResourceUtils.getString(R.string.spinner_sfundb_sell_s));
			item1.setSelected(true);
			add(item1);
			// This entry reuses the buy-side "undeal" label string.
			add( new SpinnerItem(R.id.tab_sell_undeal, ResourceUtils.getString(R.string.spinner_buy_undeal)));
		}
	};
		
	/**
	 * Index 0 is the dissent page and index 1 is the correction page, in the order onTabChanged
	 * expects.
	 */
	private static final List<SpinnerItem> dissentTabs = new ArrayList<SpinnerItem>() {
		{
			SpinnerItem item1 = new SpinnerItem(R.id.tab_dissent, ResourceUtils.getString(R.string.spinner_dissent_s));
			item1.setSelected(true);
			add(item1);
			add( new SpinnerItem(R.id.tab_dissent_correction, ResourceUtils.getString(R.string.spinner_dissent_f)));
		}
	};
	
	
	@Override
	public void onFragmentChange(int where, Bundle data) {
		changeFragment(where, data);
	}
	
	@Override
	public FragmentBase createFragmentById(int id) {
		// An id with no case leaves this null, and setFragmentCallback then throws.
		FragmentBase fragment = null;
		switch (id) {
		case R.id.tab_buy_unresponse:
			fragment = new BuyUnResponseFragment(id);
			break;
		case R.id.tab_buy_undeal:
			fragment = new BuyUndealFragment(id);
			break;
		case R.id.tab_buy_fail:
			fragment = new BuyFailFragment(id);
			break;
		case R.id.tab_sell_undeal:
			fragment = new SellUndealFragment(id);
			break;
		case R.id.tab_buy:
			fragment = new BuyFragment(id);
			break;
		case R.id.tab_sell:
			fragment = new SellFragment(id);
			break;
		case R.id.tab_settlement:
			fragment = new SettlementFragment(id);
			break;
		case R.id.tab_dissent:
			fragment = new DissentFragment(id);
			break;
		case R.id.tab_dissent_correction:
			fragment = new DissentCorrectionFragment(id);
			break;
			
		default:
			break;
		}
		fragment.setFragmentCallback(this);
		return fragment;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to the plain buy page. The value is written back so the extras passed on always
		// carry "which_fragment". The fragment is shown before onTabChanged syncs the title and
		// tab bar.
		int defaultIndex = getIntent().getIntExtra("which_fragment", R.id.tab_buy);
		getIntent().putExtra("which_fragment", defaultIndex);
		changeFragment(defaultIndex, getIntent().getExtras());
		onTabChanged(defaultIndex);
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setLeftImage(R.drawable.go_home);
		getTabBar().initTab(tabItems);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent() calls, such as the extras used by onSpinnerSelect, see
		// the new extras.
		super.onNewIntent(intent);
		setIntent(intent);
		changeFragment(
				getIntent().getIntExtra("which_fragment", R.id.tab_buy), getIntent().getExtras());
	}
	
	@Override
	public void onLeftClick(View view) {
		// The left button opens the product home screen and closes this one.
		startActivity(new Intent(this, ProductHome.class));
		finish();
	}
	
	@Override
	public void onRightClick(View view) {
	}
	
	@Override
	public void onTabClick(final int tabId) {
		// After a successful login the same tab click is retried, and because the user is now
		// logged in it goes to super.onTabClick.
		if (!App.isLogin()
				&& (tabId == R.id.tab_sell || tabId == R.id.tab_settlement || tabId == R.id.tab_dissent)) {
			showLoginActivity(new BaseActivity.LoginCallback() {

				@Override
				public void onLoginSuccess() {
					onTabClick(tabId);
				}

				@Override
				public void onLoginCancel() {
					onTabChanged(R.id.tab_buy);
				}

			});
		} else {
			super.onTabClick(tabId);
		}
	}
	
	@Override
	public void onSpinnerSelect(final int position) {
		// position carries a spinner item id, not an index. Only the three buy sub-pages need
		// login here. Any other id switches straight away using the current intent's extras.
		if (!App.isLogin() && 
				(position == R.id.tab_buy_unresponse
				|| position == R.id.tab_buy_undeal
				|| position == R.id.tab_buy_fail)) {
			showLoginActivity(new BaseActivity.LoginCallback() {

				@Override
				public void onLoginSuccess() {
					onSpinnerSelect(position);
				}

				@Override
				public void onLoginCancel() {
					onTabChanged(R.id.tab_buy);
				}

			});
		} else {
			changeFragment(position, getIntent().getExtras());
		}
	}
	
	@Override
	protected void onTabChanged(int tabId) {
		super.onTabChanged(tabId);
		switch (tabId) {
		case R.id.tab_buy_unresponse:
			buyTabs.get(0).setSelected(false);
			buyTabs.get(1).setSelected(true);
			buyTabs.get(2).setSelected(false);
			buyTabs.get(3).setSelected(false);
			getTitleBar().setTitle(buyTabs);
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_buy_undeal:
			buyTabs.get(0).setSelected(false);
			buyTabs.get(1).setSelected(false);
			buyTabs.get(2).setSelected(true);
			buyTabs.get(3).setSelected(false);
			getTitleBar().setTitle(buyTabs);
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_buy_fail:
			buyTabs.get(0).setSelected(false);
			buyTabs.get(1).setSelected(false);
			buyTabs.get(2).setSelected(false);
			buyTabs.get(3).setSelected(true);
			getTitleBar().setTitle(buyTabs);
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_sell_undeal:
			sellTabs.get(0).setSelected(false);
			sellTabs.get(1).setSelected(true);
			getTitleBar().setTitle(sellTabs);
			getTabBar().overrideView(R.id.tab_sell);
			break;
		case R.id.tab_buy:
			buyTabs.get(0).setSelected(true);
			buyTabs.get(1).setSelected(false);
			buyTabs.get(2).setSelected(false);
			buyTabs.get(3).setSelected(false);
			getTitleBar().setTitle(buyTabs);
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_sell:
			sellTabs.get(0).setSelected(true);
			sellTabs.get(1).setSelected(false);
			getTitleBar().setTitle(sellTabs);
			getTabBar().overrideView(R.id.tab_sell);
			break;
		case R.id.tab_settlement:
			// Settlement has no sub-pages, so it gets a plain text title instead of a spinner.
			getTitleBar().setTitle(ResourceUtils.getString(R.string.tab_settlement_text));
			break;
		case R.id.tab_dissent:
			dissentTabs.get(0).setSelected(true);
			dissentTabs.get(1).setSelected(false);
			getTitleBar().setTitle(dissentTabs);
			break;
		case R.id.tab_dissent_correction:
			dissentTabs.get(0).setSelected(false);
			dissentTabs.get(1).setSelected(true);
			getTitleBar().setTitle(dissentTabs);
			break;
		default:
			break;
		}
		
	}
	
}
