/*
 * Hosts the futures screens: four bottom tabs (buy, sell, settlement, dissent), three buy
 * sub-lists reached from a popup menu or the spinner, and a dissent correction screen. Screens
 * switch through changeFragment. createFragmentById builds each fragment and registers this
 * activity as its callback, and onTabChanged sets the title bar and tab bar for the chosen id.
 * currentTab records the screen on show and decides what the back and right title-bar buttons do.
 * When the user is logged out, some screens first open login and switch only after login succeeds.
 */
package com.renvevan.qfgj.product.future.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CTabBar;
import com.renvevan.qfgj.customview.MenuPopupWindow;
import com.renvevan.qfgj.customview.SpinnerItem;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.DissentCorrectionFragment;
import com.renvevan.qfgj.product.comm.fragment.DissentFragment;
import com.renvevan.qfgj.product.future.fragment.FutureBuyFailFragment;
import com.renvevan.qfgj.product.future.fragment.FutureBuyFragment;
import com.renvevan.qfgj.product.future.fragment.FutureBuyUnResponselFragment;
import com.renvevan.qfgj.product.future.fragment.FutureBuyUndealFragment;
import com.renvevan.qfgj.product.future.fragment.FutureSellFragment;
import com.renvevan.qfgj.product.future.fragment.FutureSettlementFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class FutureActivity extends SuperActivity implements FragmentBase.FragmentCallback {

	/**
	 * The four bottom tabs in display order, handed to the tab bar in initBar.
	 */
	private static final List<CTabBar.tabItem> tabItems = new ArrayList<>();
	static {
		tabItems.add(new CTabBar.tabItem(R.id.tab_buy, R.string.tab_buy_text,
				R.drawable.tab_buy));
		tabItems.add(new CTabBar.tabItem(R.id.tab_sell, R.string.tab_sell_text,
				R.drawable.tab_sell));
		tabItems.add(new CTabBar.tabItem(R.id.tab_settlement,
				R.string.tab_settlement_text, R.drawable.tab_settlement));
		tabItems.add(new CTabBar.tabItem(R.id.tab_dissent, R.string.tab_dissent_text,
				R.drawable.tab_dissent));
	}

	/**
	 * These lists are static, so every instance of the activity shares them, and selection flags
	 * set in onTabChanged persist between instances.
	 */
	private static final List<SpinnerItem> buySpinnerItems = new ArrayList<>();
	static {
		SpinnerItem buy = new SpinnerItem(R.id.tab_buy,
				ResourceUtils.getString(R.string.spinner_future_buy_s));
		buy.setSelected(true);
		buySpinnerItems.add(buy);
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_unresponse,
				ResourceUtils.getString(R.string.spinner_buy_unresponse)));
		buySpinnerItems
				.add(new SpinnerItem(R.id.tab_buy_undeal, ResourceUtils
						.getString(R.string.spinner_buy_undeal)));
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_fail,
				ResourceUtils.getString(R.string.spinner_buy_fail)));
	}

	private static final List<SpinnerItem> sellSpinnerItems = new ArrayList<>();
	static {
		SpinnerItem sell = new SpinnerItem(R.id.tab_sell,
				ResourceUtils.getString(R.string.spinner_future_sell_s));
		sell.setSelected(true);
		sellSpinnerItems.add(sell);
	}

	/**
	 * Holds two entries, and onTabChanged flips which one is selected.
	 */
	private static final List<SpinnerItem> dissentSpinnerItems = new ArrayList<>();
	static {
		SpinnerItem dissent_s = new SpinnerItem(R.id.tab_dissent,
				ResourceUtils.getString(R.string.spinner_dissent_s));
		dissent_s.setSelected(true);
		dissentSpinnerItems.add(dissent_s);
		dissentSpinnerItems.add(new SpinnerItem(R.id.tab_dissent_correction,
				ResourceUtils.getString(R.string.spinner_dissent_f)));
	}

	/**
	 * Set by both onTabChanged and createFragmentById; read by onLeftClick and onRightClick.
	 */
	private int currentTab;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		int which = getIntent().getIntExtra("which_fragment",
				R.id.tab_buy);
		// The resolved default is written back, so the extras later passed to fragments always
		// carry which_fragment.
		getIntent().putExtra("which_fragment", which);
		changeFragment(which, getIntent().getExtras());
		// Sets the title and tab bar for the first screen directly after creating it.
		onTabChanged(which);
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setLeftImage(R.drawable.btn_back);
		getTabBar().initTab(tabItems);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored first, so later getIntent() calls in the back, menu and spinner
		// handlers use its extras.
		setIntent(intent);
		changeFragment(getIntent().getIntExtra("which_fragment",
				R.id.tab_buy), getIntent().getExtras());
	}

	@Override
	public void onLeftClick(View v) {
		// From a buy sub-list, back returns to the buy tab; from any other screen it opens
		// ProductHome and closes this activity.
		switch (currentTab) {
		case R.id.tab_buy_unresponse:
		case R.id.tab_buy_undeal:
		case R.id.tab_buy_fail:
			changeFragment(R.id.tab_buy, getIntent().getExtras());
			break;
		default:
			startActivity(new Intent(FutureActivity.this, ProductHome.class));
			finish();
		}
	}

	private MenuPopupWindow menuPopup;

	@Override
	public void onRightClick(View v) {
		// Only the buy tab opens the menu, and onTabChanged hides the right image on every other
		// screen.
		switch (currentTab) {
		case R.id.tab_buy:
			showMenu();
			break;
		}

	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A menu item with no matching case keeps the default, the buy tab.
			int which = R.id.tab_buy;
			switch (v.getId()) {
			case R.id.pop_menu_1:
				which = R.id.tab_buy_unresponse;
				break;
			case R.id.pop_menu_2:
				which = R.id.tab_buy_undeal;
				break;
			case R.id.pop_menu_3:
				which = R.id.tab_buy_fail;
				break;
			}
			if (!App.isLogin()) {
				// The callback needs a final copy of the chosen id, since which is reassigned
				// above.
				final int loginWhich = which;
				showLoginActivity(new BaseActivity.LoginCallback() {
					@Override
					public void onLoginSuccess() {
						changeFragment(loginWhich, getIntent().getExtras());
					}

					@Override
					public void onLoginCancel() {

					}
				});
				// The popup is dismissed in both branches, and its dismiss listener brings the
				// window alpha back to 1.
				menuPopup.dismiss();
			} else {
				changeFragment(which, getIntent().getExtras());
				menuPopup.dismiss();
			}
		}
	};

	private void showMenu() {
		// The window dims to half before the popup shows, and showMenu's dismiss listener restores
		// it.
		setWindowAlpha(0.5f);
		menuPopup = new MenuPopupWindow(this, menuClickListener);
		// Anchored top-right, 10dp from the right edge and 68dp from the top, converted to pixels.
		menuPopup.showAtLocation(getTitleBar().getRightImage(), Gravity.RIGHT
				| Gravity.TOP, ResourceUtils.dpToPx(10f), ResourceUtils.dpToPx(68f));
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1f);
			}
		});
	}

	public void setWindowAlpha(float a) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = a;
		getWindow().setAttributes(lp);
		// The dim flag is added on every call, including the reset to 1f.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	protected void onTabChanged(int tabId) {
		super.onTabChanged(tabId);
		currentTab = tabId;
		// The right menu image shows only on the buy tab.
		if (currentTab == R.id.tab_buy) {
			getTitleBar().getRightImage().setVisibility(View.VISIBLE);
		} else {
			getTitleBar().getRightImage().setVisibility(View.INVISIBLE);
		}
		// Buy sub-lists hide the bottom tab bar; every other screen shows it.
		if (tabId == R.id.tab_buy_unresponse || tabId == R.id.tab_buy_undeal
				|| tabId == R.id.tab_buy_fail) {
			getTabBar().setVisibility(View.GONE);
		} else {
			getTabBar().setVisibility(View.VISIBLE);
		}
		switch (tabId) {
		case R.id.tab_buy_unresponse:
			getTitleBar().setTitle(
					ResourceUtils.getString(R.string.spinner_buy_unresponse));
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_buy_undeal:
			getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_undeal));
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_buy_fail:
			getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_fail));
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_sell_undeal:
			sellSpinnerItems.get(0).setSelected(false);
			sellSpinnerItems.get(1).setSelected(true);
			getTitleBar().setTitle(sellSpinnerItems);
			getTabBar().overrideView(R.id.tab_sell);
			break;
		case R.id.tab_buy:
			// The buy tab gets a two-line title and the more-menu image that onRightClick opens.
			getTitleBar()
					.setTitleDouble(
							ResourceUtils.getString(R.string.future_tab_buy_title),
							ResourceUtils.getString(R.string.future_tab_buy_title_second));
			getTitleBar().setRightImage(R.drawable.more_menu);
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_sell:// 卖出
			sellSpinnerItems.get(0).setSelected(true);
			getTitleBar().setTitle(sellSpinnerItems);
			getTabBar().overrideView(R.id.tab_sell);
			break;
		case R.id.tab_settlement:// 结算
			getTitleBar().setTitle(ResourceUtils.getString(R.string.tab_settlement_text));
			break;
		case R.id.tab_dissent:// 异议
			// Selects the first dissent spinner entry and clears the second; the correction case
			// below does the reverse.
			dissentSpinnerItems.get(0).setSelected(true);
			dissentSpinnerItems.get(1).setSelected(false);
			getTitleBar().setTitle(dissentSpinnerItems);
			break;
		case R.id.tab_dissent_correction:// 纠错
			dissentSpinnerItems.get(0).setSelected(false);
			dissentSpinnerItems.get(1).setSelected(true);
			getTitleBar().setTitle(dissentSpinnerItems);
			break;
		}
	}

	@Override
	public void onFragmentChange(int id, Bundle bundle) {
		changeFragment(id, bundle);
	}

	@Override
	public FragmentBase createFragmentById(int which) {
		FragmentBase fragment = null;
		switch (which) {
		case R.id.tab_buy_unresponse:
			fragment = new FutureBuyUnResponselFragment(which);
			break;
		case R.id.tab_buy_undeal:
			fragment = new FutureBuyUndealFragment(which);
			break;
		case R.id.tab_buy_fail:
			fragment = new FutureBuyFailFragment(which);
			break;
		case R.id.tab_buy:
			fragment = new FutureBuyFragment(which);
			break;
		case R.id.tab_sell:
			fragment = new FutureSellFragment(which);
			break;
		case R.id.tab_settlement:
			fragment = new FutureSettlementFragment(which);
			break;
		case R.id.tab_dissent:
			fragment = new DissentFragment(which);
			break;
		case R.id.tab_dissent_correction:
			fragment = new DissentCorrectionFragment(which);
			break;
		}
		// Records the requested id and registers this activity as the fragment's callback, so the
		// fragment can switch screens through onFragmentChange.
		currentTab = which;
		fragment.setFragmentCallback(this);
		return fragment;
	}

	@Override
	public void onSpinnerSelect(int id) {
		// Only the three buy sub-lists need login here; every other spinner id switches at once.
		if (!App.isLogin()
				&& (id == R.id.tab_buy_unresponse
						|| id == R.id.tab_buy_undeal || id == R.id.tab_buy_fail)) { // 如果已经没登录
			showLoginActivity(new BaseActivity.LoginCallback() {// 显示登录界面
				@Override
				public void onLoginSuccess() {
					// After login the same id is tried again and now passes the check.
					onSpinnerSelect(id);
				}

				@Override
				public void onLoginCancel() {
				}
			});
		} else {
			changeFragment(id, getIntent().getExtras());
		}
	}

	@Override
	public void onTabClick(int tabId) {
		// Sell, settlement and dissent need login, but the buy tab does not.
		if (!App.isLogin()
				&& (tabId == R.id.tab_sell || tabId == R.id.tab_settlement || tabId == R.id.tab_dissent)) { // 如果已经没登录
			showLoginActivity(new BaseActivity.LoginCallback() {// 显示登录界面
						@Override
								public void onLoginSuccess() {
									onTabClick(tabId);
								}

								@Override
								public void onLoginCancel() {
									// Cancelling login sets the title and tab bar for the buy tab.
									onTabChanged(R.id.tab_buy);
								}
							});
		} else {
			// Logged-in clicks and the buy tab go to the base class handler.
			super.onTabClick(tabId);
		}
	}
}
