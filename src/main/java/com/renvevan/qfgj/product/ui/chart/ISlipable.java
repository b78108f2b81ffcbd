package com.renvevan.qfgj.product.ui.chart;

/**
 * A chart that can be moved left and right with one finger. The slops are the distances a finger
 * or the finger spacing must change by before a gesture fires.
 */
public interface ISlipable extends IZoomable {
	OnSlipGestureListener getOnSlipGestureListener();

	int getTouchSlop();

	/**
	 * How far the spacing between two fingers must change before a zoom fires.
	 */
	int getSpanSlop();
}
