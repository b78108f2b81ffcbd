/*
 * Hosts the stock screens: a bottom tab bar with buy, sell, settlement and dissent tabs, plus
 * title-bar spinners, menus and a popup that open sub-screens such as the saved-stock list and the
 * buy-order lists. createFragmentById maps each screen id to a new fragment and registers this
 * activity as its callback, so fragments ask for other screens through onFragmentChange.
 * onTabChanged then sets the title, right icon and highlighted tab for the chosen id. currentTab,
 * mainTabId and lastBuyTabId record the current position, so back, right-click, login-cancel and
 * buy-tab clicks can route correctly. Sell, settlement, dissent and the buy-order lists need
 * login; when logged out, a login screen opens and the action reruns in its success callback.
 */
package com.renvevan.qfgj.product.stock.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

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
import com.renvevan.qfgj.product.stock.fragment.BuyFailFragment;
import com.renvevan.qfgj.product.stock.fragment.BuyUnResponseFragment;
import com.renvevan.qfgj.product.stock.fragment.BuyUndealFragment;
import com.renvevan.qfgj.product.stock.fragment.OwnChooseStockFragment;
import com.renvevan.qfgj.product.stock.fragment.SellFragment;
import com.renvevan.qfgj.product.stock.fragment.SellUndealFragment;
import com.renvevan.qfgj.product.stock.fragment.SettlementFragment;
import com.renvevan.qfgj.product.stock.fragment.StockBuyFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.OwnChooseStockStore;
import unnamed.ResourceUtils;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

public class StockActivity extends SuperActivity implements FragmentBase.FragmentCallback {

	/**
	 * Bottom tab definitions, built once in the static block and handed to the tab bar in initBar.
	 */
	private static final List<CTabBar.tabItem> tabItems;

	private static final List<SpinnerItem> buySpinnerItems;

	/**
	 * Static, so it is shared by every instance: index 0 is the sell screen and index 1 the
	 * sell-undeal screen; onTabChanged flips their selected flags before passing the list to the
	 * title bar.
	 */
	private static final List<SpinnerItem> sellSpinnerItems;

	/**
	 * Index 0 is dissent and index 1 dissent-correction; onTabChanged keeps exactly one of them
	 * selected.
	 */
	private static final List<SpinnerItem> dissentSpinnerItems;

	/**
	 * Screen id last recorded by createFragmentById or onTabChanged; onLeftClick and onRightClick
	 * branch on it.
	 */
	private int currentTab;

	/**
	 * The buy-group screen shown last; onTabClick reopens it when the logged-in user taps the buy
	 * tab.
	 */
	private int lastBuyTabId = R.id.tab_own_choose;

	/**
	 * Set only when a buy or own-choose fragment is created; restored through onTabChanged when
	 * login for a buy-order list is cancelled.
	 */
	private int mainTabId;

	/**
	 * Selected own-choose title menu, 1 to 3, passed to setTitle; onCreate sets 1 when saved
	 * stocks exist, else 2.
	 */
	private int menuSelection = 2;

	/**
	 * Popup from the latest showMenuPopup call; the menu click listener dismisses it after a
	 * choice.
	 */
	private MenuPopupWindow menuPopup;

	/**
	 * Most recently created own-choose fragment; onControllerMenuClick forwards menu switches to
	 * it, so it must exist before those menus are used.
	 */
	private OwnChooseStockFragment ownChooseFragment;

	/**
	 * Saved-stock list, created in onCreate before the first screen is shown, because
	 * toggleOwnStock and the buy branch of onTabChanged read it.
	 */
	private OwnChooseStockStore ownStocks;

	static {
		tabItems = new ArrayList<CTabBar.tabItem>();
		tabItems.add(new CTabBar.tabItem(R.id.tab_buy, R.string.tab_buy_text, R.drawable.tab_buy));
		tabItems.add(new CTabBar.tabItem(R.id.tab_sell, R.string.tab_sell_text, R.drawable.tab_sell));
		tabItems.add(new CTabBar.tabItem(R.id.tab_settlement, R.string.tab_settlement_text, R.drawable.tab_settlement));
		tabItems.add(new CTabBar.tabItem(R.id.tab_dissent, R.string.tab_dissent_text, R.drawable.tab_dissent));

		buySpinnerItems = new ArrayList<SpinnerItem>();
		buySpinnerItems.add(new SpinnerItem(R.id.tab_own_choose, ResourceUtils.getString(R.string.spinner_own_choose_stock)));
		SpinnerItem item = new SpinnerItem(R.id.tab_buy, ResourceUtils.getString(R.string.spinner_stock_buy_s));
		item.setSelected(true);
		buySpinnerItems.add(item);
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_unresponse, ResourceUtils.getString(R.string.spinner_buy_unresponse)));
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_undeal, ResourceUtils.getString(R.string.spinner_buy_undeal)));
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_fail, ResourceUtils.getString(R.string.spinner_buy_fail)));

		sellSpinnerItems = new ArrayList<SpinnerItem>();
		item = new SpinnerItem(R.id.tab_sell, ResourceUtils.getString(R.string.spinner_stock_sell_s));
		item.setSelected(true);
		sellSpinnerItems.add(item);
		// The sell-undeal entry uses the same label string as the buy-undeal entry.
		sellSpinnerItems.add(new SpinnerItem(R.id.tab_sell_undeal, ResourceUtils.getString(R.string.spinner_buy_undeal)));

		dissentSpinnerItems = new ArrayList<SpinnerItem>();
		item = new SpinnerItem(R.id.tab_dissent, ResourceUtils.getString(R.string.spinner_dissent_s));
		item.setSelected(true);
		dissentSpinnerItems.add(item);
		dissentSpinnerItems.add(new SpinnerItem(R.id.tab_dissent_correction, ResourceUtils
				.getString(R.string.spinner_dissent_f)));
	}

	/**
	 * Dims the window to half opacity and shows the popup at the title bar's right image, offset
	 * 10dp and 68dp from the top-right corner. Full opacity returns on dismiss, however the popup
	 * closes.
	 */
	private void showMenuPopup() {
		setWindowAlpha(0.5f);
		menuPopup = new MenuPopupWindow(this, menuClickListener);
		menuPopup.showAtLocation(getTitleBar().getRightImage(), Gravity.TOP | Gravity.RIGHT,
				ResourceUtils.dpToPx(10), ResourceUtils.dpToPx(68));
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setWindowAlpha(1);
			}
		});
	}

	/**
	 * Maps the three popup items to the buy-order list screens; any other view id falls back to
	 * own-choose. When logged out, the popup closes at once and the screen changes only after
	 * login succeeds.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int target = R.id.tab_own_choose;
			switch (v.getId()) {
				case R.id.pop_menu_1:
					target = R.id.tab_buy_unresponse;
					break;
				case R.id.pop_menu_2:
					target = R.id.tab_buy_undeal;
					break;
				case R.id.pop_menu_3:
					target = R.id.tab_buy_fail;
					break;
			}

			// Final copy so the anonymous login callback can capture the chosen id.
			final int targetId = target;

			if (!App.isLogin()) {
				showLoginActivity(new BaseActivity.LoginCallback() {

					@Override
					public void onLoginCancel() {
					}

					@Override
					public void onLoginSuccess() {
						changeFragment(targetId, getIntent().getExtras());
					}
				});
				menuPopup.dismiss();
			}
			else {
				changeFragment(target, getIntent().getExtras());
				menuPopup.dismiss();
			}
		}
	};

	/**
	 * Adds or removes the current stock from the saved list and swaps the right icon to match.
	 * Does nothing when no current stock exists. A toast shows only when an add returns true.
	 */
	private void toggleOwnStock() {
		if (App.userPrefs.getStockInfo() == null) {
			return;
		}
		if (ownStocks.getStockCodes().contains(App.userPrefs.getStockInfo().stock_code)) {
			ownStocks.removeStock(App.userPrefs.getStockInfo());
			getTitleBar().setRightImage(R.drawable.own_choose_add);

			ToastHelper.getInstance()
					.makeToastFromRes(StockActivity.this, R.string.stock_delete_custom_success, Toast.LENGTH_LONG)
					.show();

		}
		else {
			if (ownStocks.addStock(App.userPrefs.getStockInfo())) {
				getTitleBar().setRightImage(R.drawable.own_choose_delete);
				ToastHelper
						.getInstance()
						.makeToastFromRes(StockActivity.this, R.string.stock_add_custom_success, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Sets the window alpha and adds FLAG_DIM_BEHIND; showMenuPopup passes 0.5 on show and 1 on
	 * dismiss.
	 */
	public void setWindowAlpha(float a) {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = a;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	@Override
	public void onFragmentChange(int fragmentId, Bundle args) {
		changeFragment(fragmentId, args);
	}

	/**
	 * Before building the fragment, sets the tab bar's no-change state from the login status: true
	 * when logged out. Every id is stored in currentTab, but only buy and own-choose update
	 * mainTabId.
	 */
	@Override
	public FragmentBase createFragmentById(int fragmentId) {
		FragmentBase fragment = null;
		AppLog.debug("cwx", "cwx createFragmentById");
		if (App.isLogin()) {
			getTabBar().setNoChangeTabState(false);
		}
		else {
			getTabBar().setNoChangeTabState(true);
		}
		switch (fragmentId) {
			case R.id.tab_buy:
				mainTabId = R.id.tab_buy;
				fragment = new StockBuyFragment(fragmentId);
				break;
			case R.id.tab_buy_unresponse:
				fragment = new BuyUnResponseFragment(fragmentId);
				break;
			case R.id.tab_buy_undeal:
				fragment = new BuyUndealFragment(fragmentId);
				break;
			case R.id.tab_buy_fail:
				fragment = new BuyFailFragment(fragmentId);
				break;
			case R.id.tab_sell:
				fragment = new SellFragment(fragmentId);
				break;
			case R.id.tab_settlement:
				fragment = new SettlementFragment(fragmentId);
				break;
			case R.id.tab_dissent:
				fragment = new DissentFragment(fragmentId);
				break;
			case R.id.tab_dissent_correction:
				fragment = new DissentCorrectionFragment(fragmentId);
				break;
			case R.id.tab_own_choose:
				mainTabId = R.id.tab_own_choose;
				fragment = new OwnChooseStockFragment(fragmentId);
				ownChooseFragment = (OwnChooseStockFragment) fragment;
				break;
			case R.id.tab_sell_undeal:
				fragment = new SellUndealFragment(fragmentId);
				break;
		}
		currentTab = fragmentId;
		fragment.setFragmentCallback(this);
		return fragment;
	}

	/**
	 * The right title image starts invisible; onTabChanged shows it only for own-choose and buy.
	 */
	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setLeftImage(R.drawable.btn_back);
		getTabBar().initTab(tabItems);
		getTitleBar().setRightVisibility(View.INVISIBLE);

	}

	/**
	 * With request code 1 and RESULT_OK, switches to the buy screen using the result's extras when
	 * it is not already current, then passes the result to the current fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (mCurrFragment != R.id.tab_buy) {
					changeFragment(R.id.tab_buy, data.getExtras());
				}
				getCurrFragment().onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Back uses the same routing as the title-bar back button.
	 */
	@Override
	public void onBackPressed() {
		onLeftClick(null);
	}

	/**
	 * Each title menu switches the own-choose fragment to tab 1, 2 or 3 and records the choice in
	 * menuSelection, so later setTitle calls restore it. Menu 3 needs login; when logged out the
	 * switch waits for login success, and a cancel leaves the selection unchanged.
	 */
	@Override
	public void onControllerMenuClick(View view) {
		switch (view.getId()) {
			case R.id.titleBar_controller_menu1:
				ownChooseFragment.switchTab(1);
				getTitleBar().selecteMenu1();
				menuSelection = 1;
				break;
			case R.id.titleBar_controller_menu2:
				ownChooseFragment.switchTab(2);
				getTitleBar().selecteMenu2();
				menuSelection = 2;
				break;
			case R.id.titleBar_controller_menu3:
				if (App.isLogin()) {
					ownChooseFragment.switchTab(3);
					getTitleBar().selecteMenu3();
					menuSelection = 3;
				}
				else {
					BaseActivity.LoginCallback callback = new BaseActivity.LoginCallback() {

						@Override
						public void onLoginCancel() {
						}

						@Override
						public void onLoginSuccess() {
							ownChooseFragment.switchTab(3);
							getTitleBar().selecteMenu3();
							menuSelection = 3;
						}
					};
					showLoginActivity(callback);

				}

				break;
		}
	}

	/**
	 * The which_fragment extra picks the first screen, defaulting to own-choose. It is written
	 * back so the intent always carries an id, and onTabChanged is called directly afterwards to
	 * set up the bars.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ownStocks = new OwnChooseStockStore(this);

		int target = getIntent().getIntExtra("which_fragment", R.id.tab_own_choose);

		if (ownStocks.getStockEntries().size() > 0) {
			menuSelection = 1;
		}
		else {
			menuSelection = 2;
		}

		getIntent().putExtra("which_fragment", target);
		changeFragment(target, getIntent().getExtras());
		onTabChanged(target);

	}

	/**
	 * On own-choose, back opens ProductHome and finishes this activity. On any other screen it
	 * switches to buy with the intent extras and then to own-choose with no arguments, in that
	 * order.
	 */
	@Override
	public void onLeftClick(View view) {
		switch (currentTab) {
			case R.id.tab_own_choose:
				startActivity(new Intent(this, ProductHome.class));
				finish();
				break;
			default:
				changeFragment(R.id.tab_buy, getIntent().getExtras());
				changeFragment(R.id.tab_own_choose, null);
				break;
		}
	}

	/**
	 * Replaces the stored intent, so later getIntent().getExtras() calls see the new extras; a
	 * missing which_fragment opens own-choose.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		changeFragment(getIntent().getIntExtra("which_fragment", R.id.tab_own_choose), getIntent().getExtras());
	}

	/**
	 * Own-choose opens the popup menu and buy toggles the saved state of the current stock; every
	 * other screen ignores the click, matching its hidden right icon.
	 */
	@Override
	public void onRightClick(View view) {
		switch (currentTab) {
			case R.id.tab_own_choose:
				showMenuPopup();
				break;
			case R.id.tab_buy:
				toggleOwnStock();
				break;
		}
	}

	/**
	 * Buy-order lists need login. A cancel restores the state for mainTabId, and a success reruns
	 * this method with the same id, which then passes the check.
	 */
	@Override
	public void onSpinnerSelect(int tabId) {
		if (!App.isLogin() && (tabId == R.id.tab_buy_unresponse || tabId == R.id.tab_buy_undeal || tabId == R.id.tab_buy_fail)) {
			showLoginActivity(new BaseActivity.LoginCallback() {
				@Override
				public void onLoginCancel() {
					onTabChanged(mainTabId);
				}

				@Override
				public void onLoginSuccess() {
					onSpinnerSelect(tabId);
				}
			});
		}
		else {
			changeFragment(tabId, getIntent().getExtras());
		}
	}

	/**
	 * Works in three passes: right-icon visibility, tab-bar visibility (hidden only for the three
	 * buy-order lists), then title, right image and highlighted tab for each screen. Every
	 * buy-group screen updates lastBuyTabId.
	 */
	@Override
	protected void onTabChanged(int tabId) {
		super.onTabChanged(tabId);
		currentTab = tabId;
		switch (tabId) {
			case R.id.tab_own_choose:
				getTitleBar().setRightVisibility(View.VISIBLE);
				break;
			case R.id.tab_buy:
				getTitleBar().setRightVisibility(View.VISIBLE);
				break;
			default:
				getTitleBar().setRightVisibility(View.INVISIBLE);
				break;
		}

		switch (tabId) {
			case R.id.tab_buy_unresponse:
			case R.id.tab_buy_undeal:
			case R.id.tab_buy_fail:
				getTabBar().setVisibility(View.GONE);
				break;
			default:
				getTabBar().setVisibility(View.VISIBLE);
				break;
		}

		switch (tabId) {
			case R.id.tab_own_choose:
				List<String> items = new ArrayList<String>();
				items.add(ResourceUtils.getString(R.string.own_choose_menu_selected));
				items.add(ResourceUtils.getString(R.string.own_choose_menu_hot));
				items.add(ResourceUtils.getString(R.string.own_choose_menu_history));
				getTitleBar().setTitle(items, menuSelection);

				getTitleBar().setRightImage(R.drawable.more_menu);
				getTabBar().overrideView(R.id.tab_buy);
				lastBuyTabId = R.id.tab_own_choose;
				break;

			case R.id.tab_buy:
				// With no stock info, the buy screen keeps its previous title and icon. The code
				// shown is stock_code_shsz when non-empty, otherwise stock_code.
				if (App.userPrefs.getStockInfo() != null) {
					if (ownStocks.getStockCodes().contains(App.userPrefs.getStockInfo().stock_code)) {
						getTitleBar().setRightImage(R.drawable.own_choose_delete);
					}
					else {
						getTitleBar().setRightImage(R.drawable.own_choose_add);
					}
					String code = "";
					if (ResourceUtils.isEmpty(App.userPrefs.getStockInfo().stock_code_shsz)) {
						code = App.userPrefs.getStockInfo().stock_code;
					}
					else {
						code = App.userPrefs.getStockInfo().stock_code_shsz;
					}

					getTitleBar().setTitleDouble(App.userPrefs.getStockInfo().stock_name, code);
				}
				getTabBar().overrideView(R.id.tab_buy);
				lastBuyTabId = R.id.tab_buy;
				break;

			case R.id.tab_buy_unresponse:
				getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_unresponse));
				getTabBar().overrideView(R.id.tab_buy);
				lastBuyTabId = R.id.tab_buy_unresponse;
				break;

			case R.id.tab_buy_undeal:
				getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_undeal));
				getTabBar().overrideView(R.id.tab_buy);
				lastBuyTabId = R.id.tab_buy_undeal;
				break;

			case R.id.tab_buy_fail:
				getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_fail));
				getTabBar().overrideView(R.id.tab_buy);
				lastBuyTabId = R.id.tab_buy_fail;
				break;

			case R.id.tab_sell_undeal:
				// Flags change on the shared static list before setTitle, so the spinner shows the
				// sell-undeal entry as selected.
				sellSpinnerItems.get(0).setSelected(false);
				sellSpinnerItems.get(1).setSelected(true);
				getTitleBar().setTitle(sellSpinnerItems);
				getTabBar().overrideView(R.id.tab_sell);
				break;

			case R.id.tab_sell:
				sellSpinnerItems.get(0).setSelected(true);
				sellSpinnerItems.get(1).setSelected(false);
				getTitleBar().setTitle(sellSpinnerItems);
				getTabBar().overrideView(R.id.tab_sell);
				break;

			case R.id.tab_settlement:
				getTitleBar().setTitle(ResourceUtils.getString(R.string.tab_settlement_text));
				getTabBar().overrideView(R.id.tab_settlement);
				break;
			case R.id.tab_dissent:
				dissentSpinnerItems.get(0).setSelected(true);
				dissentSpinnerItems.get(1).setSelected(false);
				getTitleBar().setTitle(dissentSpinnerItems);
				getTabBar().overrideView(R.id.tab_dissent);
				break;
			case R.id.tab_dissent_correction:
				dissentSpinnerItems.get(0).setSelected(false);
				dissentSpinnerItems.get(1).setSelected(true);
				getTitleBar().setTitle(dissentSpinnerItems);
				getTabBar().overrideView(R.id.tab_dissent);
				break;
		}
	}

	/**
	 * When logged out, sell, settlement and dissent open login and retry on success, while buy and
	 * other tabs do nothing. When logged in, buy goes to own-choose if stock info exists with an
	 * empty stock_name, otherwise to lastBuyTabId. For example, after buy-fail then sell, tapping
	 * buy reopens buy-fail. Other tabs go to the superclass.
	 */
	@Override
	public void onTabClick(int tabId) {
		if (!App.isLogin() && (tabId == R.id.tab_sell || tabId == R.id.tab_settlement || tabId == R.id.tab_dissent)) {
			showLoginActivity(new BaseActivity.LoginCallback() {

				@Override
				public void onLoginCancel() {
				}

				@Override
				public void onLoginSuccess() {
					onTabClick(tabId);
				}
			});
		}
		else if (App.isLogin()) {
			UserPrefs prefs = App.userPrefs;
			if (tabId == R.id.tab_buy) {
				if (App.userPrefs.getStockInfo() != null && ResourceUtils.isEmpty(App.userPrefs.getStockInfo().stock_name)) {
					changeFragment(R.id.tab_own_choose, null);
				}
				else {
					changeFragment(lastBuyTabId, null);
				}
			}
			else {
				super.onTabClick(tabId);
			}
		}
	}
}
