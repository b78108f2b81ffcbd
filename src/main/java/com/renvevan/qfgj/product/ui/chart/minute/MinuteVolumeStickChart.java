/*
 * Replaces the mole-based sticks with plain volume bars sharing one fixed color.
 * calcDataValueRange sets the scale from zero up to the largest volume in the visible window.
 * drawSticks then paints one rectangle per item, each rising from the quadrant bottom to the
 * scaled volume. The window logic differs from the parent: with axis position 4 the start is
 * clamped to zero, so the newest items show once the data exceeds maxDisplayNum. calcBindPoint
 * places the cross lines on the touched bar's volume, using the same column layout as drawing.
 */
package com.renvevan.qfgj.product.ui.chart.minute;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import unnamed.ResourceUtils;

public class MinuteVolumeStickChart extends MinuteStickChart {

	public MinuteVolumeStickChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MinuteVolumeStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MinuteVolumeStickChart(Context context) {
		super(context);
	}

	/**
	 * for bind point mode
	 */
	@Override
	protected PointF calcBindPoint(float x, float y) {
		// y comes from getVolume(), scaled into the current range; maxValue must differ from
		// minValue. x is the centre of the touched column.
		int index = calcSelectedIndex(x, y);
		float columnWidth = dataQuadrant.getQuadrantPaddingWidth()
				/ (maxDisplayNum);// 多少个价格就多少个格子
		double yValue = (stickData.get(index).getVolume() - minValue)
				/ (maxValue - minValue);
	   // Inverted because screen Y grows downward while larger volumes must sit higher.
	   yValue = 1 - yValue;

		float vY = (float) (dataQuadrant.getQuadrantPaddingHeight() * yValue + dataQuadrant
				.getQuadrantPaddingStartY());

		float vX = 0;
		if (axisYPosition == 4) {
			vX = (index - getDisplayFrom()) * columnWidth
					+ dataQuadrant.getQuadrantPaddingStartX() + columnWidth / 2;
		} else {
			// This is the column count from the right edge: with 150 items, index 149 gives 1.
			int displayFrom = stickData.size() - index;
			if (displayFrom > maxDisplayNum) {
				// outside the displayed sticks: keep the touched x
				vX = x;
			} else {
				columnWidth = dataQuadrant.getQuadrantPaddingWidth()
						/ maxDisplayNum;
				// With a 300 px width and 100 columns, index 149 of 150 gives endX - 3 + 1.5, the
				// middle of the last column.
				vX = dataQuadrant.getQuadrantPaddingEndX() - (stickData.size() - index) * columnWidth
				+ columnWidth / 2;
			} 

		}
		return new PointF(vX, vY);
	}

	@Override
	protected void calcDataValueRange() {
		// Seeds the maximum from the first item, so stickData must be non-empty.
		double tempMaxValue = stickData.get(0).getVolume();
		for (int i = Math.max(0, getDisplayFrom()); i < getDisplayTo()
				&& i < stickData.size(); ++i) {
			MinuteEntity tmpEntity = null;
			if (axisYPosition == 4) {
				tmpEntity = stickData.get(i);
			} else {
				// For right-aligned charts the loop counter counts back from the newest item.
				tmpEntity = stickData.get(stickData.size() - 1 - i);
			}
			double tempVolume = tmpEntity.getVolume();
			tempMaxValue = tempVolume > tempMaxValue ? tempVolume : tempMaxValue;
		}
		maxValue = tempMaxValue;
		// Volume bars always start at zero, so the scale runs from 0 to the window maximum.
		minValue = 0;
	}

	@Override
	public int getDisplayFrom() {
		// Example: 150 items and maxDisplayNum 100 give 50; with 40 items axis position 4 clamps
		// this to 0, while other positions keep -60.
		int from = stickData.size() - maxDisplayNum;
		if (axisYPosition == 4) {
			from = from <= 0 ? 0 : from;
		} else {
			from = stickData.size() - maxDisplayNum;
		}
		return from;
	}

	@Override
	public int getDisplayTo() {
		int from = stickData.size() - maxDisplayNum;
		// from is clamped to at most zero. Example with axis position 4: 40 items give -60 + 0 +
		// 100 = 40, and 150 items give 0 + 50 + 100 = 150, so the result is the data size in both
		// cases.
		from = from > 0 ? 0 : from;
		if (axisYPosition == 4) {
			return from + getDisplayFrom() + maxDisplayNum;
		} else {
			return stickData.size() - 1;
		}
	}

	@Override
	protected void drawSticks(Canvas canvas) {

		if (stickData == null)
			return;
		if (axisYPosition == 4) {
			Paint paint = new Paint();
			paint.setColor(ResourceUtils
					.getColor(R.color.minute_chart_volume_new));
			// Each bar is one column minus the gap: a 600 px width, 100 columns and spacing 4 give
			// a 2 px bar on a 6 px step.
			float columnWidth = dataQuadrant.getQuadrantPaddingWidth()
					/ getMaxDisplayNumber() - stickSpacing;

			float startX = dataQuadrant.getQuadrantPaddingStartX();
			for (int i = getDisplayFrom(); i < getDisplayTo()
					&& i < stickData.size(); ++i) {
				MinuteEntity entity = stickData.get(i);
				// Negative volumes are clamped to zero inside the entity itself, so the stored
				// data changes.
				if (entity.getVolume() < 0) {
					entity.setVolume(0);
				}
				double yValue = (entity.getVolume() - minValue)
						/ (maxValue - minValue);
				yValue = 1 - yValue;
				float height = 0;

				// startY is the bar top. height is still 0 here and only holds the full quadrant
				// height for the bar bottom below.
				float startY = (float) (dataQuadrant.getQuadrantPaddingStartY()
						+ height + dataQuadrant.getQuadrantPaddingHeight() * yValue);
				height = dataQuadrant.getQuadrantPaddingHeight();
				canvas.drawRect(startX, height
						+ dataQuadrant.getQuadrantPaddingStartY(), startX
						+ columnWidth, startY, paint);
				startX += stickSpacing + columnWidth;
			}
		} else {
			Paint paint = new Paint();
			paint.setColor(ResourceUtils
					.getColor(R.color.minute_chart_volume_new));
			float columnWidth = dataQuadrant.getQuadrantPaddingWidth()
					/ getMaxDisplayNumber() - stickSpacing;
			// The newest item is drawn in the last column, and each earlier one steps left by a
			// bar plus a gap.
			float endX = dataQuadrant.getQuadrantPaddingEndX() - columnWidth;

			for (int i = stickData.size() - 1; i >= 0 && i >= getDisplayFrom(); i--) {
				MinuteEntity entity = stickData.get(i);
				if (entity.getVolume() < 0) {
					entity.setVolume(0);
				}
				double yValue = (entity.getVolume() - minValue)
						/ (maxValue - minValue);
				yValue = 1 - yValue;
				float height = 0;

				float startY = (float) (dataQuadrant.getQuadrantPaddingStartY()
						+ height + dataQuadrant.getQuadrantPaddingHeight() * yValue);
				height = dataQuadrant.getQuadrantPaddingHeight();
				canvas.drawRect(endX, height
						+ dataQuadrant.getQuadrantPaddingStartY(), endX
						+ columnWidth, startY, paint);
				endX -= stickSpacing + columnWidth;
			}
		}
	}
	@Override
	protected void onDraw(Canvas canvas) {
		
		// MinuteStickChart.onDraw calls this class's drawSticks and, in turn, its
		// calcDataValueRange through the range step, so the volume layout applies.
		super.onDraw(canvas);
	}
}
