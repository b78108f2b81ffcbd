/*
 * A horizontal pager that lays its child views side by side and moves between them by animating
 * scroll x to fixed page offsets. onMeasure takes the page width from the width spec and computes
 * the furthest scroll, and onLayout places the pages and jumps to the current page on the first
 * pass. scrollLeft and scrollRight start a Scroller animation through snapToPage. computeScroll
 * then advances it frame by frame and, when it ends, commits mNextPage as the current page and
 * notifies the PageSwitchListener. scrollTo keeps the unclamped x in mUnboundedScrollX, which is
 * where every snap animation starts. Touch events only feed a velocity tracker, and the one state
 * change they cause is when a secondary pointer lifts.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class PageView extends ViewGroup {

    /**
     * Wraps a platform VelocityTracker that is obtained lazily and can be released and obtained
     * again; it reads the outer view's page width, drag total and snap threshold.
     */
    class GestureVelocityTracker {
        private VelocityTracker mVelocityTracker;

        public GestureVelocityTracker() {
        }

        /**
         * The tracker is obtained on the first event, so events can be fed before init is ever
         * called.
         */
        public void addMovement(MotionEvent event) {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.addMovement(event);
        }

        /**
         * A velocity above mMinSnapVelocity gives FLING_LEFT, and one below its negative gives
         * FLING_RIGHT. Otherwise a drag shorter than half a page gives FLING_CURRENT, and anything
         * else gives FLING_UNKONW. At density 2 the threshold is 500, so 600 gives FLING_LEFT, and
         * -300 with a 100 px drag on a 720 px page gives FLING_CURRENT.
         */
        public int getFlingDirection(float velocity) {
            int dir = FLING_UNKONW;
            Log.i("PageView", " mPageViewWidth/2 = " + mPageWidth / 2);
            Log.i("PageView", "mTotalMotionX = " + mTotalMotionX);
            Log.i("PageView", "velocityX = " + velocity);
            if (velocity > mMinSnapVelocity) {
                dir = FLING_LEFT; // 向左滑
            } else if (velocity < -mMinSnapVelocity) {
                dir = FLING_RIGHT;
            } else if (Math.abs(mTotalMotionX) < mPageWidth >> 1) {
                dir = FLING_CURRENT;
            }
            return dir;
        }

        /**
         * Needs a tracker from addMovement or init first; the velocity is computed per units
         * milliseconds, capped at maxVelocity, and read for the given pointer.
         */
        public float getXVelocity(int units, float maxVelocity, int pointerId) {
            mVelocityTracker.computeCurrentVelocity(units, maxVelocity);
            return mVelocityTracker.getXVelocity(pointerId);
        }

        /**
         * Clearing the samples keeps a new pointer's velocity from mixing with the previous
         * pointer's.
         */
        public void init() {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            mVelocityTracker.clear();
        }

        /**
         * Returns the tracker to the platform pool; nulling it lets the next addMovement or init
         * obtain a fresh one.
         */
        public void recycle() {
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }
    }

    /**
     * Quintic ease-out, (t-1)^5+1, maps 0 to 0, 0.5 to 0.96875 and 1 to 1, so a snap moves fast at
     * first and settles slowly.
     */
    static class ScrollInterpolator implements Interpolator {
        public float getInterpolation(float t) {
            t -= 1.0f;
            return t * t * t * t * t + 1;
        }
    }

    /**
     * Results of getFlingDirection; FLING_LEFT is returned for a positive velocity.
     */
    private static final int FLING_UNKONW = 0;
    private static final int FLING_LEFT = 1; // 向左滑
    private static final int FLING_RIGHT = 2;// 向右滑
    private static final int FLING_CURRENT = 3;// 返回当前页
    private static final int INVALID_PAGE = -1;
    private static final int INVALID_POINTER = -1;
    /**
     * init multiplies this by the screen density, so at density 3 the threshold is 750.
     */
    private static final int MIN_SNAP_VELOCITY = 250;
    /**
     * In milliseconds, as Scroller expects; it also replaces a zero duration passed to snapToPage.
     */
    private static final int PAGE_SNAP_ANIMATION_DURATION = 550;

    private static final String TAG = "PageView";
    private int mActivePointerId = INVALID_POINTER;
    private int mCurrentPage;
    private float mDensity;
    private GestureVelocityTracker mGestureVelocityTracker = new GestureVelocityTracker();
    private boolean mFirstLayout = true;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mMaxScrollX;
    private int mMaximumVelocity;
    private int mMinSnapVelocity;
    /**
     * Target of a running snap, or INVALID_PAGE when none is pending; computeScroll commits it
     * once the animation ends.
     */
    private int mNextPage = INVALID_PAGE;
    private PageSwitchListener mPageSwitchListener;
    /**
     * Set from the width measure spec in onMeasure, and zero before the first measure.
     */
    private int mPageWidth;
    private Scroller mScroller;
    private int mTotalMotionX;
    private int mTouchSlop;

    /**
     * Last x passed to scrollTo before clamping; snap animations start from this value, not from
     * getScrollX.
     */
    private int mUnboundedScrollX = 0;

    public PageView(Context context) {
        super(context);
        init();
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The offset is mPageWidth*index + 1, or 0 when there are no pages; with a width of 720, page
     * 2 gives 1441.
     */
    private int getChildOffset(int index) {
        return getPageCount() == 0 ? 0 : (mPageWidth * index) + 1;
    }

    /**
     * Page 0 is made current during construction, before any listener can be registered.
     */
    private void init() {
        mScroller = new Scroller(getContext(), new ScrollInterpolator());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mDensity = getResources().getDisplayMetrics().density;
        mMinSnapVelocity = (int) (MIN_SNAP_VELOCITY * mDensity);
        setCurrentPageInner(0);
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the lifting pointer, decoded from the action bits.
        int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        if (ev.getPointerId(pointerIndex) == mActivePointerId) {
            // Hands tracking to the other of the first two pointers and restarts velocity sampling
            // from its position.
            int index = pointerIndex == 0 ? 1 : 0;
            mLastMotionX = ev.getX(index);
            mLastMotionY = ev.getY(index);
            mActivePointerId = ev.getPointerId(index);
            if (mGestureVelocityTracker != null) {
                mGestureVelocityTracker.init();
            }
        }
    }

    private void onTouchEventUnique(MotionEvent ev) {
        mGestureVelocityTracker.addMovement(ev);
    }

    /**
     * Jumps without animating; setting the final x and forcing the scroller finished makes
     * isFinished true, so scrollLeft and scrollRight then step from mCurrentPage.
     */
    private void scrollToPage(int index) {
        final int scrollX = getChildOffset(index);
        scrollTo(scrollX, 0);
        mScroller.setFinalX(scrollX);
        mScroller.forceFinished(true);
    }

    private void setCurrentPageInner(int index) {
        mCurrentPage = index;
        mNextPage = INVALID_PAGE;
        notifyPageSwitchListener();
    }

    private void snapToPage(int whichPage) {
        snapToPage(whichPage, PAGE_SNAP_ANIMATION_DURATION);
    }

    private void snapToPage(int whichPage, int duration) {
        // Clamps to [0, count-1]; with no pages, min gives -1 and max lifts it back to 0.
        whichPage = Math.max(0, Math.min(whichPage, getPageCount() - 1));
        int newX = getChildOffset(whichPage);
        final int sX = mUnboundedScrollX;
        // With a page width of 720, resting on page 0 (x 1) and snapping to page 1 (x 721) gives a
        // delta of 720.
        final int delta = newX - sX;
        snapToPage(whichPage, delta, duration);
    }

    private void snapToPage(int whichPage, int delta, int duration) {
        // Recorded first so computeScroll can commit it at the end, and so scrollLeft and
        // scrollRight can step on from it while the animation runs.
        mNextPage = whichPage;
        awakenScrollBars(duration);
        // Zero is replaced by the default only after awakenScrollBars has already received it.
        if (duration == 0) {
            duration = PAGE_SNAP_ANIMATION_DURATION;
        }
        // Any running scroll is aborted so the new one replaces it, starting from the last
        // position set through scrollTo.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(mUnboundedScrollX, 0, delta, 0, duration);
        postInvalidate();
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, the view moves to its current position and posts another
        // invalidate to get the next frame.
        if (mScroller.computeScrollOffset()) {
            if (getScrollX() != mScroller.getCurrX() || getScrollY() != mScroller.getCurrY()) {
                scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            }
            postInvalidate();
        } else if (mNextPage != INVALID_PAGE) {
            final int page = Math.max(0, Math.min(mNextPage, getPageCount() - 1));
            setCurrentPageInner(page);
            mNextPage = INVALID_PAGE;
        }
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        return super.dispatchUnhandledMove(focused, direction);
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public int getPageCount() {
        return getChildCount();
    }

    public void notifyPageSwitchListener() {
        if (mPageSwitchListener != null) {
            mPageSwitchListener.onPageSwitch(getPageAt(mCurrentPage), mCurrentPage);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        onTouchEventUnique(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean change, int l, int t, int r, int b) {
        // Pages go left to right at their measured sizes, below the top padding; GONE children are
        // skipped and take no space.
        int childLeft = 0;
        final int count = getPageCount();
        for (int i = 0; i < count; i++) {
            View child = getPageAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int paddingTop = getPaddingTop();
                final int childHeight = child.getMeasuredHeight();

                child.layout(childLeft, paddingTop, childLeft + childWidth, paddingTop + childHeight);

                childLeft += childWidth;
            }
        }

        // Runs only once, on the first layout with a valid current page. It jumps to that page
        // with scroll bars off so the jump doesn't flash them, and it notifies the listener.
        if (mFirstLayout && mCurrentPage >= 0 && mCurrentPage < getPageCount()) {
            setHorizontalScrollBarEnabled(false);
            setCurrentPage(mCurrentPage);
            setHorizontalScrollBarEnabled(true);
            mFirstLayout = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getPageCount() == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The page width is the full spec width, padding included.
        mPageWidth = widthSize;
        int maxChildHeight = 0;

        final int verticalPadding = getPaddingTop() + getPaddingBottom();
        final int horizontalPadding = getPaddingLeft() + getPaddingRight();
        final int childCount = getPageCount();

        for (int i = 0; i < childCount; i++) {
            final View child = getPageAt(i);

            final LayoutParams lp = child.getLayoutParams();
            int childWidthSpec;
            int childHeightSpec;

            // WRAP_CONTENT gives an AT_MOST spec, and any other value, match-parent or fixed,
            // gives EXACTLY. The size is always the parent's size minus padding.
            if (lp.width == LayoutParams.WRAP_CONTENT) {
                childWidthSpec = MeasureSpec.AT_MOST;
            } else {
                childWidthSpec = MeasureSpec.EXACTLY;
            }
            if (lp.height == LayoutParams.WRAP_CONTENT) {
                childHeightSpec = MeasureSpec.AT_MOST;
            } else {
                childHeightSpec = MeasureSpec.EXACTLY;
            }

            final int childWidth = widthSize - horizontalPadding;
            final int childHeight = heightSize - verticalPadding;

            childWidthSpec = MeasureSpec.makeMeasureSpec(childWidth, childWidthSpec);
            childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, childHeightSpec);

            child.measure(childWidthSpec, childHeightSpec);

            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
        }
        // Under an AT_MOST height the view wraps its tallest page plus padding; otherwise it takes
        // the spec height.
        if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, maxChildHeight + verticalPadding);
        } else {
            setMeasuredDimension(widthSize, heightSize);
        }
        // The furthest scroll allowed is the last page's offset, 721 for two 720 px pages.
        if (childCount > 0) {
            mMaxScrollX = getChildOffset(getPageCount() - 1);
        } else {
            mMaxScrollX = 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no pages the default handling applies. Otherwise every event is consumed and fed to
        // the tracker, and only ACTION_POINTER_UP changes any state.
        boolean bret = false;
        if (getPageCount() == 0) {
            bret = super.onTouchEvent(event);
        } else {
            onTouchEventUnique(event);
            final int action = event.getAction();
            bret = true;
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    onSecondaryPointerUp(event);
                    break;

            }
        }
        return bret;
    }

    public void scrollLeft() {
        // When idle, this steps from the current page; during a snap it steps from the pending
        // target, so quick repeated taps move more than one page.
        if (mScroller.isFinished()) {
            if (mCurrentPage > 0) {
                snapToPage(mCurrentPage - 1);
            }
        } else {
            if (mNextPage > 0) {
                snapToPage(mNextPage - 1);
            }
        }
    }

    public void scrollRight() {
        // Mirror of scrollLeft, bounded by the last page instead of the first.
        if (mScroller.isFinished()) {
            if (mCurrentPage < getPageCount() - 1) {
                snapToPage(mCurrentPage + 1);
            }
        } else {
            if (mNextPage < getPageCount() - 1) {
                snapToPage(mNextPage + 1);
            }
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the unclamped request, then clamps to [0, mMaxScrollX]; scrollTo(-50, 0) scrolls
        // to 0 while mUnboundedScrollX stays -50.
        mUnboundedScrollX = x;
        x = Math.max(0, Math.min(x, mMaxScrollX));
        super.scrollTo(x, y);
    }

    public void setCurrentPage(int currentPage) {
        // A running snap is stopped even when there are no pages; in that case nothing else
        // happens and no listener is notified.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        if (getPageCount() == 0) {
            return;
        }
        // Out-of-range indices are clamped, so 5 with three pages becomes 2.
        currentPage = Math.max(0, Math.min(currentPage, getPageCount() - 1));
        setCurrentPageInner(currentPage);
        scrollToPage(currentPage);
        postInvalidate();
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        mPageSwitchListener = listener;
    }

    /**
     * Receives the page view and its index each time a page becomes current: at construction, in
     * setCurrentPage, on the first layout and at the end of a snap.
     */
    public static interface PageSwitchListener {
        public void onPageSwitch(View page, int index);
    }

}
