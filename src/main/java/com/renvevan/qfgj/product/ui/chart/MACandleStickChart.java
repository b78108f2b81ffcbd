/*
 * Draws candlesticks with moving-average lines over the GridChart grid. Each onDraw first lets
 * GridChart draw the border, grid and bottom titles. Then, only when there are sticks, it works
 * out the value range for the shown window. It places the sticks and then the lines through
 * valueToY, which reads that range, so the range has to be worked out before either of them draws.
 * The window is the last maxDisplayNumber sticks, and each stick takes an equal slice of the
 * padded width.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

/**
 * K-line chart: draws the last maxDisplayNumber sticks left to right, then the MA lines over them
 * and the MA titles in the top title strip. Each line's last point belongs to the last stick.
 * The value range covers the shown sticks and line points.
 */
public class MACandleStickChart extends GridChart {
	protected IChartData<IStickEntity> stickData;
	protected List<LineEntity<DateValueEntity>> linesData;
	/**
	 * Size of the window in sticks, and also the divisor of the padded width, so fewer sticks than
	 * this leave empty space on the right.
	 */
	protected int maxDisplayNumber = 60;
	protected int positiveStickFillColor = Color.RED;
	protected int negativeStickFillColor = Color.GREEN;
	/**
	 * Pixels left blank at the right of each stick's slot.
	 */
	protected int stickSpacing = 1;
	protected double maxValue;
	protected double minValue;

	public MACandleStickChart(Context context) {
		super(context);
	}

	@Override
	protected boolean hasDrawData() {
		return stickData != null && stickData.hasData();
	}

	/**
	 * Index of the first stick shown.
	 */
	protected int getDisplayFrom() {
		// For example, 100 sticks with 60 shown gives 40, and 30 sticks gives 0.
		return Math.max(0, stickData.size() - maxDisplayNumber);
	}

	protected float getStickWidth() {
		return dataQuadrant.getQuadrantPaddingWidth() / maxDisplayNumber;
	}

	/**
	 * Maps values linearly: minValue lands on the padded bottom and maxValue on the padded top.
	 */
	protected float valueToY(double value) {
		return (float) (dataQuadrant.getQuadrantPaddingEndY()
				- (value - minValue) / (maxValue - minValue) * dataQuadrant.getQuadrantPaddingHeight());
	}

	protected void calcValueRange() {
		int from = getDisplayFrom();
		// Seeds the range from the first shown stick, so at least one stick must exist, which
		// onDraw checks through hasDrawData first.
		maxValue = stickData.get(from).getHigh();
		minValue = stickData.get(from).getLow();
		for (int i = from; i < stickData.size(); i++) {
			maxValue = Math.max(maxValue, stickData.get(i).getHigh());
			minValue = Math.min(minValue, stickData.get(i).getLow());
		}
		if (linesData != null) {
			// Only each line's last shown points count, matching how drawLines aligns lines to the
			// right; for example, 60 shown sticks and a 55-point line use all 55 points.
			int shown = stickData.size() - from;
			for (LineEntity<DateValueEntity> line : linesData) {
				List<DateValueEntity> points = line.getLineData();
				for (int j = Math.max(0, points.size() - shown); j < points.size(); j++) {
					maxValue = Math.max(maxValue, points.get(j).getValue());
					minValue = Math.min(minValue, points.get(j).getValue());
				}
			}
		}
		// Flat data, for example every high and low at 10, becomes the range 10 to 11, so valueToY
		// never divides by zero.
		if (maxValue <= minValue) {
			maxValue = minValue + 1;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasDrawData()) {
			return;
		}
		calcValueRange();
		drawSticks(canvas);
		drawLines(canvas);
	}

	protected void drawSticks(Canvas canvas) {
		Paint paint = new Paint();
		float width = getStickWidth();
		float x = dataQuadrant.getQuadrantPaddingStartX();
		for (int i = getDisplayFrom(); i < stickData.size(); i++) {
			// The cast needs every stick here to be an OHLCEntity.
			OHLCEntity entity = (OHLCEntity) stickData.get(i);
			paint.setColor(entity.getClose() >= entity.getOpen() ? positiveStickFillColor : negativeStickFillColor);
			// The wick sits in the middle of the body; with width 10 and spacing 1 it falls at x +
			// 4.5, halfway across the 9-pixel body.
			float center = x + (width - stickSpacing) / 2;
			canvas.drawLine(center, valueToY(entity.getHigh()), center, valueToY(entity.getLow()), paint);
			float top = valueToY(Math.max(entity.getOpen(), entity.getClose()));
			float bottom = valueToY(Math.min(entity.getOpen(), entity.getClose()));
			// a flat candle still shows as a line
			canvas.drawRect(x, top, x + width - stickSpacing, Math.max(bottom, top + 1), paint);
			x += width;
		}
	}

	protected void drawLines(Canvas canvas) {
		if (linesData == null) {
			return;
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setTextSize(longitudeFontSize);
		float width = getStickWidth();
		float titleX = dataQuadrant.getQuadrantPaddingStartX();
		int from = getDisplayFrom();
		for (LineEntity<DateValueEntity> line : linesData) {
			paint.setColor(line.getLineColor());
			List<DateValueEntity> points = line.getLineData();
			// stick index of point j, when the last point belongs to the last stick
			int offset = stickData.size() - points.size();
			Path path = new Path();
			boolean started = false;
			// started makes the first drawn point move the pen rather than draw a segment from the
			// path origin.
			for (int j = Math.max(0, from - offset); j < points.size(); j++) {
				float x = dataQuadrant.getQuadrantPaddingStartX() + (j + offset - from) * width + (width - stickSpacing) / 2;
				float y = valueToY(points.get(j).getValue());
				if (started) {
					path.lineTo(x, y);
				} else {
					path.moveTo(x, y);
					started = true;
				}
			}
			canvas.drawPath(path, paint);

			// Each title is filled in its line's colour just above the quadrant top and moves the
			// next title right by its own width plus two spaces; the paint then goes back to
			// stroke for the next path.
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText(line.getTitle(), titleX, dataQuadrant.getQuadrantStartY() - borderWidth, paint);
			titleX += paint.measureText(line.getTitle() + "  ");
			paint.setStyle(Paint.Style.STROKE);
		}
	}

	public int getMaxDisplayNumber() {
		return maxDisplayNumber;
	}

	/**
	 * Takes effect on the next draw, where it changes both the window and the stick width.
	 */
	public void setMaxDisplayNumber(int maxDisplayNumber) {
		this.maxDisplayNumber = maxDisplayNumber;
	}

	public void setPositiveStickFillColor(int positiveStickFillColor) {
		this.positiveStickFillColor = positiveStickFillColor;
	}

	public void setNegativeStickFillColor(int negativeStickFillColor) {
		this.negativeStickFillColor = negativeStickFillColor;
	}

	public void setStickSpacing(int stickSpacing) {
		this.stickSpacing = stickSpacing;
	}

	public IChartData<IStickEntity> getStickData() {
		return stickData;
	}

	/**
	 * Takes null to clear the chart. Does not redraw.
	 */
	public void setStickData(IChartData<IStickEntity> stickData) {
		this.stickData = stickData;
	}

	/**
	 * Takes null to draw no lines. Does not redraw.
	 */
	public void setLinesData(List<LineEntity<DateValueEntity>> linesData) {
		this.linesData = linesData;
	}
}
