/*
 * Values map linearly onto the padded height of the chart's data quadrant: the chart minimum lands
 * on the padded bottom edge and the maximum on the padded top.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvevan.qfgj.product.ui.chart.minute.MinuteDataGridChart;

/**
 * One stick of a stick chart. setPro sets its look; setUp places it in its chart's quadrant,
 * scaled to the chart's value range.
 */
public abstract class StickMole extends RectMole {
	protected int stickFillColor;
	protected int stickBorderColor;
	protected int stickStrokeWidth;
	protected int stickSpacing;

	public abstract void setPro();

	public void setUp(IChart chart, IMeasurable data, float from, float width) {
		super.setUp(chart);
		// setPro runs before the geometry is worked out, so stickSpacing already holds its value
		// when right is computed.
		setPro();
		// Any chart that is not a MinuteDataGridChart fails here with a ClassCastException.
		MinuteDataGridChart inChart = (MinuteDataGridChart) chart;
		Quadrant quadrant = inChart.dataQuadrant;
		double range = inChart.getMaxValue() - inChart.getMinValue();
		left = from;
		right = from + width - stickSpacing;
		// Example: with min 10, max 20, padded end Y 200 and padded height 100, a high of 15 gives
		// 200 - 0.5 * 100 = 150.
		top = (float) (quadrant.getQuadrantPaddingEndY()
				- (data.getHigh() - inChart.getMinValue()) / range * quadrant.getQuadrantPaddingHeight());
		bottom = (float) (quadrant.getQuadrantPaddingEndY()
				- (data.getLow() - inChart.getMinValue()) / range * quadrant.getQuadrantPaddingHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(stickFillColor);
		canvas.drawRect(this, paint);
		// The second pass strokes the same rectangle in the border colour, over the fill drawn by
		// the first pass.
		paint.setColor(stickBorderColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stickStrokeWidth);
		canvas.drawRect(this, paint);
	}
}
