package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import unnamed.ResourceUtils;

/**
 * Intraday price chart: draws the wave of the first entity as a line over maxDisplayNumber
 * points and fills the area under it. The value range covers the wave, the day's high and low
 * and yesterday's close.
 */
public class MinuteChart extends GridChart {
	private IChartData<MinuteEntity> minuteData;
	/**
	 * Fill under the line; the line itself is drawn in the same colour made opaque.
	 */
	private int fillColor = Color.LTGRAY;
	private int maxDisplayNumber = 241;

	public MinuteChart(Context context) {
		super(context);
		// room for the bottom titles
		axisXBottomTitleQuadrantHeight = ResourceUtils.dpToPx(15);
	}

	@Override
	protected boolean hasDrawData() {
		// Only the first entity's wave is drawn, so only it is checked.
		return minuteData != null && minuteData.hasData() && minuteData.get(0).getWaveData() != null
				&& minuteData.get(0).getWaveData().hasData();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasDrawData()) {
			return;
		}
		MinuteEntity entity = minuteData.get(0);
		IChartData<Float> wave = entity.getWaveData();
		// Seeded from the first value; hasDrawData has made sure there is one.
		double max = wave.get(0);
		double min = max;
		for (int i = 0; i < wave.size(); i++) {
			max = Math.max(max, wave.get(i));
			min = Math.min(min, wave.get(i));
		}
		// zero means not known
		double[] bounds = { entity.getHigh(), entity.getLow(), entity.getYClose() };
		for (double v : bounds) {
			// Only positive values widen the range, so zero and negative bounds are skipped.
			if (v > 0) {
				max = Math.max(max, v);
				min = Math.min(min, v);
			}
		}
		// A flat range is widened by 1 each way, so the division below is never by zero. For
		// example, all values of 10 give 9..11 and a line in the middle.
		if (max == min) {
			max += 1;
			min -= 1;
		}

		float startX = dataQuadrant.getQuadrantPaddingStartX();
		float bottom = dataQuadrant.getQuadrantPaddingEndY();
		// maxDisplayNumber points span the full width. For example, 241 points give width/240 per
		// step.
		float step = dataQuadrant.getQuadrantPaddingWidth() / (maxDisplayNumber - 1);
		Path line = new Path();
		float x = startX;
		// Points past maxDisplayNumber are not drawn.
		for (int i = 0; i < wave.size() && i < maxDisplayNumber; i++) {
			x = startX + step * i;
			float y = (float) (bottom - (wave.get(i) - min) / (max - min) * dataQuadrant.getQuadrantPaddingHeight());
			if (i == 0) {
				line.moveTo(x, y);
			} else {
				line.lineTo(x, y);
			}
		}
		// The fill follows the line, drops from the last x to the bottom, and closes back at the
		// start.
		Path fill = new Path(line);
		fill.lineTo(x, bottom);
		fill.lineTo(startX, bottom);
		fill.close();

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(fill, paint);
		paint.setStyle(Paint.Style.STROKE);
		// OR with 0xff000000 sets the alpha to 255 and keeps the colour.
		paint.setColor(fillColor | 0xff000000);
		canvas.drawPath(line, paint);
	}

	public int getMaxDisplayNumber() {
		return maxDisplayNumber;
	}

	public void setMaxDisplayNumber(int maxDisplayNumber) {
		this.maxDisplayNumber = maxDisplayNumber;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
	}

	/**
	 * Takes null to clear the chart. Does not redraw.
	 */
	public void setMinuteData(IChartData<MinuteEntity> minuteData) {
		this.minuteData = minuteData;
	}
}
