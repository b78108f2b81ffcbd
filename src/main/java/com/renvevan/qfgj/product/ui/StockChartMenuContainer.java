/*
 * Hosts three chart menus (minute, handicap and K) and makes itself their shared identifier, so
 * selecting one deselects the other two through a single ViewManager. After inflation it finds the
 * menus by id and registers them, and when attached it clicks the default menu. The override
 * methods pass new chart data to the matching menu. The menus are set only in onFinishInflate
 * outside edit mode, so the getter and the override methods depend on that step.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.HandicapEntity;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.IStickEntity;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.MinuteChart;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import java.util.List;

public class StockChartMenuContainer extends LinearLayout implements
		IIdentifier {

	private Context mContext;
	private ChartMenuMinute mMenuMinute;
	private ChartMenuHandicap mMenuHandicap;
	private ChartMenuK mMenuK;
	/**
	 * Id of the menu selected on attach. setDefaultChart changes it, so it must be called before
	 * attaching to take effect.
	 */
	private int mDefaultId = R.id.menu_chart_minute;

	public StockChartMenuContainer(Context context) {
		super(context);
		this.mContext = context;
	}

	public StockChartMenuContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MinuteChart getMinuteChart() {
		return mMenuMinute.getmView();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on each attach, so re-attaching resets the selection to the default menu.
		SelectView view = (SelectView) findViewById(mDefaultId);
		view.clickImmediate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ViewManager.removeInstance(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			mMenuMinute = (ChartMenuMinute) findViewById(R.id.menu_chart_minute);
			mMenuMinute.setIdentifier(this);
			mMenuHandicap = (ChartMenuHandicap) findViewById(R.id.menu_chart_handicap);
			mMenuHandicap.setIdentifier(this);
			mMenuK = (ChartMenuK) findViewById(R.id.menu_chart_k);
			mMenuK.setIdentifier(this);
		}
	}

	public void overrideHandicapData(IChartData<HandicapEntity> data) {
		mMenuHandicap.overrideData(data);
	}

	public void overrideKData(IChartData<IStickEntity> data,
			List<LineEntity<DateValueEntity>> lines) {
		mMenuK.setLinesData(lines);
		mMenuK.overrideData(data);
	}

	public void overrideMinuteData(IChartData<MinuteEntity> data) {
		mMenuMinute.overrideData(data);
	}

	public void overrideVData(IChartData<MinuteEntity> data) {
		mMenuMinute.overrideVData(data);
	}

	/**
	 * Stick-entity volume data goes to the K menu together with its lines, while the minute
	 * overload above goes to the minute menu.
	 */
	public void overrideVData(IChartData<IStickEntity> data,
			List<LineEntity<DateValueEntity>> lines) {
		mMenuK.setLinesVData(lines);
		mMenuK.overrideVData(data);
	}

	public void setDefaultChart(int id) {
		this.mDefaultId = id;
	}

}
