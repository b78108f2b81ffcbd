/*
 * Base for select-button views that show a chart inside a container on click and remove it when
 * another view is shown. Subclasses build the views lazily in initializeChart. They set mChartView
 * and mRoot, and optionally mRelView, mVolumeView and the two zoom buttons; mRelView falls back to
 * mChartView when unset. showChart adds mRelView to mRoot and stacks the volume chart under it
 * when that chart holds data. dismissChart removes both again, and mShowing tracks which of the
 * two ran last.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.MACandleStickChart;
import com.renvevan.qfgj.product.ui.chart.MAVolumeStickChart;

import unnamed.ResourceUtils;

public abstract class AbstractChartMenu<T> extends SelectView implements SelectView.onSelectButtonClick {

    private static final String Tag = "ChartMenu";

    /**
     * Container the chart views are added to and removed from; null until initializeChart runs.
     */
    protected ViewGroup mRoot;

    protected View mChartView;
    protected View mVolumeView;
    /**
     * The view actually added to mRoot; it may wrap mChartView together with other views.
     */
    protected View mRelView;
    protected ImageView mAddView;
    protected ImageView mDescView;

    /**
     * Lets subclasses redraw only while the chart is on screen.
     */
    private boolean mShowing = false;

    protected Animation mFadeIn;
    protected Animation mFadeOut;
    private Context mContext;

    public AbstractChartMenu(Context context) {
        super(context);
        init();
        mContext = context;
    }

    public AbstractChartMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        mContext = context;
    }

    public AbstractChartMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        mContext = context;
    }

    private void init() {
        setClickable(true);
        // Clicks on the select button arrive in onButtonClick.
        setSelectButtonClickListener(this);
    }

    public boolean dismissChart() {
        boolean result = false;
        if (mRelView == null) {
            mRelView = mChartView;
        }
        // Returns true only when a visible chart was removed; a hidden or missing chart leaves
        // everything as it is.
        if (mRelView != null && mRelView.getVisibility() == VISIBLE) {
            mShowing = false;
            mRelView.setVisibility(View.GONE);
            mRoot.removeView(mRelView);
            if (mVolumeView != null && mVolumeView.getVisibility() == VISIBLE) {
                mVolumeView.setVisibility(View.GONE);
                mRoot.removeView(mVolumeView);
            }
            result = true;
        }
        return result;
    }

    protected abstract void initializeChart();

    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void onButtonClick(View clickedView) {
        if (mRelView == null) {
            mRelView = mChartView;
        }
        // Only a missing or hidden chart is shown, so a second click does not add the same view to
        // mRoot again, which Android rejects for a view that already has a parent.
        if (mRelView == null || mRelView.getVisibility() != VISIBLE) {
            showChart();
        }
    }

    @Override
    public void onOtherShowed() {
        super.onOtherShowed();
        // Another view being shown hides this chart.
        dismissChart();
    }

    public abstract void overrideData(IChartData<T> data);

    public abstract void overrideVData(IChartData<T> data);

    public void showChart() {
        if (mChartView == null) {
            initializeChart();
        }
        // If initializeChart left mChartView null, nothing is shown and mShowing stays false.
        if (mChartView != null) {
            if (mRelView == null) {
                mRelView = mChartView;
            }
            // With volume data present, the chart gets a fixed 190dp height and the volume chart
            // fills the rest; without it, the chart fills the container alone.
            if (mVolumeView != null && ((MAVolumeStickChart) mVolumeView).getStickData() != null
                    && ((MAVolumeStickChart) mVolumeView).getStickData().size() != 0) {
                mRoot.addView(mRelView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(190)));
                mRelView.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mRoot.addView(mVolumeView, layoutparams);
                mVolumeView.setVisibility(View.VISIBLE);
            } else {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mRoot.addView(mRelView,
                        params);
                mRelView.setVisibility(View.VISIBLE);
                // Only for a candle chart: reserve 30dp for the bottom axis titles and place the
                // zoom buttons 50dp above the bottom, with mDescView left of mAddView and each
                // given a 10dp right margin.
                if (mChartView instanceof MACandleStickChart) {
                    ((MACandleStickChart) mChartView)
                            .setAxisXBottomTitleQuadrantHeight(ResourceUtils
                                    .dpToPx(30));
                    RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutparams
                            .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    layoutparams.bottomMargin = ResourceUtils.dpToPx(50);
                    layoutparams.rightMargin = ResourceUtils
                            .dpToPx(10);
                    mAddView.setLayoutParams(layoutparams);
                    RelativeLayout.LayoutParams layoutdesc = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutdesc
                            .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layoutdesc.addRule(RelativeLayout.LEFT_OF, mAddView.getId());
                    layoutdesc.bottomMargin = ResourceUtils
                            .dpToPx(50);
                    layoutdesc.rightMargin = ResourceUtils
                            .dpToPx(10);
                    mDescView.setLayoutParams(layoutdesc);
                }
            }
            mShowing = true;
        }
    }
}
