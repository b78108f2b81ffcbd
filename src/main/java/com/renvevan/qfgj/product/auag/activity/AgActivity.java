/*
 * Screen that hosts buy, sell, settlement and dissent fragments under a bottom tab bar and a title
 * bar whose text or spinner follows the shown fragment. A fragment id can come from the intent
 * extra "which_fragment", tab clicks, spinner choices, the buy tab's more-menu or a fragment
 * callback, and most paths end in the inherited changeFragment. currentTabId, written by
 * createFragmentById and onTabChanged, decides what the left and right title buttons do. The sell,
 * settlement and dissent tabs and the three buy sub-lists ask for login first, then repeat the
 * request once login succeeds.
 */
package com.renvevan.qfgj.product.auag.activity;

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
import com.renvevan.qfgj.product.auag.fragment.AuagBuyFailFragment;
import com.renvevan.qfgj.product.auag.fragment.AuagBuyFragment;
import com.renvevan.qfgj.product.auag.fragment.AuagBuyUnResponseFragment;
import com.renvevan.qfgj.product.auag.fragment.AuagBuyUndealFragment;
import com.renvevan.qfgj.product.auag.fragment.AuagSellFragment;
import com.renvevan.qfgj.product.auag.fragment.AuagSettlementFragment;
import com.renvevan.qfgj.product.comm.fragment.DissentCorrectionFragment;
import com.renvevan.qfgj.product.comm.fragment.DissentFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class AgActivity extends SuperActivity implements FragmentBase.FragmentCallback {
	/**
	 * Static lists are built once per class load and shared by every instance, so the selected
	 * flags that onTabChanged sets on spinner items carry over between activity instances.
	 */
	private static final List<CTabBar.tabItem> tabItems = new ArrayList<CTabBar.tabItem>();
	private static final List<SpinnerItem> buySpinnerItems = new ArrayList<SpinnerItem>();
	private static final List<SpinnerItem> sellSpinnerItems = new ArrayList<SpinnerItem>();
	private static final List<SpinnerItem> dissentSpinnerItems = new ArrayList<SpinnerItem>();

	static {
		tabItems.add(new CTabBar.tabItem(R.id.tab_buy, R.string.tab_buy_text, R.drawable.tab_buy));
		tabItems.add(new CTabBar.tabItem(R.id.tab_sell, R.string.tab_sell_text, R.drawable.tab_sell));
		tabItems.add(new CTabBar.tabItem(R.id.tab_settlement, R.string.tab_settlement_text, R.drawable.tab_settlement));
		tabItems.add(new CTabBar.tabItem(R.id.tab_dissent, R.string.tab_dissent_text, R.drawable.tab_dissent));

		// The first entry of each spinner list starts selected.
		SpinnerItem tmpSi = new SpinnerItem(R.id.tab_buy, ResourceUtils.getString(R.string.spinner_ag_buy_s));
		tmpSi.setSelected(true);
		buySpinnerItems.add(tmpSi);

		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_unresponse, ResourceUtils.getString(R.string.spinner_buy_unresponse)));
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_fail, ResourceUtils.getString(R.string.spinner_buy_fail)));

		tmpSi = new SpinnerItem(R.id.tab_sell, ResourceUtils.getString(R.string.spinner_ag_sell_s));
		tmpSi.setSelected(true);
		sellSpinnerItems.add(tmpSi);

		tmpSi = new SpinnerItem(R.id.tab_dissent, ResourceUtils.getString(R.string.spinner_dissent_s));
		tmpSi.setSelected(true);
		dissentSpinnerItems.add(tmpSi);
		// The dissent spinner has exactly two entries, which onTabChanged reads at indexes 0 and
		// 1.
		dissentSpinnerItems.add(new SpinnerItem(R.id.tab_dissent_correction, ResourceUtils.getString(R.string.spinner_dissent_f)));
	}

	/**
	 * Id of the fragment or tab shown last; onLeftClick and onRightClick branch on it.
	 */
	private int currentTabId;
	/**
	 * A new popup is created on each showMoreMenu call; the click listener dismisses it.
	 */
	private MenuPopupWindow moreMenu;

	@Override
	public void onFragmentChange(int id, Bundle params) {
		changeFragment(id, params);
	}

	@Override
	public FragmentBase createFragmentById(int id) {
		FragmentBase fragment = null;

		switch (id) {
			case R.id.tab_buy_unresponse:
				fragment = new AuagBuyUnResponseFragment(id);
				break;
			case R.id.tab_buy_undeal:
				fragment = new AuagBuyUndealFragment(id);
				break;
			case R.id.tab_buy_fail:
				fragment = new AuagBuyFailFragment(id);
				break;
			case R.id.tab_buy:
				fragment = new AuagBuyFragment(id);
				break;
			case R.id.tab_sell:
				fragment = new AuagSellFragment(id);
				break;
			case R.id.tab_settlement:
				fragment = new AuagSettlementFragment(id);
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

		currentTabId = id;
		fragment.setFragmentCallback(this);

		return fragment;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void initBar() {
		super.initBar();
		// Left title image is a back arrow; the tab bar gets the four static tab items.
		getTitleBar().setLeftImage(R.drawable.btn_back);
		getTabBar().initTab(tabItems);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no extra the buy tab is used, and the id is written back so that the extras passed
		// here and read later through getIntent().getExtras() always hold "which_fragment".
		int IdForFragment = getIntent().getIntExtra("which_fragment", R.id.tab_buy);
		getIntent().putExtra("which_fragment", IdForFragment);
		changeFragment(IdForFragment, getIntent().getExtras());
		// Sets the title and tab bar for the first fragment, since changeFragment alone is not
		// seen to do so here.
		onTabChanged(IdForFragment);
	}

	@Override
	public void onLeftClick(View v) {
		// From a buy sub-list, back returns to the buy list; from any other tab it opens
		// ProductHome and closes this screen.
		switch (currentTabId) {
			case R.id.tab_buy_unresponse:
			case R.id.tab_buy_undeal:
			case R.id.tab_buy_fail:
				changeFragment(R.id.tab_buy, getIntent().getExtras());
				break;
			default:
				startActivity(new Intent(this, ProductHome.class));
				finish();
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later handlers read getIntent(), so the new intent must replace the old one before its
		// extras are used. Unlike onCreate, this path neither writes "which_fragment" back nor
		// calls onTabChanged; it adds product_type "au" to the extras.
		setIntent(intent);
		int IdForFragment = getIntent().getIntExtra("which_fragment", R.id.tab_buy);
		getIntent().putExtra("product_type", "au");
		changeFragment(IdForFragment, getIntent().getExtras());
	}

	@Override
	public void onRightClick(View v) {
		// Only the buy tab acts on the right button, matching onTabChanged, which shows the right
		// image only there.
		switch (currentTabId) {
			case R.id.tab_buy:
				showMoreMenu();

				break;
		}
	}

	@Override
	public void onSpinnerSelect(final int viewId) {
		// Buy sub-lists need login; on success the method calls itself again with the same id so
		// the check reruns, and on cancel the header resets to the buy tab.
		if (!App.isLogin() && (viewId == R.id.tab_buy_unresponse || viewId == R.id.tab_buy_undeal || viewId == R.id.tab_buy_fail)) {
			showLoginActivity(new BaseActivity.LoginCallback() {
				@Override
				public void onLoginSuccess() {
					onSpinnerSelect(viewId);
				}

				@Override
				public void onLoginCancel() {
					onTabChanged(R.id.tab_buy);
				}
			});
		} else {
			changeFragment(viewId, getIntent().getExtras());
		}
	}

	@Override
	protected void onTabChanged(int tabId) {
		// Header rules: the right image is visible only on the buy tab, and the tab bar is hidden
		// for the three buy sub-lists, which are left by the back button instead.
		super.onTabChanged(tabId);
		currentTabId = tabId;

		if (tabId == R.id.tab_buy) {
			getTitleBar().getRightImage().setVisibility(View.VISIBLE);
		} else {
			getTitleBar().getRightImage().setVisibility(View.INVISIBLE);
		}

		if (tabId == R.id.tab_buy_unresponse || tabId == R.id.tab_buy_undeal || tabId == R.id.tab_buy_fail) {
			getTabBar().setVisibility(View.GONE);
		} else {
			getTabBar().setVisibility(View.VISIBLE);
		}

		switch (tabId) {
			case R.id.tab_buy:

				// The buy tab shows a two-line title and the more-menu icon that onRightClick
				// answers.
				getTitleBar().setTitleDouble(ResourceUtils.getString(R.string.ag_tab_buy_title), ResourceUtils.getString(R.string.ag_tab_buy_title_second));
				getTitleBar().setRightImage(R.drawable.more_menu);

				getTabBar().overrideView(R.id.tab_buy);
				break;

			case R.id.tab_sell:
				sellSpinnerItems.get(0).setSelected(true);
				getTitleBar().setTitle(sellSpinnerItems);
				getTabBar().overrideView(R.id.tab_sell);
				break;
			case R.id.tab_sell_undeal:
				sellSpinnerItems.get(0).setSelected(false);
				sellSpinnerItems.get(1).setSelected(true);
				getTitleBar().setTitle(sellSpinnerItems);
				getTabBar().overrideView(R.id.tab_sell);
				break;

			case R.id.tab_buy_unresponse:
				// The sub-lists show a plain title while the tab bar still targets tab_buy,
				// although the bar is hidden for them.
				getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_unresponse));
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

			case R.id.tab_settlement:
				getTitleBar().setTitle(ResourceUtils.getString(R.string.tab_settlement_text));
				break;
			case R.id.tab_dissent:
				// The two dissent entries are toggled so exactly one is selected before the
				// spinner is built from them.
				dissentSpinnerItems.get(0).setSelected(true);
				dissentSpinnerItems.get(1).setSelected(false);
				getTitleBar().setTitle(dissentSpinnerItems);
				break;
			case R.id.tab_dissent_correction:
				dissentSpinnerItems.get(0).setSelected(false);
				dissentSpinnerItems.get(1).setSelected(true);
				getTitleBar().setTitle(dissentSpinnerItems);
				break;
		}
	}

	@Override
	public void onTabClick(final int tabId) {
		// Buy needs no login; for the other three tabs the click repeats after login succeeds, and
		// cancel resets the header to buy.
		if (!App.isLogin() && (tabId == R.id.tab_sell || tabId == R.id.tab_settlement || tabId == R.id.tab_dissent)) {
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


	/**
	 * Maps pop_menu_1 to 3 onto the buy sub-list ids; any other view falls back to the buy tab.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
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
				final int viewId = which;
				showLoginActivity(new BaseActivity.LoginCallback() {
					@Override
					public void onLoginSuccess() {
						changeFragment(viewId, getIntent().getExtras());
					}

					@Override
					public void onLoginCancel() {

					}
				});
				// The menu closes at once, before login finishes; cancelling the login leaves the
				// current fragment unchanged.
				moreMenu.dismiss();
			} else {
				changeFragment(which, getIntent().getExtras());
				moreMenu.dismiss();
			}
		}
	};

	private void showMoreMenu() {
		// Dims the window to half opacity while the popup is open; the dismiss listener restores
		// full opacity.
		setBackgroundAlpha(0.5f);

		moreMenu = new MenuPopupWindow(this, menuClickListener);
		// pop_menu_2 is hidden, so only the unresponsive and failed sub-lists can be reached from
		// this menu.
		moreMenu.setItemVisible(R.id.pop_menu_2, View.GONE);
		// Anchored at the top right, offset 10dp horizontally and 68dp vertically, converted to
		// pixels.
		moreMenu.showAtLocation(getTitleBar().getRightImage(), Gravity.RIGHT | Gravity.TOP, ResourceUtils.dpToPx(10.0f), ResourceUtils.dpToPx(68.0f));
		moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1f); // 透明度
			}
		});
	}

	public void setBackgroundAlpha(float bgAlpha) {
		// Reads the window attributes, changes only alpha and applies them again; FLAG_DIM_BEHIND
		// is added on every call, including the restore to 1.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.alpha = bgAlpha;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
