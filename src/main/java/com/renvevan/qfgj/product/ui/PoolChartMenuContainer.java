/*
 * Hosts a minute-chart menu and a K-line menu, finds both by id after inflation and gives each
 * this container as its identifier. On attach it clicks the default menu through clickImmediate,
 * and on detach it removes itself from ViewManager. The override methods pass chart data on: K and
 * volume data go to mMenuK after their lines, and minute data goes to mMenuMinute after the time
 * bucket, so setCurrentTimeBucket must be called before overrideMinuteData to take effect.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.IStickEntity;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.MinuteChart;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import java.util.List;

import unnamed.AppLog;

public class PoolChartMenuContainer extends LinearLayout implements IIdentifier {

    private Context mContext;
    /**
     * Time bucket handed to the minute menu on each overrideMinuteData.
     */
    private int mCurrentTimeType = 0;
    /**
     * Menu clicked on attach; setDefaultChart only changes it if called before the view is
     * attached.
     */
    private int mDefaultId = R.id.menu_chart_minute;
    private ChartMenuK mMenuK;
    private ChartMenuMinute mMenuMinute;

    public PoolChartMenuContainer(Context context) {
        super(context);
        mContext = context;
    }

    public PoolChartMenuContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MinuteChart getMinuteChart() {
        return mMenuMinute.getmView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ((SelectView) findViewById(mDefaultId)).clickImmediate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ViewManager.removeInstance(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the menus are not looked up and stay null, so the getter and data
        // methods rely on a real inflation.
        if (!isInEditMode()) {
            mMenuMinute = (ChartMenuMinute) findViewById(R.id.menu_chart_minute);
            mMenuMinute.setIdentifier(this);

            mMenuK = (ChartMenuK) findViewById(R.id.menu_chart_k);
            mMenuK.setIdentifier(this);

        }

    }

    public void overrideKData(IChartData<IStickEntity> data,
            List<LineEntity<DateValueEntity>> lines) {
        // Lines are set before the data, and overrideVData keeps the same order.
        mMenuK.setLinesData(lines);
        mMenuK.overrideData(data);
    }

    /**
     * @param entity
     *            分时数据
     */
    public void overrideMinuteData(IChartData<MinuteEntity> entity) {
        mMenuMinute.setTimeBucket(mCurrentTimeType);
        AppLog.debug("chartlog", "chartlog PoolChartMenuContainer mCurrentTimeType = " + mCurrentTimeType);
        mMenuMinute.overrideData(entity);
    }

    public void overrideVData(IChartData<IStickEntity> data,
            List<LineEntity<DateValueEntity>> lines) {
        mMenuK.setLinesVData(lines);
        mMenuK.overrideVData(data);
    }

    /**
     * @param entity
     *            分时数据
     */
    public void overrideVdata(IChartData<MinuteEntity> entity) {
        mMenuMinute.overrideVData(entity);
    }

    public void setCurrentTimeBucket(int time) {
        mCurrentTimeType = time;
    }

    public void setDefaultChart(int id) {
        mDefaultId = id;
    }
}
