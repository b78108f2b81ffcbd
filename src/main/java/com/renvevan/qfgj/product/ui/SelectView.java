/*
 * A TextView that acts as one button of a single-choice group. Clicking it while enabled marks it
 * selected and asks the ViewManager for its identifier to deselect every other registered view. It
 * then calls the optional onSelectButtonClick callback. setIdentifier must run before the first
 * click, because both registration and notification look up the manager by that identifier.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class SelectView extends TextView implements View.OnClickListener,
		IOtherShowed {

	private IIdentifier mIdentifier;
	private onSelectButtonClick mClickListener;
	/**
	 * Stays -1 until init sets the click listener in the constructor. Math.random returns a value
	 * in [0,1), so it never becomes -1 again, and every later setOnClickListener call throws.
	 */
	private double mSingle = -1d;

	public SelectView(Context context) {
		super(context);
		init();
	}

	public SelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnClickListener(this);
	}

	public void clickImmediate() {
		setSelected(true);
		ViewManager.getInstance(mIdentifier).notifyShowChart(this);
		if (mClickListener != null) {
			mClickListener.onButtonClick(this);
		}

	}

	@Override
	public void onClick(View v) {
		if (isEnabled()) {
			clickImmediate();
		}
	}

	@Override
	public void onOtherShowed() {
		setSelected(false);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		// XOR passes on only a real change: calling setEnabled(true) on an enabled view does
		// nothing.
		if (isEnabled() ^ isEnabled) {
			super.setEnabled(isEnabled);
		}
	}

	public void setIdentifier(IIdentifier identifier) {
		this.mIdentifier = identifier;
		ViewManager.getInstance(mIdentifier).setOtherShowedListener(this);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		if (mSingle != -1d)
			throw new IllegalAccessError(
					"YOU CANN'T SET CLICK LISTENER AGAIN, BUT, YOU CAN USE INTERFACE onSelectButtonClick ");
		mSingle = Math.random();
	}

	public void setSelectButtonClickListener(onSelectButtonClick select) {
		this.mClickListener = select;
	}

	public interface onSelectButtonClick {
		/**
		 * {@link OnClickListener#onClick(View)}
		 */
		public void onButtonClick(View v);
	}

}
