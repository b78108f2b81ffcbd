/*
 * A GridView that serves as the identifier of its SelectView cells. After every layout pass it
 * clicks the child at the stored index, so that cell becomes selected and the others are cleared.
 * Its ViewManager is dropped when it leaves the window.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 这个类要注意{#setNumColumns}的实现
 */
public class SelectViewContainer extends GridView implements IIdentifier {

	private int position = getFirstVisiblePosition();

	public SelectViewContainer(Context context) {
		super(context);
	}

	public SelectViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SelectViewContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		ViewManager.removeInstance(this);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!isInEditMode()) {
			// getChildAt counts only the children currently laid out, so the index is relative to
			// the visible cells.
			SelectView view = (SelectView) getChildAt(position);
			if (view != null) {
				view.clickImmediate();
			}
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Caps the column count at five: 8 becomes 5, while 3 stays 3.
		super.setNumColumns(numColumns > 5 ? 5 : numColumns);
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
