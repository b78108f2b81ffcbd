/*
 * Candlestick chart menu with a volume chart and two zoom buttons. initializeChart builds a
 * RelativeLayout holding the candle chart, with the buttons in its lower right corner, plus a
 * separate volume chart; all of them start hidden and are handed to the base class. mRelView is
 * that layout, so showChart adds the whole group. The buttons change how many sticks both charts
 * display, in steps of 15 between 15 and 120, and the data and line setters build the charts on
 * first use.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.IStickEntity;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.MACandleStickChart;
import com.renvevan.qfgj.product.ui.chart.MAVolumeStickChart;

import java.util.List;

import unnamed.ResourceUtils;

public class ChartMenuK extends AbstractChartMenu<IStickEntity> implements
        View.OnClickListener {
    /**
     * Step by which one zoom click changes the displayed stick count.
     */
    private static final int TEMP = 15;
    /**
     * Upper bound for the displayed stick count.
     */
    private static final int MAX = 120;
    private ImageView addView;
    private ImageView descView;

    public ChartMenuK(Context context) {
        super(context);
    }

    public ChartMenuK(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartMenuK(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initializeChart() {
        RelativeLayout.LayoutParams lp;
        View root = getRootView();
        LinearLayout container = (LinearLayout) root
                .findViewById(R.id.chart_container);
        RelativeLayout rc = new RelativeLayout(getContext());
        MACandleStickChart candleSticksChart = new MACandleStickChart(
                getContext());
        // Starts at 60 sticks; onClick moves the count in steps of TEMP.
        candleSticksChart.setMaxDisplayNumber(60);
        candleSticksChart.setLatitudeNum(5);
        candleSticksChart.setLongitudeNum(3);
        candleSticksChart.setAxisXTopTitleQuadrantHeight(ResourceUtils
                .dpToPx(10));
        candleSticksChart.setLongitudeFontColor(ResourceUtils
                .getColor(R.color.text_color_7f7f7f));
        candleSticksChart.setLongitudeFontSize(ResourceUtils
                .dpToPx(10));
        candleSticksChart.setPositiveStickFillColor(ResourceUtils
                .getColor(R.color.text_color_fc4653));
        candleSticksChart.setNegativeStickFillColor(ResourceUtils
                .getColor(R.color.text_color_1bc07d));
        candleSticksChart.setStickSpacing(ResourceUtils
                .dpToPx(1f));
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rc.addView(candleSticksChart, lp);

        // add view;
        addView = new ImageView(getContext());
        // The id is needed because descView is placed LEFT_OF it, here and in showChart.
        addView.setId(R.id.number_add);
        addView.setImageResource(R.drawable.number_add_selector);
        addView.setOnClickListener(this);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // These 20dp margins apply while the volume chart is shown below; showChart sets 50dp when
        // the candle chart fills the container alone.
        lp.bottomMargin = ResourceUtils.dpToPx(20);
        lp.rightMargin = ResourceUtils.dpToPx(10);
        rc.addView(addView, lp);

        descView = new ImageView(getContext());
        descView.setId(R.id.number_desc);
        descView.setImageResource(R.drawable.number_desc_selector);
        descView.setOnClickListener(this);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.LEFT_OF, addView.getId());
        lp.bottomMargin = ResourceUtils.dpToPx(20);
        lp.rightMargin = ResourceUtils.dpToPx(10);
        rc.addView(descView, lp);
        rc.setVisibility(View.GONE);

        MAVolumeStickChart volumeStickChart = new MAVolumeStickChart(
                getContext());
        // Both charts start at 60 so their sticks line up; onClick changes them together.
        volumeStickChart.setMaxDisplayNumber(60);
        volumeStickChart.setLatitudeNum(1);
        volumeStickChart.setLongitudeNum(3);
        volumeStickChart.setAxisXTopTitleQuadrantHeight(ResourceUtils
                .dpToPx(10));
        volumeStickChart.setAxisXBottomTitleQuadrantHeight(ResourceUtils
                .dpToPx(30));
        volumeStickChart.setLongitudeFontColor(ResourceUtils
                .getColor(R.color.text_color_7f7f7f));
        volumeStickChart.setLongitudeFontSize(ResourceUtils
                .dpToPx(10));
        volumeStickChart.setPositiveStickFillColor(ResourceUtils
                .getColor(R.color.text_color_fc4653));
        volumeStickChart.setNegativeStickFillColor(ResourceUtils
                .getColor(R.color.text_color_1bc07d));
        volumeStickChart.setStickSpacing(ResourceUtils
                .dpToPx(1f));
        volumeStickChart.setVisibility(View.GONE);
        // The wrapper, not the chart, is what showChart adds to mRoot.
        mRelView = rc;
        mChartView = candleSticksChart;
        mVolumeView = volumeStickChart;
        mAddView = addView;
        mDescView = descView;
        mRoot = container;
    }

    /**
     * Passes the click to SelectView first, then handles the two zoom buttons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both casts assume initializeChart has run; the buttons exist only after it has.
        MACandleStickChart chart = (MACandleStickChart) mChartView;
        MAVolumeStickChart volumneChart = (MAVolumeStickChart) mVolumeView;
        switch (v.getId()) {
            // number_add lowers the count: 60 becomes 45, then 30, then 15; at 15 the check 15 >
            // 15 fails and further clicks change nothing.
            case R.id.number_add: {
                if (chart.getMaxDisplayNumber() > TEMP) {
                    addView.setEnabled(true);
                    descView.setEnabled(true);
                    chart.setMaxDisplayNumber(chart.getMaxDisplayNumber()
                            - TEMP);
                    chart.postInvalidate();
                    // A null volume chart is skipped; when present, it moves by the same step.
                    if (volumneChart != null) {
                        volumneChart.setMaxDisplayNumber(volumneChart
                                .getMaxDisplayNumber() - TEMP);
                        volumneChart.postInvalidate();
                    }
                    // Only a count below 15 disables the button, and counts reached from 60 stay
                    // at 15 or above.
                    if (chart.getMaxDisplayNumber() < TEMP) {
                        addView.setEnabled(false);
                    }
                }
            }
                break;
            case R.id.number_desc: {
                // number_desc raises the count: 60 becomes 75, 90, 105, then 120, where 120 - 120
                // < 15 disables the button and the < MAX check blocks further clicks.
                if (chart.getMaxDisplayNumber() < MAX
                        && chart.getMaxDisplayNumber() >= 0) {
                    addView.setEnabled(true);
                    descView.setEnabled(true);
                    chart.setMaxDisplayNumber(chart.getMaxDisplayNumber()
                            + TEMP);
                    chart.postInvalidate();
                    if (volumneChart != null) {
                        volumneChart.setMaxDisplayNumber(volumneChart
                                .getMaxDisplayNumber() + TEMP);
                        volumneChart.postInvalidate();
                    }
                    if (MAX - chart.getMaxDisplayNumber() < TEMP) {
                        descView.setEnabled(false);
                    }

                }
            }
                break;
        }
    }

    @Override
    public void overrideData(IChartData<IStickEntity> data) {
        // Built on demand so data can arrive before the chart is first shown; redrawn only while
        // showing.
        if (mChartView == null) {
            initializeChart();
        }
        ((MACandleStickChart) mChartView).setStickData(data);
        if (this.isShowing()) {
            mChartView.postInvalidate();
        }
    }

    @Override
    public void overrideVData(IChartData<IStickEntity> data) {
        // Null data or a missing volume chart is ignored rather than building the chart.
        if (mVolumeView != null && data != null) {
            ((MAVolumeStickChart) mVolumeView).setStickData(data);
        }
        if (this.isShowing() && mVolumeView != null && data != null) {
            mVolumeView.postInvalidate();
        }
    }

    /**
     * Line overlays for the candle chart; the chart is built first if needed.
     */
    public void setLinesData(List<LineEntity<DateValueEntity>> lines) {
        if (mChartView == null) {
            initializeChart();
        }
        ((MACandleStickChart) mChartView).setLinesData(lines);
    }

    public void setLinesVData(List<LineEntity<DateValueEntity>> lines) {
        // Checks the volume chart, since the call below casts and uses mVolumeView.
        if (mVolumeView == null) {
            initializeChart();
        }
        ((MAVolumeStickChart) mVolumeView).setLinesData(lines);
    }
}
