/*
 * A pull-to-refresh and pull-to-load-more expandable list. A header and a footer are inflated,
 * measured and hidden behind a negative top padding equal to their height. Each touch goes to two
 * state machines, header and footer, before normal list scrolling; their transitions call
 * updateHeadState or updateFootState to set padding, arrow animation and tip text. onScroll
 * records where the list is, and that decides whether a drag can start at the top or at the
 * bottom. Once a panel is released past its threshold the listener is notified, and the panel
 * stays open until completeRefresh or completeLoadMore resets it.
 */
package com.renvevan.qfgj.product.sfundb.assist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.qfgj.R;

/**
 * The list registers itself as its own scroll listener, so a later setOnScrollListener call would
 * replace the position tracking that both pull gestures rely on.
 */
public class CExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {
	private LayoutInflater inflater;
	private LinearLayout headerView;
	private LinearLayout footerView;
	private ProgressBar headProgress;
	private ImageView headArrow;
	private TextView headTips;
	private ProgressBar footProgress;
	private ImageView footArrow;
	private TextView footTips;
	private boolean headTouching;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	/**
	 * Y of the touch where the current header drag was armed; every pull distance is measured from
	 * it.
	 */
	private int headStartY;
	private int headerHeight;
	private int footStartY;
	private int footerHeight;
	/**
	 * Set when the header reaches the release state, so that falling back to the pull state plays
	 * the reverse arrow flip; cleared on ACTION_UP.
	 */
	private boolean headRefreshPending;
	/**
	 * Plays the same role for the footer as headRefreshPending does for the header; it is cleared
	 * on ACTION_UP and when the flip-back plays.
	 */
	private boolean loadingMore;
	private boolean footTouching;
	/**
	 * First visible adapter position from onScroll; a header drag is only armed while it is 0.
	 */
	private int firstVisible;
	/**
	 * Rows below the visible ones, from onScroll; a footer drag is only armed while this is 0 or
	 * less.
	 */
	private int remainingItems;
	private boolean moreEnabled;
	private OnLoadMoreListener moreListener;
	private boolean refreshEnabled;
	private OnRefreshListener refreshListener;
	private boolean limitDetectEnabled;
	private GestureDetector gestureDetector;
	public int selectionIndex;
	public boolean expandOnLoad;
	/**
	 * Header states: COMPLETE_REFRESH is idle and hidden, PULL_REFRESH is dragged short of the
	 * threshold, RELEASE_REFRESH is dragged past it, and REFRESHING waits for completeRefresh.
	 */
	private static final int COMPLETE_REFRESH = 3;
	private static final int PULL_REFRESH = 1;
	private static final int RELEASE_REFRESH = 0;
	private static final int REFRESHING = 2;
	private int headState;
	/**
	 * Footer states mirror the header ones; two values match header codes, but each is compared
	 * only with its own state field.
	 */
	private static final int COMPLETE_STOP = 3;
	private static final int PULL_STOP = 6;
	private static final int RELEASE_STOP = 5;
	private static final int STOPING = 2;
	private int footState;

	public CExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.moreEnabled = true;
		this.refreshEnabled = true;
		this.selectionIndex = 0;
		this.expandOnLoad = true;
		// In the layout editor preview, construction stops here, so nothing is inflated and no
		// listeners are set.
		if (isInEditMode()) {
			return;
		}

		gestureDetector = new GestureDetector(new GestureListener());
		inflater = LayoutInflater.from(context);

		setFadingEdgeLength(0);
		setCacheColorHint(context.getResources()
				.getColor(R.color.transparent));

		// The view is inflated without a parent, so it has no layout params yet; measureView
		// supplies defaults to obtain its height.
		headerView = (LinearLayout) inflater.inflate(R.layout.list_head, null);
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		// A top padding of minus the measured height pushes the content out of view. For example,
		// a 60 px header gets padding -60.
		headerView.setPadding(0, headerHeight * -1, 0, 0);
		headerView.invalidate();
		// Being added in the constructor, the header is in place before any setAdapter call. The
		// false flag keeps the row unselectable.
		addHeaderView(headerView, null, false);

		footerView = (LinearLayout) inflater.inflate(R.layout.list_foot, null);
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		footerView.setPadding(0, footerHeight * -1, 0, 0);
		footerView.invalidate();
		addFooterView(footerView, null, false);

		this.headArrow = (ImageView) this.headerView
				.findViewById(R.id.head_arrowImageView);
		this.headProgress = (ProgressBar) this.headerView
				.findViewById(R.id.head_progressBar);
		this.headTips = (TextView) this.headerView
				.findViewById(R.id.head_tipsTextView);

		// Type 1 is relative-to-self, so the arrow pivots on its own centre; fillAfter keeps the
		// final angle after the animation ends.
		this.flipUpAnimation = new RotateAnimation(0.0F, -180.0F, 1, 0.5F, 1,
				0.5F);
		this.flipUpAnimation.setInterpolator(new LinearInterpolator());
		this.flipUpAnimation.setDuration(250L);
		this.flipUpAnimation.setFillAfter(true);

		this.flipDownAnimation = new RotateAnimation(-180.0F, 0.0F, 1, 0.5F, 1,
				0.5F);
		this.flipDownAnimation.setInterpolator(new LinearInterpolator());
		this.flipDownAnimation.setDuration(200L);
		this.flipDownAnimation.setFillAfter(true);

		initFooterViews();
		setOnScrollListener(this);

		// Both panels start idle and hidden.
		this.headState = COMPLETE_REFRESH;
		this.footState = COMPLETE_STOP;
	}

	/**
	 * Header movement is a third of the finger travel, and the threshold is the header height.
	 * With a header of 60, a travel of 150 gives 50, which stays in PULL_REFRESH with padding -10;
	 * a travel of 180 gives 60, which switches to RELEASE_REFRESH with padding 0.
	 */
	private void handleHeadTouch(MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			if ((!this.headTouching) && (this.firstVisible == 0)) {
				this.headStartY = (int) event.getY();
				this.headTouching = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int i = (int) event.getY();
			// Arming on MOVE as well covers a gesture that reaches the top only partway through,
			// so distance counts from where the top was reached.
			if ((!this.headTouching) && (this.firstVisible == 0)) {
				this.headStartY = i;
				this.headTouching = true;
			}
			if ((this.headState == REFRESHING) || (!this.headTouching)
					|| (this.headState == 4)) {
				return;
			}

			// setSelection(0) keeps the list pinned to the top while the panel is dragged.
			if (this.headState == RELEASE_REFRESH) {
				setSelection(0);
				if (((i - this.headStartY) / 3 < this.headerHeight)
						&& (i - this.headStartY > 0)) {
					this.headState = PULL_REFRESH;
					updateHeadState();
				} else if (i - this.headStartY <= 0) {
					this.headState = COMPLETE_REFRESH;
					updateHeadState();
				}

			}

			// These checks run in sequence, so a state set by an earlier block is tested again in
			// the same event.
			if (this.headState == PULL_REFRESH) {
				setSelection(0);
				if ((i - this.headStartY) / 3 >= this.headerHeight) {
					this.headState = RELEASE_REFRESH;
					this.headRefreshPending = true;
					updateHeadState();
				} else if (i - this.headStartY <= 0) {
					this.headState = COMPLETE_REFRESH;
					updateHeadState();
				}

			}

			if ((this.headState == COMPLETE_REFRESH)
					&& (i - this.headStartY > 0)) {
				this.headState = PULL_REFRESH;
				updateHeadState();
			}
			// The padding is distance/3 minus the height, so the header slides in gradually,
			// reaches 0 at the threshold, and adds space above itself beyond it.
			if ((this.headState == RELEASE_REFRESH)
					|| (this.headState == PULL_REFRESH)) {
				this.headerView.setPadding(0, (i - this.headStartY)
						/ 3 - this.headerHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release short of the threshold collapses the header; a release past it starts
			// refreshing and notifies the listener.
			if (this.headState == PULL_REFRESH) {
				this.headState = COMPLETE_REFRESH;
				updateHeadState();
			}

			if (this.headState == RELEASE_REFRESH) {
				this.headState = REFRESHING;
				updateHeadState();
				notifyRefresh();
			}
			// Both flags are reset so the next gesture has to be armed afresh.
			this.headTouching = false;
			this.headRefreshPending = false;
		}
	}

	/**
	 * Measures a view that is not yet attached, so its height is known before any layout pass. The
	 * width spec comes from an unspecified parent spec of 0. The height is exact when the params
	 * give a positive size, otherwise unspecified so the content decides.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int i = getChildMeasureSpec(0, 0, params.width);
		int j = params.height;
		if (j > 0)
			view.measure(i, MeasureSpec.makeMeasureSpec(j,
					MeasureSpec.EXACTLY));
		else
			view.measure(i,
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Mirrors handleHeadTouch, with the distance measured upward as footStartY minus y and divided
	 * by 3. The drag arms only when no rows remain below the visible ones.
	 */
	private void handleFootTouch(MotionEvent event) {
		switch (event.getAction()) {
		default:
			break;

		case MotionEvent.ACTION_DOWN:
			if ((!this.footTouching) && (this.remainingItems <= 0)) {
				this.footTouching = true;
				this.footStartY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int i = (int) event.getY();

			if ((!this.footTouching) && (this.remainingItems <= 0)) {
				this.footTouching = true;
				this.footStartY = i;
			}
			if ((this.footState == STOPING) || (!this.footTouching)
					|| (this.footState == 4)) {
				return;
			}

			if (this.footState == RELEASE_STOP) {
				// Selecting the last position keeps the list pinned to the bottom while the footer
				// is dragged.
				setSelection(getAdapter().getCount() - 1);
				if ((i - this.footStartY < 0)
						&& ((this.footStartY - i) / 3 < this.footerHeight)) {
					this.footState = PULL_STOP;
					updateFootState();
				} else if (i - this.footStartY >= 0) {
					this.footState = COMPLETE_STOP;
					updateFootState();
				}
			}

			if (this.footState == PULL_STOP) {
				setSelection(getAdapter().getCount() - 1);
				if ((this.footStartY - i) / 3 >= this.footerHeight) {
					this.footState = RELEASE_STOP;
					this.loadingMore = true;
					updateFootState();
				} else if (i - this.footStartY >= 0) {
					this.footState = COMPLETE_STOP;
					updateFootState();
				}
			}

			if ((this.footState == COMPLETE_STOP) && (i - this.footStartY < 0)) {
				this.footState = PULL_STOP;
				updateFootState();
			}
			if ((this.footState == PULL_STOP)
					|| (this.footState == RELEASE_STOP)) {
				// The footer's top padding grows from minus its height to 0 at the threshold. For
				// example, with a footer of 60 and an upward travel of 90, the padding is 30 - 60
				// = -30.
				this.footerView.setPadding(0, (this.footStartY - i)
						/ 3 - this.footerHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (this.footState == PULL_STOP) {
				this.footState = COMPLETE_STOP;
				updateFootState();
			}
			if (this.footState == RELEASE_STOP) {
				this.footState = STOPING;
				updateFootState();
				notifyLoadMore();
			}
			this.footTouching = false;
			this.loadingMore = false;
		}
	}

	private void initFooterViews() {
		this.footArrow = (ImageView) this.footerView
				.findViewById(R.id.foot_arrowImageView);
		this.footProgress = (ProgressBar) this.footerView
				.findViewById(R.id.foot_progressBar);
		this.footTips = (TextView) this.footerView
				.findViewById(R.id.foot_tipsTextView);
	}

	/**
	 * Only COMPLETE_REFRESH and REFRESHING set the padding; in the two drag states the padding is
	 * left to the move handler.
	 */
	private void updateHeadState() {
		switch (this.headState) {
		case COMPLETE_REFRESH:
			this.headerView.setPadding(0, this.headerHeight * -1, 0, 0);
			this.headProgress.setVisibility(View.GONE);
			this.headArrow.clearAnimation();
			this.headArrow.setImageResource(R.drawable.list_arrow);
			this.headTips.setText(getResources().getString(
					R.string.drop_down_refresh));
			break;

		case PULL_REFRESH:
			this.headProgress.setVisibility(View.GONE);
			this.headTips.setVisibility(View.VISIBLE);
			this.headArrow.clearAnimation();
			this.headArrow.setVisibility(View.VISIBLE);
			// The flag is consumed here, so the reverse flip plays once, when the drag falls back
			// from the release state.
			if (this.headRefreshPending) {
				this.headRefreshPending = false;
				this.headArrow.clearAnimation();
				this.headArrow.startAnimation(this.flipDownAnimation);
				this.headTips.setText(getResources().getString(
						R.string.drop_down_refresh));
			} else {
				this.headTips.setText(getResources().getString(
						R.string.drop_down_refresh));
			}
			break;

		case RELEASE_REFRESH:
			this.headTips.setVisibility(View.VISIBLE);
			this.headArrow.setVisibility(View.VISIBLE);
			this.headProgress.setVisibility(View.GONE);
			this.headArrow.clearAnimation();
			this.headArrow.startAnimation(this.flipUpAnimation);
			this.headTips.setText(getResources().getString(
					R.string.loosen_refresh));
			break;

		case REFRESHING: {
			// Zero padding keeps the header fully shown for as long as the refresh runs.
			this.headerView.setPadding(0, 0, 0, 0);
			this.headProgress.setVisibility(View.VISIBLE);
			this.headArrow.clearAnimation();
			this.headArrow.setVisibility(View.GONE);
			this.headTips.setText(getResources().getString(R.string.refreshing));
		}
			break;
		}
	}

	/**
	 * Applies the footer visuals for footState, following the same pattern as updateHeadState.
	 */
	private void updateFootState() {
		switch (this.footState) {
		case COMPLETE_STOP:
			this.footerView.setPadding(0, this.footerHeight * -1, 0, 0);
			this.footProgress.setVisibility(View.GONE);
			this.footArrow.clearAnimation();
			this.footArrow.setImageResource(R.drawable.list_arrow);
			this.footTips.setText(getResources()
					.getString(R.string.drop_up_more));
			break;
		case PULL_STOP:
			this.footProgress.setVisibility(View.GONE);
			this.footTips.setVisibility(View.VISIBLE);
			this.footArrow.clearAnimation();
			this.footArrow.setVisibility(View.VISIBLE);
			if (this.loadingMore) {
				this.loadingMore = false;
				this.footArrow.clearAnimation();
				this.footArrow.startAnimation(this.flipDownAnimation);
				this.footTips.setText(getResources().getString(
						R.string.drop_up_more));
			} else {
				this.footTips.setText(getResources().getString(
						R.string.drop_up_more));
			}
			break;
		case RELEASE_STOP:
			this.footArrow.setVisibility(View.VISIBLE);
			this.footProgress.setVisibility(View.GONE);
			this.footTips.setVisibility(View.VISIBLE);
			this.footArrow.clearAnimation();
			this.footArrow.startAnimation(this.flipUpAnimation);
			this.footTips.setText(getResources().getString(
					R.string.loosen_more));
			break;
		case STOPING: {
			this.footerView.setPadding(0, 0, 0, 0);
			this.footProgress.setVisibility(View.VISIBLE);
			this.footArrow.clearAnimation();
			this.footArrow.setVisibility(View.GONE);
			this.footTips.setText(getResources().getString(R.string.refreshing));
		}
			break;
		}
	}

	private void notifyRefresh() {
		if (this.refreshListener != null)
			this.refreshListener.onRefresh();
	}

	/**
	 * With no listener the footer resets at once. notifyRefresh has no such fallback, so the
	 * header stays in REFRESHING until completeRefresh is called.
	 */
	private void notifyLoadMore() {
		if (this.moreListener != null)
			this.moreListener.onLoadMore();
		else
			completeLoadMore();
	}

	/**
	 * Must be called once the onRefresh work ends; until then header moves are ignored because the
	 * state is REFRESHING.
	 */
	public void completeRefresh() {
		this.headState = COMPLETE_REFRESH;
		updateHeadState();
	}

	/**
	 * Hides the footer and resets it to idle. Call this after onLoadMore finishes, or the footer
	 * stays expanded and further pulls are ignored.
	 */
	public void completeLoadMore() {
		this.footState = COMPLETE_STOP;
		updateFootState();
	}

	public boolean isMoreEnabled() {
		return this.moreEnabled;
	}

	public OnLoadMoreListener getMoreListener() {
		return this.moreListener;
	}

	/**
	 * When enabled, the list intercepts only if it would anyway and the detector reports a scroll
	 * at least as vertical as horizontal. Because of &&, the detector only sees events the list
	 * itself would intercept.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (this.limitDetectEnabled) {
			return (super.onInterceptTouchEvent(event))
					&& (this.gestureDetector.onTouchEvent(event));
		} else {
			return (super.onInterceptTouchEvent(event));
		}
	}

	/**
	 * For example, with 20 rows in total, a first visible row of 15 and 5 visible rows, the
	 * remainder is 0, which arms a footer drag.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisible = firstVisibleItem;
		this.remainingItems = (totalItemCount - firstVisibleItem - visibleItemCount);
	}

	@Override
	public void onScrollStateChanged(AbsListView view,
			int scrollState) {
		
	}

	/**
	 * The pull handlers only track state and padding; the event is always passed on, so normal
	 * list scrolling still happens.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.refreshEnabled) {
			handleHeadTouch(event);
		}
		if (isMoreEnabled()) {
			handleFootTouch(event);
		}
		return (super.onTouchEvent(event));
	}

	public void setLimitDetector(boolean enabled) {
		this.limitDetectEnabled = enabled;
	}

	public void setMoreEnable(boolean enabled) {
		this.moreEnabled = enabled;
	}

	public void setMoreListener(OnLoadMoreListener listener) {
		this.moreListener = listener;
	}

	public void setRefreshEnable(boolean enabled) {
		this.refreshEnabled = enabled;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public static abstract interface OnLoadMoreListener {
		public abstract void onLoadMore();
	}

	public static abstract interface OnRefreshListener {
		public abstract void onRefresh();
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		GestureListener() {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Returns true for scrolls where the vertical component is at least as large as the
			// horizontal one.
			if (Math.abs(distanceY) >= Math.abs(distanceX)) {
				return true;
			} else {
				return false;
			}
		}
	}
}
