package com.renvevan.qfgj.product.ui.chart;

/**
 * A chart that can be zoomed with a two-finger gesture.
 */
public interface IZoomable {
	/**
	 * The listener that zoom gestures are reported to; ISlipable adds one for slips.
	 */
	OnZoomGestureListener getOnZoomGestureListener();
}
