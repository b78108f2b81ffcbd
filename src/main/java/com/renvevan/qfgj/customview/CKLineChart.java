/*
 * Vertical layout that stacks a candle chart over a volume chart in a 3:1 height ratio. It leaves
 * the setup of both charts to subclasses through initializeChart.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvevan.qfgj.product.ui.chart.MACandleStickChart;
import com.renvevan.qfgj.product.ui.chart.MAVolumeStickChart;

/**
 * K-line chart: candles with their moving averages above the volume bars. The constructor builds
 * both and then calls initializeChart.
 */
public abstract class CKLineChart extends LinearLayout {
    protected MACandleStickChart mKLineChart;
    protected MAVolumeStickChart mKLineVolumeChart;

    public CKLineChart(Context context) {
        this(context, null);
    }

    public CKLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mKLineChart = new MACandleStickChart(context);
        mKLineVolumeChart = new MAVolumeStickChart(context);
        // Zero height with weights 3 and 1 splits the height by weight: 400 px gives the candles
        // 300 and the volume bars 100.
        addView(mKLineChart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));
        addView(mKLineVolumeChart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        // Called from the constructor, before a subclass's own field initializers run.
        // initializeChart should use only the two chart fields set above.
        initializeChart();
    }

    protected abstract void initializeChart();
}
