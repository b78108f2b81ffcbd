package com.renvevan.qfgj.product.ui.chart;

import android.view.MotionEvent;

/**
 * Receives left and right move gestures, each with the source ISlipable and its motion event.
 */
public interface OnSlipGestureListener {
	void onMoveLeft(ISlipable instance, MotionEvent event);

	void onMoveRight(ISlipable instance, MotionEvent event);
}
