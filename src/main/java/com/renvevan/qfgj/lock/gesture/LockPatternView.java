/*
 * Draws a 3×3 gesture-lock grid, collects the points a finger passes over and reports the outcome
 * through OnCompleteListener as an int code. Layout and bitmaps are built lazily on the first
 * onDraw, and touch handling then feeds sPoints, which drawCanvas renders as circles plus
 * connecting lines. When the finger lifts, LockPrefs.isSet() picks between a two-step setup flow
 * (draw, then draw again to match) and verification through PasswordEncrypt.checkGesture gated by
 * LockPrefs.getLeaveNum(). A pattern is serialised by currentPassword() as the space-separated
 * row-major indices 0–8 of the selected points.
 */
package com.renvevan.qfgj.lock.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.util.ArrayList;
import java.util.List;

import unnamed.LockPrefs;

public class LockPatternView extends View {

	/**
	 * Result codes passed to OnCompleteListener.onComplete; DRAW_AGAIN (1) is declared further
	 * down with the setup state.
	 */
	private static final int LENGTH_SHORT = 0;
	private static final int DRAW_FALSE = 2;

	private static final int NOT_EQUAL_BEFORE = 3;
	private static final int LOCK_SUCCESS = 4;
	private static final int DRAW_FIVE_MORE = 5;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Filled row-major by init(), so mPoints[r][c] gets index r*3+c, which is the digit used in
	 * the pattern string.
	 */
	private Point[][] mPoints = new Point[3][3];
	private float circle_radicus = 0;

	private Bitmap local_circle_original;
	private Bitmap local_circle_click;
	private Bitmap local_circle_click_error;
	private Bitmap local_line;
	private Bitmap local_line_error;
	private Bitmap local_circle_in_click;
	private Bitmap local_circle_in_error;

	private boolean isFinish = false;
	/**
	 * Selected points in drawing order; each grid point appears at most once because
	 * repetitivePoint is checked before adding.
	 */
	private List<Point> sPoints = new ArrayList<Point>();

	private float moveX, moveY;
	private Matrix mMatrix = new Matrix();

	private float viewWidth, viewHeight;
	/**
	 * Half the circle bitmap height; used both to centre circle bitmaps on a point and as the hit
	 * radius in selectPoint.
	 */
	private float dis = 0;
	/**
	 * False blocks all touch input (onTouchEvent returns false); reset() sets it back to true.
	 */
	private boolean isTouch = true;
	private boolean isCache = false;
	/**
	 * True when the current event should draw a trailing line from the last selected point to
	 * moveX/moveY.
	 */
	private boolean moveNoPoint = false;

	private OnCompleteListener mCompleteListener;

	private int leaveNum = 5;

	private LockPrefs lockPrefs;

	private Context mContext;

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Preferences are kept per user id, so App.userPrefs must be set before this view is created.
		lockPrefs=LockPrefs.open(context, App.userPrefs.getUid()+"");
	}

	public LockPatternView(Context context) {
		super(context);
		mContext = context;
		lockPrefs=LockPrefs.open(context, App.userPrefs.getUid()+"");
	}

	public LockPatternView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		lockPrefs=LockPrefs.open(context, App.userPrefs.getUid()+"");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		// Layout is computed once from the size at first draw; isCache stays true, so a later size
		// change does not re-run init().
		if (!isCache) {
			init();
		}
		drawCanvas(canvas);
	}

	private float in_circle_radicus = 0;

	private void init() {
		local_circle_original = BitmapFactory
				.decodeResource(getResources(),
						R.drawable.gesture_circle_normal);
		local_circle_click = BitmapFactory.decodeResource(getResources(),
				R.drawable.gesture_circle_click);
		local_circle_click_error = BitmapFactory.decodeResource(
				getResources(), R.drawable.gesture_circle_error);
		local_line = BitmapFactory.decodeResource(getResources(),
				R.drawable.gesture_line);
		local_line_error = BitmapFactory.decodeResource(getResources(),
				R.drawable.gesture_line_error);

		local_circle_in_click = BitmapFactory.decodeResource(getResources(),
				R.drawable.gesture_circle_click);
		local_circle_in_error = BitmapFactory.decodeResource(getResources(),
				R.drawable.gesture_circle_error);
		viewWidth = getWidth();
		viewHeight = getHeight();
		float offsetX = 0;
		float offsetY = 0;
		// keep the pattern area square and centered
		if (viewWidth > viewHeight) {
			offsetX = (viewWidth - viewHeight) / 2;
			viewWidth = viewHeight;
		}
		if (viewWidth < viewHeight) {
			offsetY = (viewHeight - viewWidth) / 2;
			viewHeight = viewWidth;
		}

		// Example: 600×900 view gives offsetY 150 and a 600-wide square, so spaceWidth is 100 and
		// the columns sit at x 100, 300 and 500.
		float spaceWidth = viewWidth / 6;

		float addY = viewWidth / 2;
		// Despite the name, this value shifts y coordinates: 600 % 16 = 8, halved to 4, plus
		// offsetY 150 gives 154, so the rows sit at y 254, 454 and 654.
		float addX = viewWidth % 16 / 2;

		addX += offsetY;

		// Only oversized bitmaps are shrunk; all seven are scaled by the same factor so they stay
		// aligned. Example: spaceWidth 100 and a 150-pixel circle give s = 0.8, a 120-pixel
		// circle.
		if (local_circle_original.getWidth() > spaceWidth) {
			float s = spaceWidth * 1.2f / local_circle_original.getWidth();
			local_circle_original = BitmapUtil.zoom(local_circle_original, s);
			local_circle_click = BitmapUtil.zoom(local_circle_click, s);
			local_circle_click_error = BitmapUtil.zoom(local_circle_click_error, s);
			local_line = BitmapUtil.zoom(local_line, s);
			local_line_error = BitmapUtil.zoom(local_line_error, s);
			local_circle_in_click = BitmapUtil.zoom(local_circle_in_click, s);
			local_circle_in_error =BitmapUtil.zoom(local_circle_in_error, s);

			float r = local_circle_original.getWidth() / 2;
		}

		// Holds the full bitmap height, not half of it; dis below takes the half.
		circle_radicus = local_circle_original.getHeight();

		in_circle_radicus = local_circle_in_click.getHeight() / 2;

		mPoints[0][0] = new Point(offsetX + spaceWidth, addX + spaceWidth);
		mPoints[0][1] = new Point(viewWidth / 2 + offsetX, addX + spaceWidth);
		mPoints[0][2] = new Point(viewWidth + offsetX - spaceWidth, addX + spaceWidth);

		mPoints[1][0] = new Point(offsetX + spaceWidth, viewHeight / 2 + addX);
		mPoints[1][1] = new Point(viewWidth / 2 + offsetX, viewHeight / 2 + addX);
		mPoints[1][2] = new Point(viewWidth + offsetX - spaceWidth, viewHeight / 2 + addX);

		mPoints[2][0] = new Point(offsetX + spaceWidth, viewHeight + addX - spaceWidth);
		mPoints[2][1] = new Point(viewWidth / 2 + offsetX, viewHeight + addX - spaceWidth);
		mPoints[2][2] = new Point(offsetX + viewWidth - spaceWidth, addX + viewHeight - spaceWidth);

		int index = 0;
		for (Point[] ps : mPoints) {
			for (Point p : ps) {
				p.index = index;
				index++;
			}
		}

		dis = circle_radicus / 2;
		isCache = true;
	}

	/**
	 * Circles are drawn first so the connecting lines of the selected path are painted over them.
	 */
	private void drawCanvas(Canvas canvas) {

		for (int i = 0; i < mPoints.length; i++) {
			for (int j = 0; j < mPoints[i].length; j++) {
				Point p = mPoints[i][j];
				if (p.state == Point.STATE_CHECK) {
					canvas.drawBitmap(local_circle_click, p.x - dis, p.y - dis,
							mPaint);
					canvas.drawBitmap(local_circle_in_click, p.x
							- in_circle_radicus, p.y - in_circle_radicus, mPaint);
				} else if (p.state == Point.STATE_CHECK_ERROR) {
					canvas.drawBitmap(local_circle_click_error, p.x - dis, p.y
							- dis, mPaint);
					canvas.drawBitmap(local_circle_in_error, p.x
							- in_circle_radicus, p.y - in_circle_radicus, mPaint);
				} else {
					canvas.drawBitmap(local_circle_original, p.x - dis, p.y
							- dis, mPaint);
				}
			}
		}

		if (sPoints.size() > 0) {
			int tempAlpha = mPaint.getAlpha();

			Point tp = sPoints.get(0);
			for (int i = 1; i < sPoints.size(); i++) {
				Point np = (Point) sPoints.get(i);

				drawLine(canvas, tp, np);

				tp = np;
			}

			// After the last selected point, a line follows the finger when it rests on empty
			// space or on an already-selected point.
			if (moveNoPoint) {
				Point point = new Point((int) moveX, (int) moveY);
				drawLine(canvas, tp, point);
			}

			mPaint.setAlpha(tempAlpha);
		}
	}

	/**
	 * Rotates the canvas about a so the horizontal line bitmap points at b, stretches it to the
	 * a–b distance, then rotates back so later drawing is unaffected.
	 */
	private void drawLine(Canvas canvas, Point a, Point b) {
		float lineLength = (float) distance(a.x, a.y, b.x, b.y);
		float degrees = caculateDegree(a, b);
		canvas.rotate(degrees, a.x, a.y);

		mMatrix.setScale(lineLength / local_line.getWidth(), 1);
		// Shifts up by half the bitmap height so the line's centre runs through a rather than its
		// top edge.
		mMatrix.postTranslate(a.x, a.y - local_line.getHeight() / 2);

		// The colour follows the end point b, so after checkError every segment switches to the
		// error bitmap.
		if (b.state == Point.STATE_CHECK_ERROR) {
			canvas.drawBitmap(local_line_error, mMatrix, mPaint);
		} else {
			canvas.drawBitmap(local_line, mMatrix, mPaint);
		}

		canvas.rotate(-degrees, a.x, a.y);
	}

	private double distance(float px1, float py1, float px2, float py2) {
		return Math.sqrt(Math.abs(px1 - px2) * Math.abs(px1 - px2)
				+ Math.abs(py1 - py2) * Math.abs(py1 - py2));
	}

	/**
	 * Returns the first point in row-major order whose centre lies strictly within dis of (x, y),
	 * or null when none does.
	 */
	private Point selectPoint(float x, float y) {
		for (int i = 0; i < mPoints.length; i++) {
			for (int j = 0; j < mPoints[i].length; j++) {
				Point p = mPoints[i][j];
				if (p != null
						&& Math.sqrt((p.x - x) * (p.x - x) + (p.y - y)
								* (p.y - y)) < dis) {
					return mPoints[i][j];
				}
			}
		}
		return null;
	}

	private int repetitivePoint(Point p) {
		return sPoints.contains(p) ? 1 : 0;
	}

	private void addPoint(Point p) {
		sPoints.add(p);
	}

	/**
	 * Angle from a to b in degrees. Example: a = (0,0), b = (10,0) gives atan2(0, -10) = 180, plus
	 * 180 = 360, which points right, towards b.
	 */
	private float caculateDegree(Point a, Point b) {
		return (float) Math.toDegrees(Math.atan2(a.y - b.y, a.x - b.x)) + 180;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!this.isTouch) {
			return false;
		}
		// Cleared on every event, so the trailing line shows only while the current MOVE is off a
		// new point.
		moveNoPoint = false;
		isFinish = false;
		float ex = event.getX();
		float ey = event.getY();
		Point p = null;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			p = selectPoint(ex, ey);
			break;
		case MotionEvent.ACTION_MOVE:
			p = selectPoint(ex, ey);
			if (p == null) {
				moveNoPoint = true;
				moveX = ex;
				moveY = ey;
			}
			break;
		// isFinish is set here, so a point under the lifted finger is not added to sPoints.
		case MotionEvent.ACTION_UP:
			p = selectPoint(ex, ey);
			isFinish = true;
			this.isTouch = false;// disable touch event until reset
			break;
		}
		if (p != null && !isFinish) {
			int rp = repetitivePoint(p);
			if (rp == 1) {
				moveNoPoint = true;
				moveX = ex;
				moveY = ey;
			}
			if (rp == 0) {
				p.state = Point.STATE_CHECK;
				addPoint(p);
			}
		}
		// An empty drawing only resets; otherwise setup or verification runs, depending on the
		// stored preference.
		if (isFinish) {
			if (this.sPoints.size() > 0) {
				if (isSet()) {
					// Setup takes two drawings. A drawing of fewer than four points is reported as
					// LENGTH_SHORT only. The first (isSet true) is stored in currentPwd and
					// DRAW_AGAIN is reported. The next one is compared against it by
					// verifyPassword().
					if (this.sPoints.size() < 4) {
						mCompleteListener.onComplete(LENGTH_SHORT);
					} else if (isSet) {
						if (this.sPoints.size() < 4) {
							mCompleteListener.onComplete(LENGTH_SHORT);
						} else {
							currentPwd = currentPassword();
							mCompleteListener.onComplete(DRAW_AGAIN);
							isSet = false;
						}
					} else {
						boolean isTrue = verifyPassword();
						if (!isTrue) {
							checkError();
							mCompleteListener.onComplete(NOT_EQUAL_BEFORE);
						} else {
							reset();
							mCompleteListener.onComplete(LOCK_SUCCESS);
						}
					}
					reset();
				} else {
					beforeCheck();
					reset();
				}
			} else {
				reset();
			}
		}
		postInvalidate();
		return true;
	}
	/**
	 * Succeeds only when the gesture matches and LockPrefs reports a remaining count above zero;
	 * every other case marks the path as an error.
	 */
	private void beforeCheck() {
		if (PasswordEncrypt.checkGesture(this.currentPassword())) {
			if (lockPrefs.getLeaveNum() > 0) {
				reset();
				mCompleteListener.onComplete(LOCK_SUCCESS);
				return;
			}
		}

		checkError();
		
		// A remaining count of 1 or less reports DRAW_FIVE_MORE instead of DRAW_FALSE.
		if(lockPrefs.getLeaveNum()<=1){
			mCompleteListener.onComplete(DRAW_FIVE_MORE);
			isTouch=false;
		}else{
			mCompleteListener.onComplete(DRAW_FALSE);
		}
	}

	/**
	 * Error marks show only briefly. After 100 ms the UI thread, which alone touches the point
	 * list, clears the pattern.
	 */
	private void checkError() {
		for (Point p : sPoints) {
			p.state = Point.STATE_CHECK_ERROR;
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				reset();
				invalidate();
			}
		}, 100);
	}
	
	/**
	 * Public setup step flag: true means the next valid drawing is stored as the first entry, and
	 * it turns false once stored.
	 */
	public boolean isSet = true;

	private String currentPwd;

	private static final int DRAW_AGAIN = 1;

	/**
	 * Example: points 0, 4 and 8 give " 0 4 8", trimmed to "0 4 8"; an empty list gives "".
	 */
	public String currentPassword() {
		StringBuffer sb = new StringBuffer();
		for (Point p : sPoints) {
			sb.append(" ");
			sb.append(p.index);
		}
		return sb.toString().trim();
	}

	/**
	 * Restores every selected point to normal before clearing, since the Point objects are shared
	 * with mPoints and keep their state.
	 */
	private void reset() {
		for (Point p : sPoints) {
			p.state = Point.STATE_NORMAL;
		}
		sPoints.clear();
		isTouch = true;
	}

	private boolean isSet() {
		return this.lockPrefs.isSet();
	}

	public String getPassword() {
		return this.currentPwd;
	}
	
	/**
	 * False while currentPwd is still null, because equals on a non-null string returns false for
	 * null.
	 */
	protected boolean verifyPassword() {
		return this.currentPassword().equals(this.getPassword());
	}

	public interface OnCompleteListener {
		void onComplete(int index);
	}

	/**
	 * Must be called before a gesture completes, since every completion path calls
	 * mCompleteListener without a null check.
	 */
	public void setOnCompleteListener(OnCompleteListener mCompleteListener) {
		this.mCompleteListener = mCompleteListener;
	}
}
