/*
 * Draws a minute-period stick chart. onDraw can first recalculate the value range. It then paints
 * one stick per data item through a mole from the provider, and finally lets the grid chart
 * superclass draw. The visible window is always maxDisplayNum columns of equal width. With
 * axisYPosition 4 the window starts at the first item and fills left to right. Otherwise it ends
 * at the last item and fills right to left from the quadrant's end X. The window is derived from
 * the data size, so the display-from and display-to setters do nothing, and several getters read
 * stickData directly.
 */
package com.renvevan.qfgj.product.ui.chart.minute;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.product.ui.chart.DateValueEntity;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.IDisplayCursorListener;
import com.renvevan.qfgj.product.ui.chart.IMeasurable;
import com.renvevan.qfgj.product.ui.chart.IMole;
import com.renvevan.qfgj.product.ui.chart.IMoleProvider;
import com.renvevan.qfgj.product.ui.chart.LineEntity;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;
import com.renvevan.qfgj.product.ui.chart.OnZoomGestureListener;
import com.renvevan.qfgj.product.ui.chart.StickMole;

import java.util.List;

import unnamed.ResourceUtils;

public class MinuteStickChart extends PeriodMinuteDataGridChart {


    /**
     * default border color for positive stick
     */
    public final static int DEFAULT_POSITIVE_STICK_BORDER_COLOR = ResourceUtils
                                                                          .getColor(R.color.profit_gain_red);
    /**
     * default fill color for positive stick
     */
    public final static int DEFAULT_POSITIVE_STICK_FILL_COLOR   = ResourceUtils
                                                                          .getColor(R.color.profit_gain_red);
    /**
     * default border color for negative stick
     */
    public final static int DEFAULT_NEGATIVE_STICK_BORDER_COLOR = ResourceUtils
                                                                          .getColor(R.color.text_blue);
    /**
     * default fill color for negative stick
     */
    public final static int DEFAULT_NEGATIVE_STICK_FILL_COLOR   = ResourceUtils
                                                                          .getColor(R.color.text_blue);
    /**
     * default color for cross star
     */
    public final static int DEFAULT_CROSS_STAR_COLOR            = Color.LTGRAY;
    /**
     * default stick spacing
     */
    public final static int DEFAULT_STICK_SPACING               = 4;
    /**
     * Positive and negative colors are kept here for callers; the mole from the provider sets its
     * own fill and border colors in setPro.
     */
    protected int                  positiveStickBorderColor     = DEFAULT_POSITIVE_STICK_BORDER_COLOR;
    protected int                  positiveStickFillColor       = DEFAULT_POSITIVE_STICK_FILL_COLOR;
    protected int                  negativeStickBorderColor     = DEFAULT_NEGATIVE_STICK_BORDER_COLOR;
    protected int                  negativeStickFillColor       = DEFAULT_NEGATIVE_STICK_FILL_COLOR;
    /**
     * color for cross star
     */
    protected int                  crossStarColor               = DEFAULT_CROSS_STAR_COLOR;
    /**
     * the max display number at horizontal axis
     */
    protected int                  maxDisplayNum                = 100;
    /**
     * the min display number at horizontal axis
     */
    protected int                  minDisplayNum                = 20;
    /**
     * the spacing between two stick
     */
    protected int                  stickSpacing                 = DEFAULT_STICK_SPACING;
    // MA linesData data 
    protected List<LineEntity<DateValueEntity>> linesData;
    // display position listener
    protected IDisplayCursorListener onDisplayCursorListener;

    public MinuteStickChart(Context context) {
        super(context);
    }

    public MinuteStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinuteStickChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example with latitudeNum 4: maxValue 12.34 becomes 1234 hundredths, and 1234 % 4 = 2, so it
     * rises to 309 * 4 = 1236, giving 12.36. minValue 5.67 becomes 567 / 4 * 4 = 564, giving 5.64.
     */
    @Override
    protected void calcValueRangeFormatForAxis() {
        // round the range outwards to a multiple of latitudeNum (in hundredths)
        long maxValueRange = (long) (maxValue * 100 % latitudeNum > 0 ? ((long) (maxValue * 100) / latitudeNum + 1)
                * latitudeNum : maxValue * 100);
        // Truncating long division rounds toward zero, so a positive minimum moves down to the
        // multiple and a negative one moves up.
        long minValueRange = (long) (minValue * 100) / latitudeNum * latitudeNum;
        maxValue = maxValueRange * 0.01;
        minValue = minValueRange * 0.01;
    }

    /**
     * Each getMole call builds a fresh StickMole, so no per-stick state is shared between the
     * sticks drawn in one pass.
     */
    protected IMoleProvider provider = new IMoleProvider() {

        @Override
        public IMole getMole() {
            StickMole mole = new StickMole() {
                @Override
                public void setPro() {
                    stickFillColor = Color.BLUE;
                    stickBorderColor = Color.WHITE;
                    stickStrokeWidth = 1;
                    stickSpacing = 1;
                }
            };
            return mole;
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        // The range is computed before the sticks are drawn, so the moles scale against the
        // current maxValue and minValue.
        if (autoCalcValueRange) {
            calcValueRange();
        }

        // first stick data, refresh range
        drawSticks(canvas);
        // The superclass draws after the sticks, so whatever it paints lands on top of them.
        super.onDraw(canvas);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the event unconsumed when the touch is outside the valid area or
        // there is nothing drawn to select.
        if (!isValidTouchPoint(event.getX(), event.getY()) || !hasDrawData()) {
            return false;
        }
        return super.onTouchEvent(event);
    }

	/**
	 * Column width is the padding width split into getDisplayNumber() columns; for example, 300 px
	 * / 100 gives 3 px. Only the items inside the window are drawn, so the sticks stay inside
	 * the quadrant.
	 */
	protected void drawSticks(Canvas canvas) {

        if (stickData == null) return;
        if (stickData.size() <= 0) return;
        // Axis position 4 lays the first getDisplayNumber() items out left to right from the start
        // X; any other position takes the newest items right to left.
        if (axisYPosition == 4) {
            float columnPaddingWidth = dataQuadrant.getQuadrantPaddingWidth() / getDisplayNumber();
            float star = dataQuadrant.getQuadrantPaddingStartX();
            // The loop stops at whichever is smaller, the data size or the column count, so items
            // past the window are skipped.
            for (int i = 0; i < stickData.size() && i < getDisplayNumber(); i++) {
                IMeasurable measurable = stickData.get(i);
                StickMole theMole = (StickMole) provider.getMole();
                theMole.setUp(this, measurable, star, columnPaddingWidth);
                theMole.draw(canvas);
                star += columnPaddingWidth;
            }

        } else {
            // draw from the right edge backwards
            float columnPaddingWidth = dataQuadrant.getQuadrantPaddingWidth()/getDisplayNumber();
            // The first stick occupies the last column: with a 300 px width and 100 columns it
            // starts at endX - 3.
            float star = dataQuadrant.getQuadrantPaddingEndX() - columnPaddingWidth;
            // getDisplayFrom() is negative when there are fewer items than maxDisplayNum, so the i
            // >= 0 bound is what ends the loop in that case.
            for (int i = stickData.size() - 1; i >= 0 && i >= getDisplayFrom(); i--) {
            	IMeasurable measurable = stickData.get(i);
                StickMole theMole = (StickMole) provider.getMole();
                theMole.setUp(this, measurable, star, columnPaddingWidth);
                theMole.draw(canvas);
                star -= columnPaddingWidth;
            }
        }
    }

    protected void drawMALines(Canvas canvas) {
    }

    @Override
    protected void calcDataValueRange() {
        super.calcDataValueRange();
    }

    /**
     * The superclass divides by title count; this override is used while the data does not yet
     * fill the window.
     */
    @Override
    public float longitudeBottomPostOffset() {
        // Reads stickData.size() without a null check, so data must be set before this is called.
        if (stickData.size()  < maxDisplayNum) {
            // Example: a 300 px width, 100 columns and 40 items give 3 * 40 = 120 px, the width
            // the existing sticks cover.
            return dataQuadrant.getQuadrantPaddingWidth() / getDisplayNumber() * stickData.size();
        }
        return super.longitudeBottomPostOffset();
    }

    /**
     * The window is computed from the data size and maxDisplayNum, so an explicit start is
     * ignored.
     */
    @Override
    public void setDisplayFrom(int displayFrom) {

    }

    @Override
    public int getDisplayFrom() {
        if (axisYPosition == 4) {
            return 0;
        } else {
            // Example: 150 items and maxDisplayNum 100 give 50, while 40 items give -60.
            return stickData.size() - maxDisplayNum;
        }
    }

    public void setDisplayTo(int displayTo) {
    }

    @Override
    public int getDisplayTo() {
        if (axisYPosition == 4) {
            // With axis position 4 this is 0 + maxDisplayNum, whatever the data size.
            return getDisplayFrom() + maxDisplayNum;
        } else {
            // The right-aligned window always ends at the newest item.
            return stickData.size() - 1;
        }
    }

    /**
     * horizontal display stick number max
     */
    @Override
    public int getDisplayNumber() {
        return maxDisplayNum;
    }

    /**
     * setDisplayNumber and setMaxDisplayNumber write the same field, so either one changes the
     * column width used by drawing and offsets.
     */
    @Override
    public void setDisplayNumber(int displayNumber) {
        this.maxDisplayNum = displayNumber;
    }

    @Override
    public int getMaxDisplayNumber() {
        return maxDisplayNum;
    }

    @Override
    public void setMaxDisplayNumber(int maxDisplayNum) {
        this.maxDisplayNum = maxDisplayNum;
    }

    @Override
    public int getMinDisplayNumber() {
        return minDisplayNum;
    }

    @Override
    public void setMinDisplayNumber(int minDisplayNum) {
        this.minDisplayNum = minDisplayNum;
    }

    public int getPositiveStickBorderColor() {
        return positiveStickBorderColor;
    }

    public void setPositiveStickBorderColor(int positiveStickBorderColor) {
        this.positiveStickBorderColor = positiveStickBorderColor;
    }

    public int getPositiveStickFillColor() {
        return positiveStickFillColor;
    }

    public void setPositiveStickFillColor(int positiveStickFillColor) {
        this.positiveStickFillColor = positiveStickFillColor;
    }

    public int getNegativeStickBorderColor() {
        return negativeStickBorderColor;
    }

    public void setNegativeStickBorderColor(int negativeStickBorderColor) {
        this.negativeStickBorderColor = negativeStickBorderColor;
    }

    public int getNegativeStickFillColor() {
        return negativeStickFillColor;
    }

    public void setNegativeStickFillColor(int negativeStickFillColor) {
        this.negativeStickFillColor = negativeStickFillColor;
    }

    public int getStickSpacing() {
        return stickSpacing;
    }

    public void setStickSpacing(int stickSpacing) {
        this.stickSpacing = stickSpacing;
    }

    public IChartData<MinuteEntity> getStickData() {
        return stickData;
    }

    /**
     * Writes the stickData field declared in the superclass chain, which drawing and the display
     * window read.
     */
    public void setStickData(IChartData<MinuteEntity> stickData) {
        this.stickData = stickData;
    }

    public List<LineEntity<DateValueEntity>> getLinesData() {
        return linesData;
    }

    public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
        this.linesData = linesData;
    }

    public OnZoomGestureListener getOnZoomGestureListener() {
        return onZoomGestureListener;
    }

    public void setOnZoomGestureListener(OnZoomGestureListener onZoomGestureListener) {
        this.onZoomGestureListener = onZoomGestureListener;
    }

    /**
     * Created on construction, so the getter returns an instance until the setter replaces it.
     */
    protected OnZoomGestureListener onZoomGestureListener = new OnZoomGestureListener();

    public int getCrossStarColor() {
        return crossStarColor;
    }

    public void setCrossStarColor(int crossStarColor) {
        this.crossStarColor = crossStarColor;
    }

    public int getBindCrossLinesToStick() {
        return bindCrossLinesToStick;
    }

    public void setBindCrossLinesToStick(int bindCrossLinesToStick) {
        this.bindCrossLinesToStick = bindCrossLinesToStick;
    }

    /**
     * After this call drawSticks returns early on null data, but getDisplayFrom and
     * longitudeBottomPostOffset read stickData.size() and need data set again first.
     */
    public void resetDefaultValue() {
        setMaxValue(0);
        setMinValue(0);
        setStickData(null);
    }

    public IDisplayCursorListener getOnDisplayCursorListener() {
        return onDisplayCursorListener;
    }

    public void setOnDisplayCursorListener(IDisplayCursorListener onDisplayCursorListener) {
        this.onDisplayCursorListener = onDisplayCursorListener;
    }
}
