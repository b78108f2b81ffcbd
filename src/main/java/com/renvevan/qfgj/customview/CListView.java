package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * List with a pull-down refresh header and a pull-up load-more footer, the ListView form of
 * product/sfundb/assist/CExpandableListView. Both start hidden by a negative top padding equal to
 * their measured height and are revealed by a third of the finger travel.
 */
public class CListView extends ListView implements AbsListView.OnScrollListener {
	/** Pull states: hidden, dragged short of the threshold, past the threshold, loading. */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int LOADING = 3;

	/** Set by the owner to tell whether the running load is a refresh or a load-more. */
	public boolean isRefresh;

	private Pull head;
	private Pull foot;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;
	private int firstVisible;
	private int remainingItems;
	private boolean refreshEnabled = true;
	private boolean moreEnabled = true;
	private boolean addRefreshCurrentTime;
	private String lastRefreshTime = "";
	private OnRefreshListener refreshListener;
	private OnMoreListener moreListener;

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Up turns the arrow from 0 to -180 degrees in 250 ms and down turns it back in 200 ms;
		// both keep their end angle.
		flipUpAnimation = rotate(0.0F, -180.0F, 250L);
		flipDownAnimation = rotate(-180.0F, 0.0F, 200L);
		head = new Pull(R.layout.list_head, R.id.head_arrowImageView, R.id.head_progressBar, R.id.head_tipsTextView,
				R.string.drop_down_refresh, R.string.loosen_refresh);
		// Added in the constructor, before any adapter is set, which older Android versions
		// require; the header is not selectable.
		addHeaderView(head.view, null, false);
		foot = new Pull(R.layout.list_foot, R.id.foot_arrowImageView, R.id.foot_progressBar, R.id.foot_tipsTextView,
				R.string.drop_up_more, R.string.loosen_more);
		addFooterView(foot.view, null, false);
		setOnScrollListener(this);
	}

	private static RotateAnimation rotate(float from, float to, long duration) {
		RotateAnimation animation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(duration);
		animation.setFillAfter(true);
		return animation;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Position 0 is the header, so firstVisible == 0 means the header row is at least partly
		// on screen.
		firstVisible = firstVisibleItem;
		// Zero means the bottom is on screen.
		remainingItems = totalItemCount - firstVisibleItem - visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshEnabled && head.onTouch(event, firstVisible == 0, 1) && refreshListener != null) {
			refreshListener.onRefresh();
		}
		// When the whole list fits on screen both ends are at the edge; the sign of direction lets
		// only one of them grow.
		if (moreEnabled && foot.onTouch(event, remainingItems <= 0, -1) && moreListener != null) {
			moreListener.onMore();
		}
		// The event still reaches ListView after the pull handling, so normal scrolling keeps
		// working.
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the header again; call it when the refresh finishes, or further pulls are ignored.
	 */
	public void onRefreshComplete() {
		if (addRefreshCurrentTime) {
			// The leading newline puts the time on a second line under the header text, from the
			// DONE call below on.
			lastRefreshTime = "\n" + new SimpleDateFormat("HH:mm:ss").format(new Date());
		}
		head.setState(DONE);
	}

	public void onMoreComplete() {
		foot.setState(DONE);
	}

	public void setAddRefreshCurrentTime(boolean addRefreshCurrentTime) {
		this.addRefreshCurrentTime = addRefreshCurrentTime;
	}

	public void setMoreEnable(boolean moreEnabled) {
		this.moreEnabled = moreEnabled;
	}

	public void setMoreListener(OnMoreListener moreListener) {
		this.moreListener = moreListener;
	}

	public void setRefreshEnable(boolean refreshEnabled) {
		this.refreshEnabled = refreshEnabled;
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnMoreListener {
		void onMore();
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The header or the footer: its views, its height and where the drag began (-1 when none).
	 */
	private class Pull {
		final View view;
		final ImageView arrow;
		final ProgressBar progress;
		final TextView tips;
		final int height;
		final int pullText;
		final int releaseText;
		int state = DONE;
		int startY = -1;

		Pull(int layout, int arrowId, int progressId, int tipsId, int pullText, int releaseText) {
			view = LayoutInflater.from(getContext()).inflate(layout, null);
			// Measured unconstrained before it is attached, so height is the layout's natural
			// height; it serves as both the hidden offset and the release threshold.
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = view.getMeasuredHeight();
			arrow = (ImageView) view.findViewById(arrowId);
			progress = (ProgressBar) view.findViewById(progressId);
			tips = (TextView) view.findViewById(tipsId);
			this.pullText = pullText;
			this.releaseText = releaseText;
			setState(DONE);
		}

		void setState(int newState) {
			// Any running flip is stopped first, so the new one starts from its own start angle.
			arrow.clearAnimation();
			if (newState == RELEASE) {
				arrow.startAnimation(flipUpAnimation);
			} else if (newState == PULL && state == RELEASE) {
				arrow.startAnimation(flipDownAnimation);
			}
			state = newState;
			arrow.setVisibility(newState == LOADING ? View.GONE : View.VISIBLE);
			progress.setVisibility(newState == LOADING ? View.VISIBLE : View.GONE);
			String text = getResources().getString(newState == LOADING ? R.string.refreshing
					: newState == RELEASE ? releaseText : pullText);
			// Only the header shows the last refresh time.
			tips.setText(this == head ? text + lastRefreshTime : text);
			// PULL and RELEASE leave the padding to onTouch, which sets it from the drag distance.
			if (newState == DONE) {
				view.setPadding(0, -height, 0, 0);
			} else if (newState == LOADING) {
				view.setPadding(0, 0, 0, 0);
			}
		}

		/**
		 * Tracks a drag that starts at the list's edge; direction is 1 for pulling down, -1 for
		 * pulling up. Returns true when a release past the threshold starts loading.
		 */
		boolean onTouch(MotionEvent event, boolean atEdge, int direction) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// The origin is taken at the first event seen at the edge, not only at
				// ACTION_DOWN, so a scroll that reaches the edge turns into a pull from that
				// point.
				if (startY < 0 && atEdge) {
					startY = y;
				}
				// While loading, drags are ignored until onRefreshComplete or onMoreComplete.
				if (startY < 0 || state == LOADING) {
					return false;
				}
				// e.g. with a 60 px header, 150 px of travel gives 50 (PULL) and 180 px gives 60
				// (RELEASE).
				int distance = (y - startY) * direction / 3;
				int newState = distance <= 0 ? DONE : distance < height ? PULL : RELEASE;
				if (newState != state) {
					setState(newState);
				}
				if (newState != DONE) {
					// Keeps the list pinned to this end while the header or footer grows.
					setSelection(direction > 0 ? 0 : getCount() - 1);
					// The top padding runs from -height at the start, to 0 at the threshold, to
					// positive beyond it.
					view.setPadding(0, distance - height, 0, 0);
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ends the drag in every state, so the next drag needs a new origin.
				startY = -1;
				// Only a release past the threshold loads; the caller then fires the listener.
				if (state == RELEASE) {
					setState(LOADING);
					return true;
				}
				if (state == PULL) {
					setState(DONE);
				}
				return false;
			default:
				return false;
			}
		}
	}
}
