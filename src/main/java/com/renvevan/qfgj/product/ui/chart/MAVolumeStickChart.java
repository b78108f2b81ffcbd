package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * K-line volume chart: the same window, range and MA lines as MACandleStickChart, with a volume
 * bar rising from the bottom for each stick. The range starts at 0, the low of every volume.
 */
public class MAVolumeStickChart extends MACandleStickChart {

	public MAVolumeStickChart(Context context) {
		super(context);
	}

	@Override
	protected void drawSticks(Canvas canvas) {
		Paint paint = new Paint();
		float width = getStickWidth();
		float x = dataQuadrant.getQuadrantPaddingStartX();
		for (int i = getDisplayFrom(); i < stickData.size(); i++) {
			// Every stick must be a VolumeEntity, or the cast throws.
			VolumeEntity entity = (VolumeEntity) stickData.get(i);
			paint.setColor(entity.getClose() >= entity.getOpen() ? positiveStickFillColor : negativeStickFillColor);
			// Each bar reaches from its getHigh value down to the padded bottom.
			canvas.drawRect(x, valueToY(entity.getHigh()), x + width - stickSpacing, dataQuadrant.getQuadrantPaddingEndY(), paint);
			x += width;
		}
	}
}
