package com.renvevan.qfgj.product.ui.chart;

import android.view.MotionEvent;

/**
 * Turns a two-finger spread into onZoomOut and a pinch into onZoomIn. The instance may be null;
 * then no listener is called.
 */
public class ZoomGestureDetector<T extends IZoomable> implements IGestureDetector {
	/**
	 * Change of the finger spacing, in pixels, that fires one zoom step.
	 */
	protected static final float MIN_DISTANCE = 10;

	/**
	 * 0 none, 1 one finger, 2 two fingers.
	 */
	protected int touchMode;
	protected float olddistance;
	protected float newdistance;
	protected T instance;
	protected OnZoomGestureListener onZoomGestureListener;

	/**
	 * A null instance leaves the listener null, so moves never call back.
	 */
	public ZoomGestureDetector(T instance) {
		this.instance = instance;
		if (instance != null) {
			onZoomGestureListener = instance.getOnZoomGestureListener();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// The mask removes the pointer index bits that ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// carry.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchMode = 1;
			break;
		case MotionEvent.ACTION_UP:
		// Lifting either finger stops zooming until a second finger goes down again.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = 0;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// The baseline spacing is taken when the second finger lands.
			olddistance = calcDistance(event);
			touchMode = 2;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == 2) {
				newdistance = calcDistance(event);
				// The spacing has to change by more than 10 pixels. olddistance moves only when a
				// step fires, so small moves add up until they pass the threshold.
				if (onZoomGestureListener != null && Math.abs(newdistance - olddistance) > MIN_DISTANCE) {
					if (newdistance > olddistance) {
						onZoomGestureListener.onZoomOut(instance, event);
					} else {
						onZoomGestureListener.onZoomIn(instance, event);
					}
					olddistance = newdistance;
				}
			}
			break;
		}
		// Every event is consumed, whatever its type.
		return true;
	}

	/**
	 * Distance between the first two pointers, or 0 for a single pointer.
	 */
	protected float calcDistance(MotionEvent event) {
		if (event.getPointerCount() <= 1) {
			return 0;
		}
		// Example: pointers at (0, 0) and (30, 40) are 50 apart.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
