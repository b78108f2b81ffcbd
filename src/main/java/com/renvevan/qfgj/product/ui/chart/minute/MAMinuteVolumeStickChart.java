/*
 * Volume stick chart whose overrides of onDraw, calcDataValueRange and onLayout only delegate to
 * the superclass, so it draws, scales and lays out exactly like MinuteVolumeStickChart. Its
 * constructors forward the standard view arguments.
 */
package com.renvevan.qfgj.product.ui.chart.minute;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * 
 * 分时量图 - 均线
 *
 */
public class MAMinuteVolumeStickChart extends MinuteVolumeStickChart {

	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	@Override
	protected void calcDataValueRange() {

		super.calcDataValueRange();
	
	}
	
	public MAMinuteVolumeStickChart(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public MAMinuteVolumeStickChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MAMinuteVolumeStickChart(Context context) {
		super(context);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
}
