package com.renvevan.qfgj.product.ui.chart;

import android.view.MotionEvent;

/**
 * Matches View.onTouchEvent, so a view can forward its events unchanged.
 */
public interface IGestureDetector {

	/**
	 * Analyze the given motion event and, if applicable, handle the gesture.
	 * 
	 * @param event
	 * @return
	 */
	boolean onTouchEvent(MotionEvent event);
}
