/*
 * A RelativeLayout subclass whose constructors and onFinishInflate only pass through to the
 * framework, adding no behaviour of their own.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class SpinnerPopupOther extends RelativeLayout {

	private ListView mListView;

	public SpinnerPopupOther(Context context) {
		super(context);
	}

	public SpinnerPopupOther(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public SpinnerPopupOther(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
	}
}
