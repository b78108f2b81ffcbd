/*
 * Builds the instruction screen: it inflates the update layout, finds its ViewPager, and fills it
 * with three LoadingOrderPage pages, each from its own layout resource. The view must be created
 * with a LoadingUPdateActivity as its context, because both constructors cast the context to that
 * type. A tap on any page ends the flow, and the page change listener takes no action.
 */
package com.renvevan.qfgj.instruction;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.R;

import unnamed.ViewPagerAdapter;

public class LoadingUPdateView extends RelativeLayout {

	private LoadingUPdateActivity activity;
	public View contentView;
	private DisplayMetrics displayMetrics;
	private ViewPager pager;

	public LoadingUPdateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This cast throws ClassCastException for any other context, including one used when the
		// view is inflated from XML outside that activity.
		activity = (LoadingUPdateActivity) context;
		// The layout is inflated without a parent, and addView then attaches it to this view, so
		// its root layout params come from this RelativeLayout.
		contentView = LinearLayout.inflate(context, R.layout.loading_update_activity, null);
		addView(contentView);
		initViews();
	}

	public LoadingUPdateView(Context context) {
		super(context);
		activity = (LoadingUPdateActivity) context;
		contentView = LinearLayout.inflate(context, R.layout.loading_update_activity, null);
		addView(contentView);
		initViews();
	}

	private void initViews() {
		View mainView = contentView;
		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		pager = (ViewPager) mainView.findViewById(R.id.pager);
		// Every page gets the activity, so a tap on any of the three runs the same exit logic;
		// order here is swipe order.
		View view[] = new View[] {
				new LoadingOrderPage(activity, R.layout.loading_pager_1),
				new LoadingOrderPage(activity, R.layout.loading_pager_2),
				new LoadingOrderPage(activity, R.layout.loading_pager_3) };
		ViewPagerAdapter adapter = new ViewPagerAdapter(view);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new PageChangeListener());
	}

	/**
	 * All three callbacks are empty, so page changes trigger no action.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}
	}

}
