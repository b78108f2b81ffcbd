/*
 * A selectable button that, when clicked, builds the minute chart on first use and adds it to
 * mRoot, stacking a volume chart below it when one exists and the app enables it. It removes both
 * again when onOtherShowed is called. Subclasses implement initializeChart to assign mChartView,
 * mVolumeView and mRoot; showChart calls it only while mChartView is null. mShowing records
 * whether the chart is currently added.
 */
package com.renvevan.qfgj.product.ui.chart.minute;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.product.ui.SelectView;
import com.renvevan.qfgj.product.ui.chart.IChartData;

import unnamed.ResourceUtils;

/**
 * 
 * 分时图扩展按钮
 *
 * @param <T> 数据实体类型
 */
public abstract class AbstractMinuteChartMenu<T>
		extends SelectView implements SelectView.onSelectButtonClick {
	@SuppressWarnings("unused")
	private static final String Tag = "ChartMenu";

	protected Animation mFadeIn, mFadeOut;
	/**
	 * Assigned by the subclass in initializeChart. showChart and dismissChart use mRoot without a
	 * null check whenever mChartView is set, so a subclass that sets mChartView must also set
	 * mRoot.
	 */
	protected View mChartView, mVolumeView;
	protected ViewGroup mRoot;
	/**
	 * Set by showChart once the chart is added and cleared by dismissChart; isShowing reports it.
	 */
	private boolean mShowing = false;
	private Context mContext;

	/**
	 * 
	 * 初始化控件
	 */
	private void init() {
		setClickable(true);
		// Registers this view as its own select-button listener, which routes clicks to
		// onButtonClick.
		setSelectButtonClickListener(this);
	}

	/**
	 * 
	 *  关闭图表
	 * 
	 * @return - 成功返回true,否则返回false
	 */
	public boolean dismissChart() {
		boolean dismiss = false;
		// Acts only on a visible chart, and removes the volume view only if it is visible too.
		if (mChartView != null && mChartView.getVisibility() == View.VISIBLE) {
			mShowing = false;

			mChartView.setVisibility(View.GONE);
			mRoot.removeView(mChartView);
			if (mVolumeView != null && mVolumeView.getVisibility()==View.VISIBLE) {
				mVolumeView.setVisibility(View.GONE);
				mRoot.removeView(mVolumeView);
			}
			
			dismiss = true;

		}

		return dismiss;
	}

	protected abstract void initializeChart();

	public boolean isShowing() {
		return mShowing;
	}

	@Override
	public void onButtonClick(View v) {
		// Skips the call while the chart is visible, since adding a view that already has a parent
		// makes addView throw.
		if (mChartView == null || mChartView.getVisibility() != View.VISIBLE) {
			showChart();
		}
	}

	@Override
	public void onOtherShowed() {
		super.onOtherShowed();

		dismissChart();
	}

	public abstract void overrideData(IChartData<T> data);
	public abstract void overrideVData(IChartData<T> data);
	public void showChart() {
		if (mChartView == null) {
			initializeChart();
		}

		// If initializeChart left mChartView null, nothing is added and mShowing stays false.
		if (mChartView != null) {
			
			if (mVolumeView != null && App.getInstance().volumeChartEnabled) {
				// 指定分时主图的高度，量图占满剩余空间
				mRoot.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(200.0F)));
				mChartView.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT
						);
				mRoot.addView(mVolumeView, lp);
				mVolumeView.setVisibility(View.VISIBLE);
			} else  {
				//伸缩成满屏
				mRoot.addView(mChartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mChartView.setVisibility(View.VISIBLE);
			}

			mShowing = true;
		}

	}

	public AbstractMinuteChartMenu(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
		mContext = context;
	}

	public AbstractMinuteChartMenu(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
		mContext = context;
	}

	public AbstractMinuteChartMenu(Context context) {
		super(context);

		init();
		mContext = context;
	}

}
