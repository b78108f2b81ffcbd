/*
 * Shows a list of SpinnerItem rows in a full-screen PopupWindow dropped below an anchor view, on a
 * translucent dark background. show() creates the window through createPopupWindow, which calls
 * buildListView to make the ListView, measure the rows and size the list. The list uses MyAdapter
 * over mItems unless setAdapter supplied another adapter. A row tap dismisses the window, notifies
 * the SpinnerPopupListener and moves the selected flag to that item. Every dismissal drops mPopup
 * and mListView, so the next show() rebuilds and remeasures everything.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ResourceUtils;

public class SpinnerPopup {

	/**
	 * onItemClick follows a row tap, and onPopupDismiss follows every dismissal, including the one
	 * a row tap causes.
	 */
	public interface SpinnerPopupListener {

		public void onItemClick(View view, int position);

		public void onPopupDismiss();
	}

	/**
	 * Default adapter over mItems, which it reads live; a selected item gets the check drawable at
	 * the right end of its title.
	 */
	class MyAdapter extends BaseAdapter {
		private Drawable mRightDrawable;

		public MyAdapter() {
			this.mRightDrawable = SpinnerPopup.this.mContext.getResources()
					.getDrawable(R.drawable.spinner_checked);
			// setCompoundDrawables draws at the drawable's bounds, so the bounds are set once to
			// the intrinsic size, or the check mark would not show.
			this.mRightDrawable.setBounds(0, 0,
					this.mRightDrawable.getIntrinsicWidth(),
					this.mRightDrawable.getIntrinsicHeight());
		}

		public int getCount() {
			return SpinnerPopup.this.mItems.size();
		}

		public Object getItem(int position) {
			return SpinnerPopup.this.mItems.get(position);
		}

		public long getItemId(int position) {
			return ((SpinnerItem) SpinnerPopup.this.mItems.get(position))
					.getId();
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) SpinnerPopup.this.mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.spinner_item, null);
				SpinnerPopup.ViewHolder newHolder = new SpinnerPopup.ViewHolder();
				newHolder.mIcon = (ImageView) convertView
						.findViewById(R.id.spinner_icon);
				newHolder.mTitle = ((TextView) convertView
						.findViewById(R.id.spinner_title));
				convertView.setTag(newHolder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			SpinnerItem item = (SpinnerItem) getItem(position);
			if (item.getIcon() > 0)
				holder.mIcon.setImageResource(item
						.getIcon());
			holder.mTitle.setText(item.getTitle());
			if (item.getSelected()) {
				holder.mTitle.setCompoundDrawables(null, null,
						this.mRightDrawable, null);
				holder.mTitle.setSelected(true);
			} else {
				holder.mTitle.setCompoundDrawables(null, null, null,
						null);
				holder.mTitle.setSelected(false);
			}
			// The row takes the item's id, so SpinnerPopupListener.onItemClick can read the item
			// id from view.getId().
			convertView.setId(item.getId());
			return convertView;

		}
	}

	class PopupDataSetObserver extends DataSetObserver {
		private PopupDataSetObserver() {
		}

		public void onChanged() {
			if (SpinnerPopup.this.isShowing()) {
				SpinnerPopup.this.show();
			}
		}

		public void onInvalidated() {
			SpinnerPopup.this.dismiss();
		}
	}

	class PopupViewContainer extends FrameLayout {
		public PopupViewContainer(Context context) {
			super(context);
		}

		/**
		 * The list spans the full width but only its own height, so taps outside it reach this
		 * container, which consumes them and closes the popup.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			SpinnerPopup.this.dismiss();
			return true;
		}
	}

	static class ViewHolder {
		public ImageView mIcon;
		public TextView mTitle;
	}

	private ListAdapter mAdapter;
	private View mAnchorView;
	private Context mContext;
	private Drawable mListSelector;
	private ListView mListView;
	private SpinnerPopup.SpinnerPopupListener mListener;
	private PopupWindow mPopup;
	/**
	 * -2 (WRAP_CONTENT) means size to the measured rows and -1 (MATCH_PARENT) means fill.
	 * buildListView replaces both with pixel sizes that include background padding, and show()
	 * resets them to -2.
	 */
	private int mSpinnerHeight = -2;
	private int mSpinnerWidth = -2;
	private DataSetObserver mObserver;
	private Rect mTempRect = new Rect();

	private int mHorizontalOffset;
	private int mVerticalOffset;
	/**
	 * Filled by measureContent: [0] is the width and [1] the height, in pixels, including the
	 * list's padding.
	 */
	private int[] mContentWH = new int[2];

	private final ArrayList<SpinnerItem> mItems = new ArrayList<SpinnerItem>();

	private final AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent,
				View view, int position, long id) {
			// The order is dismiss, notify, then move the flags, so the listener still sees the
			// previous selection, and afterwards exactly one item is selected. position indexes
			// mItems directly, so the rows must follow mItems order.
			if (SpinnerPopup.this.mPopup != null) {
				SpinnerPopup.this.mPopup.dismiss();
				if (SpinnerPopup.this.mListener != null)
					SpinnerPopup.this.mListener.onItemClick(view,
							position);
				Iterator iterator = SpinnerPopup.this.mItems.iterator();
				while (iterator.hasNext()) {
					SpinnerItem item = (SpinnerItem) iterator
							.next();
					item.setSelected(false);
				}

				SpinnerItem selectedItem = (SpinnerItem) SpinnerPopup.this.mItems
						.get(position);
				selectedItem.setSelected(true);
			}
		}
	};

	private final PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {
		public void onDismiss() {
			// Runs for each dismissal: a row tap, an outside tap, the back key or dismiss().
			// Clearing the references makes isShowing() false and makes the next show() build a
			// new window and list.
			if (SpinnerPopup.this.mPopup != null) {
				SpinnerPopup.this.mPopup.setContentView(null);
				SpinnerPopup.this.mPopup = null;
				SpinnerPopup.this.mListView = null;

				if (SpinnerPopup.this.mListener != null)
					SpinnerPopup.this.mListener.onPopupDismiss();
				// Removing a listener from a dead observer throws, so the layout listener added in
				// show() is only removed while the observer is alive.
				ViewTreeObserver observer = SpinnerPopup.this
						.getAnchorView().getViewTreeObserver();
				if (observer.isAlive())
					observer
							.removeGlobalOnLayoutListener(SpinnerPopup.this.mGlobalLayoutListener);
			}
		}
	};

	private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			if (SpinnerPopup.this.mPopup == null) {
			}
		}
	};

	public SpinnerPopup(Context context, View anchorView) {
		this.mContext = context;
		this.mAnchorView = anchorView;
	}

	/**
	 * The list and container are made only when mListView is null, which is once per window. Every
	 * call then recomputes the list's height and left padding from the background padding, the
	 * height available below the anchor and the measured rows.
	 */
	private void buildListView(PopupWindow window) {
		if (this.mListView == null) {
			Context context = this.mContext;
			this.mListView = new ListView(context);
			if (this.mListSelector != null) {
				this.mListView.setSelector(this.mListSelector);
			} else {
				this.mListView.setSelector(R.color.transparent);
			}
			if (this.mAdapter == null)
				this.mAdapter = new SpinnerPopup.MyAdapter();
			this.mListView.setAdapter(this.mAdapter);
			this.mListView.setPadding(this.mListView.getPaddingLeft(), ResourceUtils.dpToPx(14.0F), this.mListView.getPaddingRight(), 
					this.mListView.getPaddingBottom());

			this.mListView.setOnItemClickListener(this.mItemClickListener);
			this.mListView.setDivider(null);
			this.mListView.setCacheColorHint(0);
			this.mListView.setFocusable(true);
			this.mListView.setFocusableInTouchMode(true);
			this.mListView.setBackgroundColor(0xFFFFFFFF);
			FrameLayout container = new PopupViewContainer(context);
			FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(this.mListView, containerParams);
			window.setContentView(container);
		}
		Drawable background = window.getBackground();
		int verticalPadding;
		int horizontalPadding;
		if (background != null) {
			background.getPadding(this.mTempRect);
			verticalPadding = this.mTempRect.top + this.mTempRect.bottom;
			horizontalPadding = this.mTempRect.left + this.mTempRect.right;
		} else {
			this.mTempRect.setEmpty();
			verticalPadding = 0;
			horizontalPadding = 0;
		}

		int maxHeight = window.getMaxAvailableHeight(getAnchorView(),
				this.mVerticalOffset);

		// measureContent reads mListView's padding, so it runs after the list exists.
		if ((this.mSpinnerHeight == -2) || (this.mSpinnerWidth == -2))
			measureContent();
		int width;
		switch (this.mSpinnerWidth) {
		default:
			width = this.mSpinnerWidth;
			break;
		// The measured width is capped at the screen width minus the background's side padding:
		// 500 px of content on a 1080 px screen stays 500, while 1200 px becomes 1080.
		case -2:
			int contentWidth = this.mContentWH[0];
			int screenWidth = this.mContext.getResources().getDisplayMetrics().widthPixels
					- this.mTempRect.left - this.mTempRect.right;
			width = contentWidth > screenWidth ? screenWidth : contentWidth;
			break;
		case -1:
			width = View.MeasureSpec.makeMeasureSpec(this.mContext.getResources()
					.getDisplayMetrics().widthPixels
					- (this.mTempRect.left + this.mTempRect.right),
					View.MeasureSpec.AT_MOST);
		}

		int height;
		// The measured height is used unless -1 asks for all the available space, and the result
		// is then capped: 900 px of rows with 700 px available gives 700.
		if (this.mSpinnerHeight == -1) {
			height = maxHeight;
		} else {
			height = this.mContentWH[1];
		}
		int limitedHeight = height > maxHeight ? maxHeight : height;
		this.mSpinnerWidth = (width + horizontalPadding);
		this.mSpinnerHeight = (limitedHeight + verticalPadding);
		int[] anchorLocation = new int[2];
		getAnchorView().getLocationOnScreen(anchorLocation);

		// The list spans the full window width, so its left padding positions the rows. An anchor
		// at x=300 that is 200 px wide, with a 400 px list, gives an overhang of 100 and a left
		// padding of 200, starting the rows 100 px left of the anchor.
		int overhang = (this.mSpinnerWidth - getAnchorView().getWidth()) / 2;
		int leftPadding = anchorLocation[0] - overhang;
		FrameLayout.LayoutParams listParams = (FrameLayout.LayoutParams) this.mListView
				.getLayoutParams();
		if (listParams == null)
			listParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		listParams.height = this.mSpinnerHeight;
		this.mListView.setPadding(leftPadding, this.mListView.getPaddingTop(),
				this.mListView.getPaddingRight(), this.mListView.getPaddingBottom());
		this.mListView.setLayoutParams(listParams);
	}

	private PopupWindow createPopupWindow() {
		// A full-screen window (-1 is MATCH_PARENT) with a translucent black background dims
		// everything around the list. Being focusable and outside-touchable lets the back key and
		// outside taps dismiss it.
		PopupWindow popupWindow = new PopupWindow(this.mContext,null);
		popupWindow.setOnDismissListener(this.mDismissListener);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x99000000));
		buildListView(popupWindow);
		popupWindow.setWidth(-1);
		popupWindow.setHeight(-1);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Reads mSpinnerWidth, so it must follow buildListView, which computes it.
		this.mHorizontalOffset = ((getAnchorView().getWidth() - this.mSpinnerWidth) / 2);
		return popupWindow;
	}

	/**
	 * Measures every row unconstrained, keeping the widest width and summing the heights with a
	 * divider between consecutive rows, then adds the list padding; mListView must exist. One row
	 * view is reused while the view type stays the same. For example, three 48 px rows, no
	 * dividers and 42 px of vertical padding give 186 px.
	 */
	private void measureContent() {
		this.mContentWH[0] = 0;
		this.mContentWH[1] = 0;
		if (this.mAdapter != null) {
			ListAdapter adapter = this.mAdapter;
			int viewType = 0;
			int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int horizontalPadding = this.mListView.getPaddingLeft()
					+ this.mListView.getPaddingRight();
			int verticalPadding = this.mListView.getPaddingTop()
					+ this.mListView.getPaddingBottom();
			int dividerHeight = this.mListView.getDividerHeight();
			int count = adapter.getCount();
			int maxWidth = 0;
			int totalHeight = 0;
			View itemView = null;
			int position = 0;
			while (position < count) {
				int itemViewType = adapter.getItemViewType(position);
				if (itemViewType != viewType) {
					viewType = itemViewType;
					itemView = null;
				}

				itemView = adapter.getView(position, itemView,
						this.mListView);
				if (itemView.getLayoutParams() == null)
					itemView
							.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				itemView.measure(widthSpec, heightSpec);
				maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
				if (position > 0)
					totalHeight += dividerHeight;
				totalHeight += itemView.getMeasuredHeight();
				position += 1;
			}

			this.mContentWH[0] = (maxWidth + horizontalPadding);
			this.mContentWH[1] = (totalHeight + verticalPadding);
		}
	}

	public void Clear() {
		this.mItems.clear();
	}

	public void addItem(int id, CharSequence title) {
		this.mItems.add(new SpinnerItem(id, title));
	}

	public void addItem(int id, CharSequence title,
			int icon) {
		this.mItems
				.add(new SpinnerItem(id, title, icon));
	}

	/**
	 * addAll copies references, so selection flags changed by the popup also show in the caller's
	 * SpinnerItem objects.
	 */
	public void addItem(List<SpinnerItem> items) {
		this.mItems.addAll(items);
	}

	public void dismiss() {
		if (this.mPopup != null)
			this.mPopup.dismiss();
	}

	public View getAnchorView() {
		return this.mAnchorView;
	}

	public boolean isShowing() {
		if (this.mPopup == null)
			return false;
		return this.mPopup.isShowing();
	}

	/**
	 * One observer moves between adapters: it is unregistered from the old adapter, registered on
	 * the new one, and the new adapter is swapped into an existing list. With null, buildListView
	 * falls back to MyAdapter.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.mObserver == null) {
			this.mObserver = new SpinnerPopup.PopupDataSetObserver();
		} else if (this.mAdapter != null) {
			this.mAdapter.unregisterDataSetObserver(this.mObserver);
		}
		this.mAdapter = adapter;
		if (this.mAdapter != null) {
			this.mAdapter.registerDataSetObserver(this.mObserver);
		}
		if (this.mListView != null) {
			this.mListView.setAdapter(adapter);
		}
	}

	public void setClickListener(SpinnerPopup.SpinnerPopupListener listener) {
		this.mListener = listener;
	}

	/**
	 * Does nothing while a window exists. Resetting the sizes to -2 makes each opening remeasure
	 * the rows, and the layout listener added here is removed when the window is dismissed.
	 */
	public void show() {
		if (this.mPopup == null) {
			getAnchorView().getViewTreeObserver().addOnGlobalLayoutListener(
					this.mGlobalLayoutListener);
			this.mSpinnerWidth = -2;
			this.mSpinnerHeight = -2;
			this.mPopup = createPopupWindow();
			this.mPopup.showAsDropDown(getAnchorView());
			this.mListView.setSelection(-1);
		}
	}
}
