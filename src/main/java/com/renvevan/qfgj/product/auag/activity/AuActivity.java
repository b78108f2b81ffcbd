/*
 * Android screen for the "au" product: a bottom tab bar (buy, sell, settlement, dissent) plus buy
 * sub-views (unresponse, undeal, fail) and a dissent-correction view, each shown as a fragment.
 * createFragmentById maps a view id to a fragment and registers this activity as its callback, so
 * fragments switch views through onFragmentChange. onTabChanged updates the title bar, right menu
 * image and tab bar for the chosen id, and currentFragmentId drives the back and menu buttons.
 * Several views need App.isLogin(); otherwise showLoginActivity runs, retrying on success or
 * falling back to the buy tab on cancel.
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

public class AuActivity extends SuperActivity implements FragmentBase.FragmentCallback{
	/**
	 * These lists are static, so every instance of this activity shares them, and selection flags
	 * changed in onTabChanged carry over between instances.
	 */
	private static final List<CTabBar.tabItem>tabItems;
	private static final List<SpinnerItem> buySpinnerItems;
	private static final List<SpinnerItem> sellSpinnerItems;
	private static final List<SpinnerItem> dissentSpinnerItems;
	/**
	 * Written by onTabChanged and by createFragmentById, and read by onLeftClick and onRightClick
	 * to choose the back action and whether the menu opens.
	 */
	private int currentFragmentId;//当前所在的fragment
	/**
	 * Replaced by a new popup on each showMenuPopup call and dismissed by menuItemClickListener.
	 */
	private MenuPopupWindow menuPopup;
	static {
		// Tabs are added in display order: buy, sell, settlement, dissent.
		tabItems = new ArrayList<CTabBar.tabItem>();
		tabItems.add(new CTabBar.tabItem(R.id.tab_buy, R.string.tab_buy_text,
				R.drawable.tab_buy));
		tabItems.add(new CTabBar.tabItem(R.id.tab_sell, R.string.tab_sell_text,
				R.drawable.tab_sell));
		tabItems.add(new CTabBar.tabItem(R.id.tab_settlement, R.string.tab_settlement_text,
				R.drawable.tab_settlement));
		tabItems.add(new CTabBar.tabItem(R.id.tab_dissent, R.string.tab_dissent_text,
				R.drawable.tab_dissent));
	}

	// "买入"、"观望"和"失败"tab切换操作栏
	static {
		buySpinnerItems = new ArrayList<SpinnerItem>();
		SpinnerItem spinnerItem = new SpinnerItem(R.id.tab_buy,
				ResourceUtils.getString(R.string.spinner_au_buy_s));
		spinnerItem.setSelected(true);// 默认选中第一项
		buySpinnerItems.add(spinnerItem);
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_unresponse, ResourceUtils
				.getString(R.string.spinner_buy_unresponse)));
		buySpinnerItems.add(new SpinnerItem(R.id.tab_buy_fail, ResourceUtils
				.getString(R.string.spinner_buy_fail)));
	}
	// "卖出"tab切换操作栏
	static {
		// Holds a single entry, so the size check in the tab_sell_undeal branch of onTabChanged
		// finds no second entry to select.
		sellSpinnerItems = new ArrayList<SpinnerItem>();
		SpinnerItem spinnerItem = new SpinnerItem(R.id.tab_sell,
				ResourceUtils.getString(R.string.spinner_au_sell_s));
		spinnerItem.setSelected(true);// 默认选中第一项
		sellSpinnerItems.add(spinnerItem);
	}
	// "查询异议"和"修改异议"tab切换操作栏
	static {
		// Two entries; onTabChanged flips indices 0 and 1 so that the tab_dissent or
		// tab_dissent_correction entry is the selected one.
		dissentSpinnerItems = new ArrayList<SpinnerItem>();
		SpinnerItem spinnerItem = new SpinnerItem(R.id.tab_dissent,
				ResourceUtils.getString(R.string.spinner_dissent_s));
		spinnerItem.setSelected(true);// 默认选中第一项
		dissentSpinnerItems.add(spinnerItem);
		dissentSpinnerItems.add(new SpinnerItem(R.id.tab_dissent_correction, ResourceUtils.getString(R.string.spinner_dissent_f)));
	}
	
	@Override
	protected void initBar() {
		// The base bar setup runs first; this activity then sets the back image and fills the tab
		// bar from tabItems.
		super.initBar();
		// 设置TitleBar的样式
		getTitleBar().setLeftImage(R.drawable.btn_back);//设置左边按钮
		// 设置TabBar的样式
		getTabBar().initTab(tabItems);

	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no "which_fragment" extra the buy view is used, and the id is written back so later
		// getExtras() calls carry it; e.g. a bare intent ends with which_fragment = R.id.tab_buy.
		int id = getIntent().getIntExtra("which_fragment", R.id.tab_buy);
		getIntent().putExtra("which_fragment", id);
		changeFragment(id, getIntent().getExtras());//切换
		// Sets the title, right image and tab bar for the starting id.
		onTabChanged(id);
	}

	// 框架基础的点击事件监听
	@Override
	public void onLeftClick(View view) {
		// From a buy sub-view, back returns to the buy view inside this activity; from any other
		// view it opens ProductHome and closes this activity.
		switch (currentFragmentId) {
		case R.id.tab_buy_unresponse:
		case R.id.tab_buy_undeal:
		case R.id.tab_buy_fail:
			// 转向"买入"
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
		// Replacing the stored intent makes every later getIntent().getExtras() call in this class
		// read the new extras.
		setIntent(intent);

		int id = getIntent().getIntExtra("which_fragment", R.id.tab_buy);
		// Tags the extras with product type "au" before they reach the new fragment.
		getIntent().putExtra("product_type", "au");
		changeFragment(id, getIntent().getExtras());
	}
	
	@Override
	public void onRightClick(View view) {
		// Only the buy view opens the menu, matching onTabChanged, which shows the right image
		// only for R.id.tab_buy.
		switch (currentFragmentId) {
		case R.id.tab_buy:
			// 显示更多菜单
			showMenuPopup();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onSpinnerSelect(final int fragmentId) {
		// Only the three buy sub-views need a login here; any other id goes straight to
		// changeFragment. After a login the same id is retried, and the check now passes; after a
		// cancel the bars are reset to the buy tab.
		if (!App.isLogin()) {
			if (fragmentId == R.id.tab_buy_unresponse
					|| fragmentId == R.id.tab_buy_undeal
					|| fragmentId == R.id.tab_buy_fail) {
				showLoginActivity(new BaseActivity.LoginCallback() {

					@Override
					public void onLoginSuccess() {
						onSpinnerSelect(fragmentId);
					}

					@Override
					public void onLoginCancel() {
						onTabChanged(R.id.tab_buy);
					}
				});
				return;
			}
		}
		changeFragment(fragmentId, getIntent().getExtras());

	}
	
	
	@Override
	protected void onTabChanged(int id) {
		super.onTabChanged(id);
		// Recorded first so the back and menu handlers see the new view.
		this.currentFragmentId = id;
		// TAB切换，设置Title。
		if(id == R.id.tab_buy){
			getTitleBar().getRightImage().setVisibility(View.VISIBLE);
		}else{
			getTitleBar().getRightImage().setVisibility(View.INVISIBLE);	
		}
		// The tab bar is hidden on buy sub-views; the back button is then the way out, and
		// onLeftClick sends it to the buy view.
		if (id == R.id.tab_buy_unresponse || id == R.id.tab_buy_undeal
				|| id == R.id.tab_buy_fail) {
			// 隐藏TabBar
			getTabBar().setVisibility(View.GONE);
		} else {
			// 显示TabBar
			getTabBar().setVisibility(View.VISIBLE);
		}

		switch (id) {
		case R.id.tab_buy_unresponse:
			// Title切换成"观望"
			getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_unresponse));
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_buy_undeal:
			// Title切换成"委托"
			getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_undeal));
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_sell_undeal:
			// Title切换成"卖出中"
			// sellSpinnerItems may hold a single entry, so the selection moves to index 1 only
			// when that entry exists.
			if (sellSpinnerItems.size() > 1) {
				sellSpinnerItems.get(0).setSelected(false);
				sellSpinnerItems.get(1).setSelected(true);
			}
			getTitleBar().setTitle(sellSpinnerItems);
			getTabBar().overrideView(R.id.tab_sell);
			break;
		case R.id.tab_buy_fail:
			// Title切换成"买入失败"
			getTitleBar().setTitle(ResourceUtils.getString(R.string.spinner_buy_fail));
			getTabBar().overrideView(R.id.tab_buy);
			break;
		
		case R.id.tab_buy:
			// Title切换成"买入"
			getTitleBar().setTitleDouble(ResourceUtils.getString(
					R.string.au_tab_buy_title),
					ResourceUtils.getString(R.string.au_tab_buy_title_second));
			getTitleBar().setRightImage(R.drawable.more_menu);
			getTabBar().overrideView(R.id.tab_buy);
			break;
		case R.id.tab_sell:
			// Title切换成"卖出"
			sellSpinnerItems.get(0).setSelected(true);
			getTitleBar().setTitle(sellSpinnerItems);
			getTabBar().overrideView(R.id.tab_sell);
			break;
		
		case R.id.tab_settlement:
			// Title切换成"清算"
			getTitleBar().setTitle(ResourceUtils.getString(R.string.tab_settlement_text));
			break;

		case R.id.tab_dissent:
			// Title切换成"异议"
			dissentSpinnerItems.get(0).setSelected(true);
			dissentSpinnerItems.get(1).setSelected(false);
			getTitleBar().setTitle(dissentSpinnerItems);
			break;
		case R.id.tab_dissent_correction:
			// Title切换成"修改异议"
			dissentSpinnerItems.get(0).setSelected(false);
			dissentSpinnerItems.get(1).setSelected(true);
			getTitleBar().setTitle(dissentSpinnerItems);
			break;
		default:
			break;
		}
	}
	
	
	
	
	/**  显示更多菜单  */
	private void showMenuPopup() {
		// The window is dimmed to half opacity while the menu is open; the dismiss listener set
		// below restores full opacity.
		setWindowAlpha(0.5f);
		menuPopup = new MenuPopupWindow(this , menuItemClickListener);
		//隐藏第二个菜单项
		menuPopup.setItemVisible(R.id.pop_menu_2, View.GONE);
		// Anchored to the title bar's right image, offset 10dp and 68dp from the top-right corner.
		menuPopup.showAtLocation(getTitleBar().getRightImage(), Gravity.TOP | Gravity.RIGHT, ResourceUtils.dpToPx(10.0F), ResourceUtils.dpToPx(68.0F));
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setWindowAlpha(1.0f);
			}
		});

	}
	
	private View.OnClickListener menuItemClickListener = new View.OnClickListener() {// 菜单项点击
		@Override
		public void onClick(View v) {
			// An unmatched view id falls back to the buy view.
			int tabId = R.id.tab_buy;
			switch (v.getId()) {
			case R.id.pop_menu_1:// 观望
				tabId = R.id.tab_buy_unresponse;
				break;
			case R.id.pop_menu_2:// 委托
				tabId = R.id.tab_buy_undeal;
				break;
			case R.id.pop_menu_3:// 失败
				tabId = R.id.tab_buy_fail;
				break;
			default:
				break;
			}
			
			if(!App.isLogin()){
				// A final copy is needed because tabId is reassigned above, and the anonymous
				// callback can capture only an effectively final local.
				final int capturedId = tabId;
				showLoginActivity(new BaseActivity.LoginCallback() {
					@Override
					public void onLoginSuccess() {
						changeFragment(capturedId, getIntent().getExtras());
					}

					@Override
					public void onLoginCancel() {
					}
				});
				// The menu is dismissed whether or not a login is required; a cancelled login
				// leaves the current view unchanged.
				menuPopup.dismiss();// 取消菜单
				return;
			}else{
				changeFragment(tabId, getIntent().getExtras());
			menuPopup.dismiss();// 取消菜单
			}
		}
	};
	
	
	public void setWindowAlpha(float alpha) {
		// Alpha and FLAG_DIM_BEHIND are both applied on every call, including the restore to 1.0f.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.alpha = alpha;
		this.getWindow().setAttributes(lp);
		this.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}

	
	
	/** 切换到指定id的fragment */
	@Override
	public void onFragmentChange(int id, Bundle bundle) {
		// Fragments registered in createFragmentById call this through FragmentCallback to switch
		// views.
		changeFragment(id, bundle);
	}

	@Override
	public FragmentBase createFragmentById(int id) {
		// The id must be one of the eight listed cases: any other leaves fragment null, and the
		// setFragmentCallback call below then throws NullPointerException.
		FragmentBase fragment = null;
		// 根据id找到相应的fragment
		switch (id) {
		case R.id.tab_buy_unresponse:// 观望
			fragment = new AuagBuyUnResponseFragment(id);
			break;
		case R.id.tab_buy_undeal:// 委托
			fragment = new AuagBuyUndealFragment(id);
			break;
		case R.id.tab_buy_fail:// 买入失败
			fragment = new AuagBuyFailFragment(id);
			break;

	
		case R.id.tab_buy:// 买入
			fragment = new AuagBuyFragment(id);
			break;
		case R.id.tab_sell:// 卖出
			fragment = new AuagSellFragment(id);
			break;
		
		case R.id.tab_settlement:// 查询清算
			fragment = new AuagSettlementFragment(id);
			break;
		
		case R.id.tab_dissent:// 查询异议
			fragment = new DissentFragment(id);
			break;
		case R.id.tab_dissent_correction:// 修改异议
			fragment = new DissentCorrectionFragment(id);
			break;
		default:
			break;
		}
		// Also updated here, so currentFragmentId follows the last created fragment even when
		// onTabChanged did not run for that id.
		currentFragmentId = id;
		fragment.setFragmentCallback(this);
		return fragment;
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onTabClick(final int id) {
		// Sell, settlement and dissent need a login; the buy tab does not. After a login the click
		// is replayed; after a cancel the bars return to the buy tab.
		if (!App.isLogin()) {
			// 未登录
			if (id == R.id.tab_sell || id == R.id.tab_settlement || id == R.id.tab_dissent) {
				showLoginActivity(new BaseActivity.LoginCallback() {
					@Override
					public void onLoginSuccess() {
						onTabClick(id);// 再次执行代码
					}

					@Override
					public void onLoginCancel() {
						onTabChanged(R.id.tab_buy);

					}
				});
				return;
			}
		}
		// Logged-in clicks, and clicks on the buy tab, go to the base class handling.
		super.onTabClick(id);
	}
	
	
};
