package com.renvevan.qfgj.product.ui.chart;

import android.view.MotionEvent;

/**
 * Receives zoom gestures. Both callbacks do nothing by default; subclasses override them.
 */
public class OnZoomGestureListener {
	/**
	 * ZoomGestureDetector calls this on a pinch and onZoomOut on a spread.
	 */
	public void onZoomIn(IZoomable instance, MotionEvent event) {
	}

	public void onZoomOut(IZoomable instance, MotionEvent event) {
	}
}
