/*
 * Drawable part with a setup step taking an IChart and a draw step onto a Canvas.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.graphics.Canvas;

public interface IMole {
	void draw(Canvas canvas);

	void setUp(IChart chart);
}
