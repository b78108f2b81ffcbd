/*
 * A bar of icon-and-text tabs shown at equal widths beneath a 1dp divider. It stays hidden until
 * initTab receives at least one item. Each tab view takes its item's id, and a click reports that
 * id through Listener. Normally a click moves the highlight and notifies only when the selection
 * changes. With setNoChangeTabState(true), every click is reported and the highlight stays put,
 * and overrideView can then move the highlight without notifying.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceUtils;

public class CTabBar extends LinearLayout implements View.OnClickListener {
	private Listener mListener;

	private LinearLayout mViewContainer;
	/**
	 * Holds the items from the last non-empty initTab call, in the same order as mViewList.
	 */
	private final List<tabItem> mItems = new ArrayList<tabItem>();
	private View[] mViewList;
	/**
	 * Index into mViewList of the highlighted tab. It is kept across initTab calls while it is
	 * still in range.
	 */
	private int mSelectedIndex = 0;
	private boolean noChangeTabState = false;

	public CTabBar(Context context) {
		super(context);
		init(context);
	}

	public CTabBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void clearHighlight() {
		for (View view : mViewList)
			view.setSelected(false);
	}

	/**
	 * Finds the clicked view's index by id, and the first match wins. An unknown id, or a click on
	 * the tab already selected, leaves the index unchanged, so neither the highlight nor the
	 * listener fires.
	 */
	private void clickListener(int viewId) {
		int j = mSelectedIndex;
		for (int i = 0; i < mViewList.length; i++)
			if (mViewList[i].getId() == viewId) {
				mSelectedIndex = i;
				break;
			}
		if (j != mSelectedIndex) {
			reloadHighlight();
			if (mListener != null)
				mListener.onTabClick(viewId);
		}
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		View line = new View(context);
		line.setBackgroundResource(R.color.line_color);
		addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.dpToPx(1)));

		mViewContainer = new LinearLayout(context);
		mViewContainer.setOrientation(LinearLayout.HORIZONTAL);
		mViewContainer.setGravity(Gravity.CENTER);
		addView(mViewContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// The bar stays hidden until initTab gets a non-empty list, because mViewList is null
		// before that.
		setVisibility(GONE);
	}

	private void reloadHighlight() {
		clearHighlight();
		mViewList[mSelectedIndex].setSelected(true);
	}

	/**
	 * A null or empty list hides the bar and keeps the old tabs. The selected index carries over
	 * to the new tabs when it fits the new list; otherwise the first tab is selected.
	 */
	public void initTab(List<tabItem> itemList) {
		if ((itemList == null) || (itemList.isEmpty())) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		mItems.clear();
		mViewContainer.removeAllViews();

		Context context = getContext();
		mItems.addAll(itemList);
		mViewList = new View[itemList.size()];
		if (mSelectedIndex >= mViewList.length)
			mSelectedIndex = 0;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < itemList.size(); i++) {
			View tab = inflater.inflate(R.layout.tab_item, null, false);
			ImageView imageView = (ImageView) tab.findViewById(R.id.image);
			TextView textView = (TextView) tab.findViewById(R.id.text);

			imageView.setImageResource(itemList.get(i).mImageId);
			textView.setText(itemList.get(i).mTextId);
			// A width of 0 with weight 1 gives every tab an equal share of the row.
			mViewContainer.addView(tab, new LinearLayout.LayoutParams(0,
					LayoutParams.WRAP_CONTENT, 1.0F));

			tab.setId(itemList.get(i).mId);
			mViewList[i] = tab;
			tab.setOnClickListener(this);
		}
		reloadHighlight();
	}

	@Override
	public void onClick(View v) {
		if (!noChangeTabState) {
			clickListener(v.getId());
		} else {
			if (mListener != null)
				mListener.onTabClick(v.getId());
		}

	}

	/**
	 * Marks the tab of a page shown by other means; the listener is not called. initTab must
	 * have run first.
	 */
	public void overrideView(int viewId) {
		// The loop has no break, so if several tabs share an id the last one ends up highlighted.
		// An id that is not found changes nothing.
		for (int i = 0; i < mViewList.length; i++)
			if (mViewList[i].getId() == viewId) {
				mSelectedIndex = i;
				reloadHighlight();
			}
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	public void setNoChangeTabState(boolean state) {
		noChangeTabState = state;
	}

	public static class tabItem {
		public final int mId;
		public final int mImageId;
		public final int mTextId;
		public boolean mUnread;

		/**
		 * The arguments are in the order id, text, image, which differs from the field order.
		 */
		public tabItem(int id, int textId, int imageId) {
			this.mId = id;
			this.mTextId = textId;
			this.mImageId = imageId;
			mUnread = false;
		}

		public void setUnread(boolean state) {
			mUnread = state;
		}
	}

	public static interface Listener {
		public void onTabClick(int currViewId);
	}
}
