/*
 * Chart menu for the five-level chart named in the class comment: initializeChart builds one
 * hidden HandicapChartOther with fixed font sizes and two colours, and targets the chart_container
 * found from the root view. overrideData builds the chart on first use, hands it the data and
 * redraws only while it is showing. No volume chart is created, so mVolumeView stays null and
 * showChart uses its single-view branch.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.product.ui.chart.HandicapChartOther;
import com.renvevan.qfgj.product.ui.chart.HandicapEntity;
import com.renvevan.qfgj.product.ui.chart.IChartData;

import unnamed.ResourceUtils;

/**
 * 五档图
 */
public class ChartMenuHandicap extends AbstractChartMenu<HandicapEntity> {

    public ChartMenuHandicap(Context context) {
        super(context);
    }

    public ChartMenuHandicap(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartMenuHandicap(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeChart() {
        View root = getRootView();
        ViewGroup container = (ViewGroup) root
                .findViewById(R.id.chart_container);
        HandicapChartOther chartHandicap = new HandicapChartOther(getContext());
        chartHandicap.setFiveFontSize(ResourceUtils
                .getDimension(R.dimen.font_size_xhdpi_15));
        chartHandicap.setDetailFontSize(ResourceUtils
                .getDimension(R.dimen.font_size_xhdpi_13));
        chartHandicap.setQuantizationSize(ResourceUtils
                .getDimension(R.dimen.font_size_xhdpi_13));
        chartHandicap.setQuantizationColor1(ResourceUtils
                .getColor(R.color.text_color_757575));
        chartHandicap.setQuantizationColor2(ResourceUtils
                .getColor(R.color.text_color_fc4653));

        // Stays hidden until showChart adds and shows it.
        chartHandicap.setVisibility(View.GONE);
        mChartView = chartHandicap;
        mRoot = container;
    }

    @Override
    public void overrideData(IChartData<HandicapEntity> data) {
        // Data may arrive before the first click, so the chart is built here on demand.
        if (mChartView == null) {
            initializeChart();
        }
        ((HandicapChartOther) mChartView).setHandicapData(data);
        if (this.isShowing()) {
            mChartView.postInvalidate();
        }
    }

    /**
     * No volume data is used for this chart.
     */
    @Override
    public void overrideVData(IChartData<HandicapEntity> data) {
    }
}
