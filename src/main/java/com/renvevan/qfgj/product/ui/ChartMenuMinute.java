/*
 * Intraday minute chart menu with a line chart and volume sticks, whose axis length and bottom
 * time labels depend on the product type from App. initializeChart builds both charts hidden and
 * targets chart_container, but skips all of it in edit mode. overrideData recomputes the stick
 * count and labels on every call, taking them for au and ag from the time bucket chosen by
 * setTimeBucket. It applies them to both charts and then sets the data, while overrideVData only
 * forwards volume data.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.MinuteChart;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;
import com.renvevan.qfgj.product.ui.chart.minute.AbstractMinuteChartMenu;
import com.renvevan.qfgj.product.ui.chart.minute.MAMinuteVolumeStickChart;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class ChartMenuMinute extends AbstractMinuteChartMenu<MinuteEntity> {
    /**刻度*/
    private int mMaxDisplay = 241;

    /**
     * The same object as mChartView once built, kept with its concrete type.
     */
    private MinuteChart mView = null;
    /**所在的阶段：  0: 21-2:30 1:9-10:15 2: 10:30-11:30 3: 13:30-15:00*/
    private int mCurrentTimeType = 0;
    
    public ChartMenuMinute(Context context) {
        super(context);
    }

    public ChartMenuMinute(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartMenuMinute(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return the mView
     */
    public MinuteChart getmView() {
        return mView;
    }

    @Override
    protected void initializeChart() {
        // In the layout editor nothing is built and mChartView stays null.
        if (!isInEditMode()) {
            int size;
            MinuteChart tindexView;
            MAMinuteVolumeStickChart volumeStickChart;
            String minute_code;
            minute_code = App.getProductType();
            List<String> longitudeBottomTitle = new ArrayList<String>();
            View root = getRootView();
            ViewGroup container = (ViewGroup) root
                    .findViewById(R.id.chart_container);
            mView = new MinuteChart(getContext());
            mView.setFillColor(ResourceUtils
                    .getColor(R.color.minute_chart_fill_color));
            mView.setDisplayLongitude(false);
            mView.setLongitudeFontColor(ResourceUtils
                    .getColor(R.color.text_color_7f7f7f));
            mView.setLongitudeFontSize(ResourceUtils
                    .dpToPx(8f));
            // Default stick count and labels, used for any product type other than spif, au and
            // ag.
            size = 241;
            String fromName = "9:30";
            String endName = "11:30";
            String endDes = "15:00";

            if ("spif".equals(minute_code)) {
                mView.setAxisXBottomTitleQuadrantHeight(ResourceUtils
                        .dpToPx(30));
                size = 271;
                fromName = "9:15";
                endName = "11:30";
                endDes = "15:15";
            } else if ("au".equals(minute_code) || "ag".equals(minute_code)) {
                mView.setAxisXBottomTitleQuadrantHeight(ResourceUtils
                        .dpToPx(30));
                size = 331;
                fromName = "21:00";
                endName = "23:45";
                endDes = "02:30";
            }
            mView.setMaxDisplayNumber(size);
            longitudeBottomTitle.add(fromName);
            longitudeBottomTitle.add(endName);
            longitudeBottomTitle.add(endDes);
            // The same title list is given to the volume chart below, so both axes start with the
            // same labels.
            mView.setLongitudeBottomTitles(longitudeBottomTitle);
            mView.setVisibility(View.GONE);
            tindexView = mView;

            volumeStickChart = new MAMinuteVolumeStickChart(getContext());
            // Using the same stick count as the line chart keeps the volume sticks under the
            // matching minutes.
            volumeStickChart.setMaxDisplayNumber(size);

            volumeStickChart.setLatitudeNum(1);
            volumeStickChart.setLongitudeNum(3);
            volumeStickChart
                    .setAxisXBottomTitleQuadrantHeight(ResourceUtils
                            .dpToPx(15));
            volumeStickChart.setLongitudeFontColor(ResourceUtils
                    .getColor(R.color.text_color_7f7f7f));
            volumeStickChart.setLongitudeFontSize(ResourceUtils
                    .dpToPx(8));
            volumeStickChart.setPositiveStickFillColor(ResourceUtils
                    .getColor(R.color.text_color_fc4653));
            volumeStickChart.setNegativeStickFillColor(ResourceUtils
                    .getColor(R.color.text_color_1bc07d));
            volumeStickChart.setStickSpacing(ResourceUtils
                    .dpToPx(.5f));
            volumeStickChart.setLongitudeBottomTitles(longitudeBottomTitle);
            volumeStickChart.setVisibility(View.GONE);
            mChartView = tindexView;
            mVolumeView = volumeStickChart;
            mRoot = container;
        }
    }

    @Override
    public void overrideData(IChartData<MinuteEntity> data) {
        // These defaults mirror initializeChart and apply to products other than spif, au and ag.
        int size = 241;
        String fromName = "9:30";
        String endDes = "15:00";
        String midName = "11:30";
        if (mChartView == null) {
            initializeChart();
        }
        List<String> longitudeBottomTitle = new ArrayList<String>();
        // spif keeps one fixed layout regardless of the time bucket.
        if ("spif".equals(App.getProductType())) {
            mView.setAxisXBottomTitleQuadrantHeight(ResourceUtils
                    .dpToPx(30));
            size = 271;
            fromName = "9:15";
            midName = "11:30";
            endDes = "15:15";
        } else if ("au".equals(App.getProductType()) || "ag".equals(App.getProductType())) {
            mView.setAxisXBottomTitleQuadrantHeight(ResourceUtils
                    .dpToPx(30));
            // Each bucket's count is the minutes from its first to its last label plus one: 10:30
            // to 11:30 gives 61, 13:30 to 15:00 gives 91, and 21:00 to 02:30 gives 331.
            switch (mCurrentTimeType) {
            case 0:
                size = 331;
                fromName = "21:00";
                // An empty middle label is still added, so the title list keeps three entries.
                midName = "";
                endDes = "02:30";
                break;
            case 1:
                size = 76;
                fromName = "09:00";
                midName = "";
                endDes = "10:15";
                break;
            case 2:
                size = 61;
                fromName = "10:30";
                midName = "";
                endDes = "11:30";
                break;
            case 3:
                size = 91;
                fromName = "13:30";
                midName = "";
                endDes = "15:00";
                break;
            // Same layout as the default products, for a bucket value outside 0 to 3.
            default:
                size = 241;
                fromName = "9:30";
                midName = "11:30";
                endDes = "15:00";
                break;
            }
        }
        // Both charts get the new stick count, but only the line chart gets the new titles; the
        // volume chart keeps the titles set in initializeChart.
        longitudeBottomTitle.add(fromName);
        longitudeBottomTitle.add(midName);
        longitudeBottomTitle.add(endDes);
        ((MinuteChart) mChartView).setMaxDisplayNumber(size);
        ((MAMinuteVolumeStickChart) mVolumeView).setMaxDisplayNumber(size);
        ((MinuteChart) mChartView).setLongitudeBottomTitles(longitudeBottomTitle);
        ((MinuteChart) mChartView).setMinuteData(data);
        // Only a showing chart is asked to redraw.
        if (this.isShowing()) {
            mChartView.postInvalidate();
        }
    }

    @Override
    public void overrideVData(IChartData<MinuteEntity> data) {
        // Volume data is stored only when both the chart and the data exist; the stick count comes
        // from overrideData.
        if (mVolumeView != null && data != null) {
            ((MAMinuteVolumeStickChart) mVolumeView)
                    .setStickData(data);
        }
        if (this.isShowing() && mVolumeView != null && data != null) {
            mVolumeView.postInvalidate();
        }
    }

    /**
     * Only 0 (night session) to 3 are stored, and other values keep the previous bucket; the
     * change takes effect at the next overrideData call and only for au and ag.
     */
    public void setTimeBucket(int type) {
        switch (type) {
        case 0:// 夜盘
            mCurrentTimeType = 0;
            break;
        case 1:// 上午
            mCurrentTimeType = 1;
            break;
        case 2:
            mCurrentTimeType = 2;
            break;
        case 3:
            mCurrentTimeType = 3;
            break;
        }
    }
}
