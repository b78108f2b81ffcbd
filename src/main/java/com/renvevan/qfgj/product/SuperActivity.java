package com.renvevan.qfgj.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CTabBar;
import com.renvevan.qfgj.customview.CTitleBar;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;

import unnamed.NetworkRequest;

/**
 * Base for the product screens: a title bar, a content area and a tab bar (hidden until tabs are
 * set). The subclass layout goes into the content area, and so do the fragments shown with
 * changeFragment, one at a time.
 */
public class SuperActivity extends BaseActivity implements CTitleBar.Listener, CTabBar.Listener,
		FragmentBase.FragmentCallback, NetworkRequest.Callback {

	/** Id of the fragment shown last by changeFragment. */
	protected int mCurrFragment;

	private final SparseArray<FragmentBase> mFragments = new SparseArray<FragmentBase>();

	private CTitleBar mTitleBar;

	private CTabBar mTabBar;

	private ViewGroup mContent;

	/**
	 * Shows the fragment for this id, creating it with createFragmentById the first time, and hides
	 * the others. The args become the fragment's arguments (an empty Bundle when null), or are
	 * merged into them when the fragment already exists.
	 */
	public void changeFragment(int id, Bundle args) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FragmentBase fragment = mFragments.get(id);
		if (fragment == null) {
			// A subclass that calls changeFragment must override createFragmentById and return a
			// fragment for every id it uses.
			fragment = createFragmentById(id);
			fragment.setArguments(args == null ? new Bundle() : args);
			// Cached, so later calls show this instance instead of creating another one.
			mFragments.put(id, fragment);
			// Added into super_content, the same container that setContentView inflates subclass
			// layouts into.
			ft.add(R.id.super_content, fragment);
		} else {
			if (args != null) {
				// The arguments were set when the fragment was created. Keys missing from args
				// keep their old values.
				fragment.getArguments().putAll(args);
			}
			ft.show(fragment);
		}
		// Hides every other cached fragment, so only one is shown.
		for (int i = 0; i < mFragments.size(); i++) {
			if (mFragments.valueAt(i) != fragment) {
				ft.hide(mFragments.valueAt(i));
			}
		}
		// commit only schedules the transaction, so mCurrFragment and the tab are updated before
		// the fragment actually shows.
		ft.commit();
		mCurrFragment = id;
		onTabChanged(id);
	}

	/**
	 * Hook for fragment hosts: a new fragment for this id. There is none here.
	 */
	public FragmentBase createFragmentById(int id) {
		return null;
	}

	public FragmentBase getCurrFragment() {
		// Before the first changeFragment, mCurrFragment is 0. This returns null unless id 0 was
		// already cached.
		return mFragments.get(mCurrFragment);
	}

	public CTabBar getTabBar() {
		return mTabBar;
	}

	public CTitleBar getTitleBar() {
		return mTitleBar;
	}

	public void hideLoadingWait() {
		hideWaitDialogV();
	}

	/**
	 * Called during onCreate, after the bars exist. Subclasses set up their bars here.
	 */
	protected void initBar() {
		// Subclasses that override initBar should call this version so the bar listeners stay set.
		getTitleBar().setListener(this);
		getTabBar().setListener(this);
	}

	@Override
	public void onControllerMenuClick(View view) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The base version is called because the override below inflates into mContent, which is
		// not set yet.
		super.setContentView(R.layout.super_activity);
		mTitleBar = (CTitleBar) findViewById(R.id.super_title_bar);
		mTabBar = (CTabBar) findViewById(R.id.super_tab_bar);
		mContent = (ViewGroup) findViewById(R.id.super_content);
		// Runs after the bars are found, so getTitleBar and getTabBar return them here.
		initBar();
	}

	@Override
	public void onFragmentChange(int id, Bundle data) {
		changeFragment(id, data);
	}

	@Override
	public void onLeftClick(View view) {

	}

	@Override
	public void onRightClick(View view) {

	}

	@Override
	public void onSpinnerSelect(int pos) {

	}

	/**
	 * Every tab switch reuses the original intent extras.
	 */
	@Override
	public void onTabClick(int tabId) {
		// Extras may be null; changeFragment then gives a new fragment an empty Bundle.
		changeFragment(tabId, getIntent().getExtras());
	}

	/**
	 * Highlights the tab for this id, when the tab bar is shown.
	 */
	protected void onTabChanged(int tabId) {
		if (getTabBar().getVisibility() == View.VISIBLE) {
			getTabBar().overrideView(tabId);
		}
	}

	/**
	 * Puts the layout into the content area, under the title bar.
	 */
	@Override
	public void setContentView(int layoutResID) {
		// Passing mContent as the root attaches the inflated layout to the content area.
		getLayoutInflater().inflate(layoutResID, mContent);
	}

	/**
	 * Shows the feature guide, the same one the About screen opens.
	 */
	public void showAppGuide() {
		Intent intent = new Intent(this, LoadingUPdateActivity.class);
		// "isNeedBack" is set to true for the guide screen.
		intent.putExtra("isNeedBack", true);
		startActivity(intent);
	}

	public void showLoadingWait() {
		// The wait dialog is shown with an empty message.
		showWaitDialogV("");
	}
}
