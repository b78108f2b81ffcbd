/*
 * Turns raw touch events into horizontal move and zoom callbacks for a chart view. With one
 * pointer down, it follows the average X of the pointers and fires onMoveRight or onMoveLeft when
 * that moves past the touch slop. With two pointers, it compares the distance between them against
 * the span slop and fires onZoomOut or onZoomIn through the inherited zoom listener. Mode and
 * distances live in superclass fields shared with calcDistance, and events not fully handled here
 * pass on to the superclass.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

public class SlipGestureDetector<T extends ISlipable> extends ZoomGestureDetector<IZoomable> {

	private static final int LONG_PRESS = 2;
	private static final int SHOW_PRESS = 1;
	private static final int TAP = 3;

	private boolean mPointerUp;
	private float mLastFocusX;
	private float mLastFocusY;
	/**
	 * Slops start at Integer.MAX_VALUE so that, with a null instance, real finger travel can never
	 * exceed them and no callback fires.
	 */
	private int mTouchSlop = Integer.MAX_VALUE;
	private int mSpanSlop = Integer.MAX_VALUE;
	private int mMinSpan = Integer.MIN_VALUE;

	private Handler mHandler;
	private OnSlipGestureListener onSlipGestureListener;

	public SlipGestureDetector(Context context, ISlipable instance) {
		super(instance);
		if(instance!=null){
			onSlipGestureListener = instance.getOnSlipGestureListener();
			mTouchSlop = instance.getTouchSlop(); // 这么处理值处理一次,后面用缓存即可
			mSpanSlop = instance.getSpanSlop();
			mMinSpan = 5;
		}

		Log.v("wujun", "mTouchSlop = " + mTouchSlop + "  mSpanSlop = " + mSpanSlop + "  mMinSpan = " + mMinSpan);

		mHandler = new GestureHandler();
	}

	/**
	 * Averages the X of all pointers, leaving out the one lifting on ACTION_POINTER_UP: with
	 * pointers at 100 and 300, the result is 200 while both stay down and 100 when the second
	 * lifts. The result is truncated to an int.
	 */
	private static int getFocusX(MotionEvent ev) {
		final boolean pointerUp = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
		final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

		// Determine focal point
		float sumX = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i)
				continue;
			sumX += ev.getX(i);
		}
		final int div = pointerUp ? count - 1 : count;
		final int focusX = (int) (sumX / div);
		return focusX;
	}

	protected PointF startPointA;
	protected PointF startPointB;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (ev.getPointerCount() == 1) { // 第一个手指按下，开始计算手势
				touchMode = 1; // 单指模式
				Log.v("wujun", "touchMode = TOUCH_MODE_SINGLE");
			}
			Log.v("wujun", "event.getX(0) = " + ev.getX(0) + " event.getY(0) = " + ev.getY(0));
			mLastFocusX = getFocusX(ev);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mPointerUp = true;
			Log.v("wujun", "upIndex = " + ev.getActionIndex());
			mLastFocusX = getFocusX(ev);
			startPointA = null;
			startPointB = null;
			// 继续执行 ACTION_POINTER_DOWN 的处理

		case MotionEvent.ACTION_POINTER_DOWN:
			olddistance = calcDistance(ev);
			if (ev.getPointerCount() == 2) {
				touchMode = 2; // 双指模式
				startPointA = new PointF(ev.getX(0), ev.getY(0));
				startPointB = new PointF(ev.getX(1), ev.getY(1));
			}
			mLastFocusX = getFocusX(ev);
			return true;

		case MotionEvent.ACTION_UP:
			mLastFocusX = 0;
			startPointA = null;
			startPointB = null;
			break;

		case MotionEvent.ACTION_MOVE: {
			if (ev.getPointerCount() == 2) { // 第二根手指按下了，开始缩放
				touchMode = 2;
			} else {
				// 单指操作，有时两指在下降时，收到ACTION_MOVE，然后收到ACTION_POINTER_UP，也是单指操作
				touchMode = 1;
			}

			if (touchMode == 2) {
				newdistance = calcDistance(ev);
				// olddistance moves only after a callback fires, so small changes add up until
				// they pass mSpanSlop.
				if (onZoomGestureListener != null && Math.abs(newdistance - olddistance) > mSpanSlop) {
					if (newdistance > olddistance) {
						onZoomGestureListener.onZoomOut(instance, ev);
					} else {
						onZoomGestureListener.onZoomIn(instance, ev);
					}
					olddistance = newdistance;
				}
			} else if (touchMode == 1) {
				// 处理左右移动
				final int focusX = getFocusX(ev);
				// Example: last focus 100, now 130, slop 20 gives scrollX 30 and onMoveRight, and
				// the baseline becomes 130. Below the slop the baseline stays put, so slow drags
				// add up.
				final float scrollX = focusX - mLastFocusX;

				if (onSlipGestureListener != null && Math.abs(scrollX) > mTouchSlop) {
					if (scrollX > 0) {
						onSlipGestureListener.onMoveRight((ISlipable) instance, ev);
					} else {
						onSlipGestureListener.onMoveLeft((ISlipable) instance, ev);
					}
					mLastFocusX = focusX;
				}
			}

			return true;
		}
		}
		// Only ACTION_DOWN, ACTION_UP and unlisted actions reach this call, since the other cases
		// return true.
		return super.onTouchEvent(ev);
	}

	/**
	 * Does nothing for the three known message codes and throws for any other code.
	 */
	class GestureHandler extends Handler {
		private GestureHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRESS:
				break;

			case LONG_PRESS:
				break;

			case TAP:
				break;

			default:
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}
}
