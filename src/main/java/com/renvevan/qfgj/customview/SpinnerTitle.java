/*
 * Shows a title text with a drop-down indicator, and when given more than one item lets a tap open
 * a SpinnerPopup anchored below it to switch the title. setTitle(List) copies the items into mList
 * and enables the view only for two or more; enabling also shows the indicator. Each opening
 * builds a new popup from mList. A row tap sets the title to that item's title and reports the
 * item id to the Listener, and any dismissal turns the indicator back and drops the popup.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class SpinnerTitle extends LinearLayout implements View.OnClickListener, SpinnerPopup.SpinnerPopupListener {

	public static abstract interface Listener {
		public abstract void onSpinnerSelect(int id);
	}

	class ListInflater {

		private static final String XML_ITEM = "item";
		private static final String XML_LIST = "list";
		private Context mContext;

		public ListInflater(Context context) {
			this.mContext = context;
		}

		public void inflate(int resId) {
		}
	}

	private List<SpinnerItem> mList = new ArrayList<SpinnerItem>(1);
	private Listener mListener;
	private Context mContext;
	private SpinnerPopup mSpinnerPopup;
	private RotateImageView mSpinnerInd;
	private TextView mTitle;
	private boolean mHasSpinner;

	public SpinnerTitle(Context context) {
		this(context, null);
	}

	public SpinnerTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	private void constructPopup() {
		this.mSpinnerPopup = new SpinnerPopup(this.mContext, this);
		this.mSpinnerPopup.addItem(this.mList);
		this.mSpinnerPopup.setClickListener(this);
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		setOnClickListener(this);
		this.mTitle = new TextView(this.mContext);
		this.mTitle.setTextAppearance(this.mContext, R.style.font_white_19);
		this.mSpinnerInd = new RotateImageView(this.mContext);
		this.mSpinnerInd.setImageResource(R.drawable.spinner_ind_down);
		this.mSpinnerInd.setPadding(ResourceUtils.dpToPx(2.0F), ResourceUtils.dpToPx(4.0F),
				ResourceUtils.dpToPx(2.0F), ResourceUtils.dpToPx(4.0F));
		addView(this.mTitle);
		addView(this.mSpinnerInd);

		// Starts disabled with the indicator hidden; a disabled view does not deliver clicks, so
		// no popup opens until setTitle receives more than one item.
		setEnabled(false);
	}

	public void Clear() {
		this.mList.clear();
		setEnabled(false);
	}

	public SpinnerTitle.ListInflater getListInflater() {
		return new SpinnerTitle.ListInflater(this.mContext);
	}

	/**
	 * A tap while the popup is open closes it; otherwise a fresh popup is built from the current
	 * mList and shown. The indicator is set to 180 on opening and back to 360 on closing.
	 */
	public void onClick(View view) {
		if ((this.mSpinnerPopup != null) && (this.mSpinnerPopup.isShowing())) {
			this.mSpinnerInd.setOrientation(360, true);
			this.mSpinnerPopup.dismiss();
			this.mSpinnerPopup = null;
		} else {
			this.mSpinnerInd.setOrientation(180, true);
			constructPopup();
			this.mSpinnerPopup.show();
		}
	}

	public void onItemClick(View view, int position) {
		// position indexes mList because the popup copied mList in the same order, and
		// view.getId() is the item id the popup's adapter set on the row.
		this.mTitle.setText(((SpinnerItem) this.mList.get(position)).getTitle());
		if (this.mListener != null)
			this.mListener.onSpinnerSelect(view.getId());
	}

	public void onPopupDismiss() {
		this.mSpinnerInd.setOrientation(360, true);
		this.mSpinnerPopup = null;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		int visibility;
		// 0 is VISIBLE and 8 is GONE, so the indicator takes no space when disabled.
		if (enabled)
			visibility = 0;
		else
			visibility = 8;
		this.mSpinnerInd.setVisibility(visibility);
	}

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	public void setTitle(CharSequence title) {
		this.mTitle.setText(title);
		setEnabled(false);
	}

	public void setTitle(List<SpinnerItem> items) {
		if ((items != null) && (!items.isEmpty())) {
			this.mList.clear();
			this.mList.addAll(items);

			// The loop has no break, so when several items are flagged selected the last one's
			// title wins; with none flagged the title text stays as it was.
			for (SpinnerItem item : items) {
				if (item.getSelected()) {
					this.mTitle.setText(item.getTitle());
				}
			}

			if (items.size() > 1)
				setEnabled(true);
			else
				setEnabled(false);
		}
	}
}
