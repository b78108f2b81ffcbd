/*
 * Paints an order-book style panel on top of the GridChart base view: a vertical divider splits a
 * left panel, with sell rows above and buy rows below a middle line, from a right panel of detail
 * rows stacked from the bottom up. onLayout sets both divider positions from the view size, and
 * every painter reads them together with the base class's shared dataQuadrant, borderWidth and
 * borderColor. onDraw runs the base drawing first and then, only when hasDrawData holds,
 * drawHandicap, which paints the dividers, the five-level panel and the detail panel in that
 * order. Only the first HandicapEntity in the data set is read, and a null title, value1 or value2
 * cell is skipped.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;

import com.renvevan.qfgj.R;

import java.util.List;

import unnamed.ResourceUtils;

/**
 * 五档、明细 盘口图形 布局封装
 *
 */
public class HandicapChartOther extends GridChart {
    //top bottom都是五条
    private final static int FIVE_COUNT = 5;
    private final static int DETAIL_COUNT = 10;

    /**
     * Data source for every painter; only index 0 is read, and a null reference or an empty set
     * turns all handicap painting off through hasDrawData.
     */
    private IChartData<HandicapEntity> mHandicapData;
    private float mDivideLineWidth = 1f;
    /**
     * X of the vertical divider, with the five-level panel to its left and the detail panel to its
     * right; every onLayout overwrites it, so a value set before layout does not survive.
     */
    private float mDivideVerticalLinePosition;
    /**
     * Y that bounds the five-level area from below and tops the band drawQuantization uses; every
     * onLayout resets it to the quadrant padding height.
     */
    private float mDivideHorizontalLinePosition = 0f;
    private float mDetailFontSize = ResourceUtils.dpToPx(13f);
    private float mFiveFontSize = ResourceUtils.dpToPx(15f);
    private float mQuantizationSize = ResourceUtils.dpToPx(13f);
    /**
     * Color of the fixed labels in drawQuantization, while mQuantizationColor2 colors the values
     * beside them.
     */
    private int mQuantizationColor1 = Color.GRAY;
    private int mQuantizationColor2 = Color.GRAY;

    public HandicapChartOther(Context context) {
        super(context);
        // Provisional positions from the quadrant's padding size; onLayout replaces them once the
        // view has real bounds.
        mDivideVerticalLinePosition = (dataQuadrant.getQuadrantPaddingWidth() / 7f)*4;
        mDivideHorizontalLinePosition = dataQuadrant.getQuadrantPaddingHeight();
    }

    public HandicapChartOther(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDivideVerticalLinePosition = (dataQuadrant.getQuadrantPaddingWidth() / 7f)*4;
        mDivideHorizontalLinePosition = dataQuadrant.getQuadrantPaddingHeight();
    }

    public HandicapChartOther(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mDivideVerticalLinePosition = (dataQuadrant.getQuadrantPaddingWidth() / 7f)*4;
        mDivideHorizontalLinePosition = dataQuadrant.getQuadrantPaddingHeight();
    }

    /**
     * The horizontal line is drawn only when its position lies strictly between 0 and the quadrant
     * padding height; since onLayout sets it exactly to that height, it appears only if
     * setDivideHorizontalLinePosition gives a smaller value after layout.
     */
    private void DrawDivideLine(Canvas canvas) {
        Paint p = new Paint();
        p.setColor(borderColor);
        p.setAntiAlias(true);
        p.setStrokeWidth(mDivideLineWidth);
        p.setStyle(Paint.Style.STROKE);
        //画十档竖线
        canvas.drawLine(mDivideVerticalLinePosition, dataQuadrant.getQuadrantStartY(), mDivideVerticalLinePosition, dataQuadrant.getQuadrantHeight(), p);
        if (mDivideHorizontalLinePosition > 0 && mDivideHorizontalLinePosition < dataQuadrant.getQuadrantPaddingHeight()) {
            //X轴的起始点，为该象限的起始点 ，终点总该减点 借间
            canvas.drawLine(dataQuadrant.getQuadrantStartX(), mDivideHorizontalLinePosition, mDivideVerticalLinePosition -  mDivideLineWidth, mDivideHorizontalLinePosition, p);
        }
    }

    /**
     * Paints the detail rows in the right panel, row 0 nearest the bottom. Titles are left-aligned
     * just right of the divider, value2 is right-aligned two fifths of the way across the usable
     * width, and value1 is right-aligned against the padded right edge.
     */
    private void drawDetail(Canvas canvas) {
        if (hasDrawData()) {
            Paint paint = new Paint();
            paint.setTextSize(mDetailFontSize);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Android reports ascent as a negative offset, so descent minus ascent is the full
            // text height, rounded up to whole pixels.
            float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float padding = getResources().getDimension(R.dimen.stock_price_padding);
            float quadrantPaddingEndY = dataQuadrant.getQuadrantPaddingEndY();
            // Ten rows with eleven equal gaps. Example: height 530, font height 20 gives
            // (530 - 200) / 11 = 30.
            float spaceY = (dataQuadrant.getQuadrantPaddingHeight() - fontHeight * 10) / 11f;
            // Usable width of the right panel: padding width less the divider position, the line
            // and border widths and a padding on each side; OffsetX splits it into fifths.
            float spaceX = dataQuadrant.getQuadrantPaddingWidth() - mDivideVerticalLinePosition - mDivideLineWidth - borderWidth - 2 * padding;
            float OffsetX = spaceX / 5f;
            float startX;
            float startY;
            ValueColor value;

            // A null or empty detail list leaves the right panel blank.
            List<HandicapDataEntity> details = mHandicapData.get(0).getDetail();
            if (details != null && details.size() > 0) {
                startY = quadrantPaddingEndY;
                // Row k's baseline is (k + 1) gaps and k font heights above the padded end Y; with
                // end Y 560, spaceY 30 and font height 20, row 0 sits at 530 and row 1 at 560 -
                // (60 + 20) = 480. The gaps are sized for ten rows, but every entry is drawn, so
                // extra rows keep climbing.
                for (int k = 0; k < details.size(); k++) {
                    HandicapDataEntity detail = details.get(k);
                    startX = mDivideVerticalLinePosition - mDivideLineWidth + padding;
                    value = detail.getTitle();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(value.getValue(),
                                startX,
                                //从底部向上累加 xxxpadding+(xxxxx-10*fontheight)/11f * (k+1)

                                startY - ((k + 1) * spaceY + fontHeight * k),
                                paint);
                    }
                    value = detail.getValue1();
                    if (value != null) {
                        startX = dataQuadrant.getQuadrantPaddingWidth() - padding;
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value.getValue(),
                                startX,
                                startY - ((k + 1) * spaceY + fontHeight * k),
                                paint);
                    }
                    value = detail.getValue2();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value.getValue(), mDivideVerticalLinePosition - mDivideLineWidth + padding + OffsetX * 2,
                                startY - ((k + 1) * spaceY + fontHeight * k),
                                paint);
                    }
                }
            }
        }
    }

    /**
     * Paints the left panel: sell rows climbing upward from just above a middle line, the middle
     * line, then buy rows descending below it. Titles are left-aligned at the padding, value1 is
     * right-aligned four of seven column steps in, and value2 is right-aligned at the panel's
     * padded right edge.
     */
    private void drawFive(Canvas canvas) {
        if (hasDrawData()) {
            Paint paint = new Paint();
            paint.setTextSize(mFiveFontSize);
            paint.setAntiAlias(true);
            paint.setTextAlign(Paint.Align.LEFT);

            Paint p = new Paint();
            p.setColor(borderColor);
            p.setAntiAlias(true);
            p.setStrokeWidth(mDivideLineWidth);
            p.setStyle(Paint.Style.STROKE);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float padding = getResources().getDimension(R.dimen.stock_price_padding);
            // Half the height between the padded start Y and the horizontal divider, giving the
            // sell and buy halves equal space.
            float spaceY = (mDivideHorizontalLinePosition - mDivideLineWidth - dataQuadrant.getQuadrantPaddingStartY()) / 2f;
            float spaceX = mDivideVerticalLinePosition - mDivideLineWidth - borderWidth;
            // Five rows and six equal gaps per half. Example: padded start Y 0, divider at 401 and
            // line width 1 give spaceY 200; font height 20 then gives (200 - 100) / 6 ≈ 16.7.
            float OffsetY = (spaceY - fontHeight * 5) / 6;
            float OffsetX = (spaceX - 2 * padding) / 7;
            Log.v("chartdebug", "dataQuadrant.getQuadrantPaddingHeight() = " + dataQuadrant.getQuadrantPaddingHeight()
                    + "  mDivideHorizontalLinePosition == " + mDivideHorizontalLinePosition + "  dataQuadrant.getQuadrantPaddingStartY() == " + dataQuadrant.getQuadrantPaddingStartY() + " spaceY = " + spaceY + "  OffsetY = " + OffsetY
                    + " spaceX = " + spaceX + " OffsetX = " + OffsetX);
            ValueColor value;
            HandicapDataEntity entity;
            List<HandicapDataEntity> sellFives = mHandicapData.get(0).getSellFive();
            float startX;
            float startY;
            if (sellFives != null && sellFives.size() > 0) {
                // Origin is one line width above the middle line, and row j rises (j + 1) gaps and
                // j font heights above it; with the numbers above, row 0 lands at 199 - 16.7 ≈
                // 182.3 and row 4 at about 35.7.
                startY = dataQuadrant.getQuadrantPaddingStartY() + spaceY - mDivideLineWidth;
                for (int j = 0; j < sellFives.size(); j++) {
                    entity = sellFives.get(j);
                    startX = padding + dataQuadrant.getQuadrantPaddingStartX();
                    value = entity.getTitle();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(value.getValue(),
                                startX,
                                //从底部向上累加 xxxpadding+(xxxxx-10*fontheight)/11f * (k+1)

                                startY - ((j + 1) * OffsetY + fontHeight * j),
                                paint);
                    }
                    value = entity.getValue1();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value.getValue(),
                                startX + 4 * OffsetX - padding,
                                startY - ((j + 1) * OffsetY + fontHeight * j),
                                paint);
                    }
                    value = entity.getValue2();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value.getValue(),
                                spaceX - padding,
                                startY - ((j + 1) * OffsetY + fontHeight * j),
                                paint);
                    }
                }
            }
            // Drawn at the boundary between the two halves, stopping one line width short of the
            // vertical divider.
            canvas.drawLine(dataQuadrant.getQuadrantStartX(), dataQuadrant.getQuadrantPaddingStartY() + spaceY,
                    mDivideVerticalLinePosition - mDivideLineWidth,
                    dataQuadrant.getQuadrantPaddingStartY() + spaceY, p);

            List<HandicapDataEntity> buyFives = mHandicapData.get(0).getBuyFive();
            if (buyFives != null && buyFives.size() > 0) {
                // Starts 5 units above the middle line, as converted by ResourceUtils.dpToPx.
                startY = dataQuadrant.getQuadrantPaddingStartY() + spaceY + mDivideLineWidth - ResourceUtils.dpToPx(5f);
                // Row j's baseline lies (j + 1) gaps and (j + 1) font heights below startY; the
                // extra font height is needed because text sits above its baseline. With spaceY
                // 200 and font height 20, row 0 is about 36.7 below startY.
                for (int j = 0; j < buyFives.size(); j++) {
                    entity = buyFives.get(j);
                    startX = padding + dataQuadrant.getQuadrantPaddingStartX();
                    value = entity.getTitle();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(value.getValue(),
                                startX,
                                //从分隔线向下累加
                                (startY + ((j + 1) * OffsetY + fontHeight * (j + 1))),
                                paint);
                    }
                    value = entity.getValue1();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value.getValue(),
                                startX + 4 * OffsetX - padding,
                                (startY + ((j + 1) * OffsetY + fontHeight * (j + 1))),
                                paint);
                    }
                    value = entity.getValue2();
                    if (value != null) {
                        paint.setColor(value.getColor());
                        paint.setTextAlign(Paint.Align.RIGHT);
                        canvas.drawText(value.getValue(),
                                spaceX - padding,
                                (startY + ((j + 1) * OffsetY + fontHeight * (j + 1))),
                                paint);
                    }
                }
            }
        }
    }

    /**
     * Paints one text row across the left half of the quadrant, in the band between the horizontal
     * divider and the quadrant height, split into two cells by a vertical line. Each cell holds a
     * label in mQuantizationColor1 and a right-aligned value in mQuantizationColor2:
     * thanCommission in the first cell, commission in the second.
     */
    private void drawQuantization(Canvas canvas) {
        if (hasDrawData()) {
            Paint paint = new Paint();
            paint.setColor(mQuantizationColor1);
            paint.setTextSize(mQuantizationSize);
            paint.setAntiAlias(true);

            Paint p = new Paint();
            p.setColor(borderColor);
            p.setAntiAlias(true);
            p.setStrokeWidth(mDivideLineWidth);
            p.setStyle(Paint.Style.STROKE);

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = (float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
            float padding = getResources().getDimension(R.dimen.stock_price_padding);
            float textPaddingY = fontHeight / 4f;
            // Half the quadrant width net of one line width, with the cell divider halfway into
            // it. Example: width 1001 and line width 1 give spaceX 500 and a divider at (500 - 1)
            // / 2 = 249.5.
            float spaceX = (dataQuadrant.getQuadrantWidth() - mDivideLineWidth) / 2;
            float spaceY = dataQuadrant.getQuadrantHeight() - mDivideHorizontalLinePosition - mDivideLineWidth;
            canvas.drawLine((spaceX - mDivideLineWidth) / 2, mDivideHorizontalLinePosition - mDivideLineWidth,
                    (spaceX - mDivideLineWidth) / 2, dataQuadrant.getQuadrantHeight(), p);

            // Middle of the band below the divider, pushed down a quarter of the font height so
            // the text sits about the middle rather than above it.
            float y = mDivideHorizontalLinePosition + mDivideLineWidth + spaceY / 2f + textPaddingY;
            canvas.drawText("委比", padding, y, paint);

            // One Paint serves all four texts, so alignment and color are reset before each draw.
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(mQuantizationColor2);
            canvas.drawText(mHandicapData.get(0).getThanCommission(),
                    (spaceX - mDivideLineWidth) / 2 - padding,
                    y,
                    paint);

            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(mQuantizationColor1);
            canvas.drawText("委差",
                    padding + (spaceX - mDivideLineWidth) / 2,
                    y,
                    paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(mQuantizationColor2);
            canvas.drawText(mHandicapData.get(0).getCommission(),
                    spaceX - padding,
                    y,
                    paint);
        }
    }

    private float getPostOffset() {
        return 10;
    }

    private float getXSpacing() {
        return 30;
    }

    /**
     * Dividers go first so the text from both panels is painted over them.
     */
    protected void drawHandicap(Canvas canvas) {
        DrawDivideLine(canvas);
        drawFive(canvas);
        drawDetail(canvas);
    }

    public float getDetailFontSize() {
        return mDetailFontSize;
    }

    public float getDivideHorizontalLinePosition() {
        return mDivideHorizontalLinePosition;
    }

    public float getDivideLineWidth() {
        return mDivideLineWidth;
    }

    public float getDivideVerticalLinePosition() {
        return mDivideVerticalLinePosition;
    }

    public float getFiveFontSize() {
        return mFiveFontSize;
    }

    public IChartData<HandicapEntity> getHandicapData() {
        return mHandicapData;
    }

    public int getQuantizationColor1() {
        return mQuantizationColor1;
    }

    public int getQuantizationColor2() {
        return mQuantizationColor2;
    }

    public float getQuantizationSize() {
        return mQuantizationSize;
    }

    @Override
    protected boolean hasDrawData() {
        // A null data reference or one that reports no data suppresses every handicap painter.
        return mHandicapData != null && mHandicapData.hasData();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base view draws first, so the handicap panels land on top of it.
        super.onDraw(canvas);
        if (hasDrawData()) {
            drawHandicap(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int height = b - t;
        // Integer division truncates before the multiply: a width of 1000 gives 1000 / 7 = 142,
        // times 4 = 568 rather than 571.4.
        mDivideVerticalLinePosition = (r - l) / 7 * 4;
        mDivideHorizontalLinePosition = dataQuadrant.getQuadrantPaddingHeight();
    }

    /**
     * Setters only store the value and request no redraw, so a change shows on the next draw.
     */
    public void setDetailFontSize(float detailFontSize) {
        mDetailFontSize = detailFontSize;
    }

    public void setDivideHorizontalLinePosition(
            float divideHorizontalLinePosition) {
        mDivideHorizontalLinePosition = divideHorizontalLinePosition;
    }

    public void setDivideLineWidth(float divideLineWidth) {
        mDivideLineWidth = divideLineWidth;
    }

    /**
     * Overwritten by the next onLayout, as is the horizontal position.
     */
    public void setDivideVerticalLinePosition(float divideVerticalLinePosition) {
        mDivideVerticalLinePosition = divideVerticalLinePosition;
    }

    public void setFiveFontSize(float fiveFontSize) {
        mFiveFontSize = fiveFontSize;
    }

    /**
     * Stores the reference as given; the painters read only entry 0.
     */
    public void setHandicapData(IChartData<HandicapEntity> handicapData) {
        mHandicapData = handicapData;
    }

    public void setQuantizationColor1(int quantizationColor1) {
        mQuantizationColor1 = quantizationColor1;
    }

    public void setQuantizationColor2(int quantizationColor2) {
        mQuantizationColor2 = quantizationColor2;
    }

    public void setQuantizationSize(float quantizationSize) {
        mQuantizationSize = quantizationSize;
    }
}
