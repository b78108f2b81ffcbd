/*
 * A TextView that opens a SpinnerPopupWindow directly below itself when tapped, with the popup as
 * wide as the text view. The window is built in the first layout pass, once the width is known,
 * and takes whichever adapter was set before then; later setAdapter calls go straight to it. With
 * a LimitDoubleSpinnerAdapter, choosing a row writes its name into the text, closes the window and
 * reports the position to the SelectListener.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.adapter.LimitDoubleSpinnerAdapter;

import unnamed.AppLog;

/**
 * @description 此类只使用再TextView为了专门获取大小的情况
 */
public class SpinnerTextView extends TextView {

	private ListAdapter mAdapter;
	private SpinnerPopupWindow mPop;
	private int width;
	protected static final String Tag = "SpinnerTextView";
	private SelectListener mSelectListener;
	
	public SpinnerTextView(Context context) {
		this(context, null);
	}

	public SpinnerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SpinnerTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The listener is removed at once so the window is built only on the first
						// layout; clicks and dismiss() rely on that pass having run.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
						width = getWidth();
						AppLog.debug(Tag, "w="+width);
						mPop = new SpinnerPopupWindow(context, width);
						mPop.setAdapter(mAdapter);
					}
				});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative y offset of half a dp lifts the window so it slightly overlaps the
				// text view's bottom edge.
				mPop.getPopWindow().showAsDropDown(SpinnerTextView.this,0,-App.getInstance().dpToPx(0.5f));
			}
		});
	}

	public void dismiss() {
		mPop.dismiss();
	}

	public void setAdapter(ListAdapter adapter) {
		if (adapter instanceof LimitDoubleSpinnerAdapter) {
			((LimitDoubleSpinnerAdapter)adapter).setListener(new LimitDoubleSpinnerAdapter.ItemClickListener() {
				@Override
				public void onItemClick(String name, int position) {
					SpinnerTextView.this.setText(name);
					SpinnerTextView.this.clearFocus();
					SpinnerTextView.this.mPop.dismiss();
					if (null != mSelectListener) {
						SpinnerTextView.this.mSelectListener.onSelect(position);
					}
					AppLog.debug(Tag, "name="+name+",position"+position);
				}
			});
		}
		this.mAdapter = adapter;
		if (mPop != null) {
			mPop.setAdapter(adapter);
		}
	}
	
	public void setSelectListener(SelectListener selectListener) {
		this.mSelectListener = selectListener;
	}
	
	public interface SelectListener {
		public void onSelect(int position);
	}
}
