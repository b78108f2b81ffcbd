/*
 * Adds touch geometry and axis label spacing to the minute grid chart for stick-based subclasses.
 * calcTouchedPoint turns a raw touch into the cross-line point, depending on
 * bindCrossLinesToStick. In modes 1 to 3 it goes through calcBindPoint, which centres X on the
 * touched column and puts Y at that item's high value. The label offsets depend on gridAlignType:
 * 0 centres the labels within columns, and any other value aligns them to the quadrant edges.
 */
package com.renvevan.qfgj.product.ui.chart.minute;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;

import com.renvevan.qfgj.product.ui.chart.IMeasurable;

public abstract class PeriodMinuteDataGridChart extends MinuteDataGridChart {
    public final static int  DEFAULT_ALIGN_TYPE                = 0;

    /**
     * default bind mode: cross lines bound to the stick point
     */
    public final static int  DEFAULT_BIND_CROSS_LINES_TO_STICK = 3;

    /**
     * stick align type
     */
    protected int            gridAlignType                     = DEFAULT_ALIGN_TYPE;

    /**
     * how the cross lines follow the touch: 0 free, 1 x bound to the stick, 2 y bound to the
     * stick, 3 both bound to the stick
     */
    protected int            bindCrossLinesToStick             = DEFAULT_BIND_CROSS_LINES_TO_STICK;

    public PeriodMinuteDataGridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PeriodMinuteDataGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PeriodMinuteDataGridChart(Context context) {
        super(context);
    }

    /**
     * Gives the gap between the first two pointers, for example 5 for (0,0) and (3,4); a single
     * touch returns 0.
     */
    protected float calcDistance(MotionEvent event) {
        if (event.getPointerCount() <= 1) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    protected PointF calcTouchedPoint(float x, float y) {
        if (!isValidTouchPoint(x, y)) {
            return new PointF(0, 0);
        }
        // Modes other than 1, 2 and 3 keep the raw touch point, like mode 0.
        if (bindCrossLinesToStick == 0) {
            return new PointF(x, y);
        } else if (bindCrossLinesToStick == 3) {
            return calcBindPoint(x, y);
        } else if (bindCrossLinesToStick == 1) {
            PointF tmp = calcBindPoint(x, y);
            return new PointF(tmp.x, y);
        } else if (bindCrossLinesToStick == 2) {
            PointF tmp = calcBindPoint(x, y);
            return new PointF(x, tmp.y);
        } else {
            return new PointF(x, y);
        }
    }

    /**
     * for bind point mode
     */
    protected PointF calcBindPoint(float x, float y) {
        int index = calcSelectedIndex(x, y);
        // Columns equal getDisplayNumber(), so the X centre matches the stick layout.
        float columnWidth = dataQuadrant.getQuadrantPaddingWidth() / (getDisplayNumber());// 多少个价格就多少个格子
        double yValue = (((IMeasurable) stickData.get(index)).getHigh() - minValue)
                        / (maxValue - minValue);

        // (1 - yValue) flips the ratio so that higher values sit nearer the quadrant top.
        float vY = (float) (dataQuadrant.getQuadrantPaddingHeight() * (1 - yValue) + dataQuadrant
                .getQuadrantPaddingStartY());
        float vX = dataQuadrant.getQuadrantPaddingStartX();
        vX += (index - getDisplayFrom()) * columnWidth + columnWidth / 2;
        return new PointF(vX, vY);
    }

    /**
     * @return the gridAlignType
     */
    public int getStickAlignType() {
        return gridAlignType;
    }

    @Override
    public float longitudeBottomOffset() {
        if (gridAlignType != 0) {
            return dataQuadrant.getQuadrantPaddingStartX();
        } else {
            // Example: a 300 px width and 100 columns give 1.5 px past start X, the centre of the
            // first column.
            return dataQuadrant.getQuadrantPaddingWidth() / getDisplayNumber() / 2
                   + dataQuadrant.getQuadrantPaddingStartX();
        }
    }

    @Override
    public float longitudeBottomPostOffset() {

        if (gridAlignType == 0) {
            float offset = dataQuadrant.getQuadrantPaddingWidth() / getDisplayNumber();
            // Example: a 300 px width, 100 columns and 5 titles give (300 - 3) / 4 = 74.25 px
            // between labels. At least two titles are needed.
            offset = (dataQuadrant.getQuadrantPaddingWidth() - offset)
                     / (longitudeBottomTitles.size() - 1);
            return offset;
        }
        return dataQuadrant.getQuadrantPaddingWidth() / (longitudeBottomTitles.size() - 1);
    }


    /**
     * @param gridAlignType the gridAlignType to set
     */
    public void setStickAlignType(int gridAlignType) {
        this.gridAlignType = gridAlignType;
    }

}
