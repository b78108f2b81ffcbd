/*
 * Lays out a horizontal row with a chart column two thirds wide and a handicap column one third
 * wide. The chart column puts a MinuteChart over a MAMinuteVolumeStickChart in a 3:1 height split.
 * The handicap column stacks two CStockHandicapView panels of equal height. Subclasses fill these
 * children in initializeChart, callers reset the charts with clear(), and showHandicap hides or
 * shows the right column.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.renvevan.qfgj.product.ui.chart.MinuteChart;
import com.renvevan.qfgj.product.ui.chart.minute.MAMinuteVolumeStickChart;

/**
 * Intraday chart: the price line above the volume sticks on the left, the sell and buy levels
 * (mLayoutHandicap) on the right. The constructor builds the children and then calls
 * initializeChart, so subclasses may use them there.
 */
public abstract class CMinuteChart extends LinearLayout {
    /**
     * These five fields are set once in the constructor and never reassigned in this class, so
     * subclasses can rely on them from initializeChart on.
     */
    protected MinuteChart mMinuteChart;
    protected MAMinuteVolumeStickChart mMinuteVolumeChart;
    protected LinearLayout mLayoutHandicap;
    protected CStockHandicapView mSellHandicapView;
    protected CStockHandicapView mBuyHandicapView;

    public CMinuteChart(Context context) {
        // Passes null attrs, so no XML attributes apply to this instance.
        this(context, null);
    }

    public CMinuteChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inner column gives its zero-height children weights 3 and 1, so a 400px column gives
        // the price chart 300px and the volume chart 100px.
        LinearLayout charts = new LinearLayout(context);
        charts.setOrientation(VERTICAL);
        mMinuteChart = new MinuteChart(context);
        mMinuteVolumeChart = new MAMinuteVolumeStickChart(context);
        charts.addView(mMinuteChart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));
        charts.addView(mMinuteVolumeChart, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        // Width 0 with weight 2, set against the handicap column's weight 1, gives the charts two
        // thirds of the row; this relies on LinearLayout's default horizontal orientation, since
        // none is set here.
        addView(charts, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2));

        mLayoutHandicap = new LinearLayout(context);
        mLayoutHandicap.setOrientation(VERTICAL);
        mSellHandicapView = new CStockHandicapView(context);
        mBuyHandicapView = new CStockHandicapView(context);
        // Equal weights give each panel half the column, with the sell panel on top.
        mLayoutHandicap.addView(mSellHandicapView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mLayoutHandicap.addView(mBuyHandicapView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mLayoutHandicap, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        // Runs inside the superclass constructor, so a subclass's own field initializers have not
        // run yet; only the fields set above are ready.
        initializeChart();
    }

    protected abstract void initializeChart();

    /**
     * Drops the price line and the volume sticks.
     */
    public void clear() {
        mMinuteChart.setMinuteData(null);
        // postInvalidate queues the redraw through the view's message loop rather than drawing at
        // once.
        mMinuteChart.postInvalidate();
        mMinuteVolumeChart.resetDefaultValue();
        mMinuteVolumeChart.postInvalidate();
    }

    public void showHandicap(boolean show) {
        // GONE rather than INVISIBLE takes the column out of layout, so the weighted chart column
        // then fills the whole width.
        mLayoutHandicap.setVisibility(show ? VISIBLE : GONE);
    }
}
