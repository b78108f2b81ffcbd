package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * Base of the charts: draws a border, the latitude and longitude lines and the bottom titles
 * around the data quadrant. Subclasses draw their data inside dataQuadrant.
 */
public class GridChart extends View implements IChart, IFlexableGrid {

	protected int borderColor = Color.LTGRAY;
	protected float borderWidth = 1;
	/**
	 * Number of rows the latitude lines split the quadrant into; must not be zero.
	 */
	protected int latitudeNum = 4;
	/**
	 * Number of longitude lines, counting both borders. Without bottom titles they are evenly
	 * spaced; with titles there is one line under each title.
	 */
	protected int longitudeNum = 3;
	protected boolean displayLongitude = true;
	protected boolean displayLongitudeTitle = true;
	protected List<String> longitudeBottomTitles;
	/**
	 * Relative lengths of the segments between the bottom titles, or null for equal spacing.
	 */
	protected int[] mTitleRatio;
	protected int longitudeFontColor = Color.GRAY;
	protected float longitudeFontSize = 12;
	protected float axisXTopTitleQuadrantHeight;
	protected float axisXBottomTitleQuadrantHeight;
	protected int axisYPosition = IAxis.AXIS_Y_POSITION_LEFT;
	/**
	 * Last touched point, or null before the first touch.
	 */
	protected PointF touchPoint;
	protected Quadrant dataQuadrant = new Quadrant(this);

	public GridChart(Context context) {
		super(context);
	}

	public GridChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		// The border goes round the full quadrant. The grid lines and titles use the padded area
		// inside it.
		float startX = dataQuadrant.getQuadrantStartX();
		float endX = startX + dataQuadrant.getQuadrantWidth();
		float startY = dataQuadrant.getQuadrantStartY();
		float endY = dataQuadrant.getQuadrantEndY();
		canvas.drawRect(startX, startY, endX, endY, paint);

		// Lines sit at i/latitudeNum of the padded height. For example, 4 rows give lines at 1/4,
		// 1/2 and 3/4; the border draws the top and bottom.
		for (int i = 1; i < latitudeNum; i++) {
			float y = dataQuadrant.getQuadrantPaddingStartY() + dataQuadrant.getQuadrantPaddingHeight() * i / latitudeNum;
			canvas.drawLine(startX, y, endX, y, paint);
		}
		if (displayLongitude) {
			// When there are bottom titles, their count sets the lines and longitudeNum is
			// ignored.
			int lines = longitudeBottomTitles != null ? longitudeBottomTitles.size() : longitudeNum;
			// The first and last lines are skipped because the border already draws them. For
			// example, 3 lines give one line in the middle.
			for (int i = 1; i < lines - 1; i++) {
				float x = dataQuadrant.getQuadrantPaddingStartX() + (mTitleRatio != null ? ratioLongitudeBottomPostOffset(i)
						: dataQuadrant.getQuadrantPaddingWidth() * i / (lines - 1));
				canvas.drawLine(x, startY, x, endY, paint);
			}
		}
		drawLongitudeBottomTitle(canvas);
	}

	/**
	 * Draws the bottom titles in the strip below the quadrant: the first left-aligned, the last
	 * right-aligned, the others centred on their position.
	 */
	protected void drawLongitudeBottomTitle(Canvas canvas) {
		// With fewer than two titles nothing is drawn. This also keeps longitudeBottomPostOffset
		// from dividing by zero.
		if (longitudeBottomTitles == null || !displayLongitudeTitle || longitudeBottomTitles.size() < 2) {
			return;
		}
		Paint paint = new Paint();
		paint.setColor(longitudeFontColor);
		paint.setTextSize(longitudeFontSize);
		paint.setAntiAlias(true);
		int last = longitudeBottomTitles.size() - 1;
		// The baseline is one font size below the quadrant bottom and the border.
		float y = dataQuadrant.getQuadrantEndY() + borderWidth + longitudeFontSize;
		for (int i = 0; i <= last; i++) {
			// The end titles are aligned inward so their text stays inside the padded width.
			paint.setTextAlign(i == 0 ? Align.LEFT : i == last ? Align.RIGHT : Align.CENTER);
			float x = longitudeBottomOffset()
					+ (mTitleRatio != null ? ratioLongitudeBottomPostOffset(i) : longitudeBottomPostOffset() * i);
			canvas.drawText(longitudeBottomTitles.get(i), x, y, paint);
		}
	}

	/**
	 * Returns the x of the given touch position as a fraction of the padded width, e.g. "0.5" in
	 * the middle.
	 */
	public String getAxisXGraduate(Object value) {
		float x = ((Number) value).floatValue();
		// For example, a padded start of 10 and a width of 200 turn x = 110 into "0.5".
		return String.valueOf((x - dataQuadrant.getQuadrantPaddingStartX()) / dataQuadrant.getQuadrantPaddingWidth());
	}

	/**
	 * Returns the y of the given touch position as a fraction of the padded height counted from
	 * the bottom.
	 */
	public String getAxisYGraduate(Object value) {
		float y = ((Number) value).floatValue();
		// Counted from the bottom, so the padded top gives "1.0" and the padded bottom "0.0".
		return String.valueOf(1 - (y - dataQuadrant.getQuadrantPaddingStartY()) / dataQuadrant.getQuadrantPaddingHeight());
	}

	public float getBorderWidth() {
		return borderWidth;
	}

	protected boolean hasDrawData() {
		return false;
	}

	protected boolean isValidTouchPoint(float x, float y) {
		// All four bounds are inclusive.
		return x >= dataQuadrant.getQuadrantPaddingStartX() && x <= dataQuadrant.getQuadrantPaddingEndX()
				&& y >= dataQuadrant.getQuadrantPaddingStartY() && y <= dataQuadrant.getQuadrantPaddingEndY();
	}

	public float longitudeBottomOffset() {
		return dataQuadrant.getQuadrantPaddingStartX();
	}

	public float longitudeBottomPostOffset() {
		// Needs at least two titles. For example, 5 titles over a width of 200 are 50 apart.
		return dataQuadrant.getQuadrantPaddingWidth() / (longitudeBottomTitles.size() - 1);
	}

	/**
	 * Distance of bottom title i from the first one when the segments follow mTitleRatio: the
	 * padded width times the share of the first i segments.
	 */
	protected float ratioLongitudeBottomPostOffset(int i) {
		// For example, ratio {1, 3} over a width of 200 gives 0 for i = 0, 50 for i = 1 and 200
		// for i = 2.
		int part = 0;
		int sum = 0;
		for (int k = 0; k < mTitleRatio.length; k++) {
			if (k < i) {
				part += mTitleRatio[k];
			}
			sum += mTitleRatio[k];
		}
		// sum covers every entry. With one entry fewer than the titles, the last title lands on
		// the right edge.
		return dataQuadrant.getQuadrantPaddingWidth() * part / sum;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event kind is recorded here, and the event still goes on to View.
		touchPoint = new PointF(event.getX(), event.getY());
		return super.onTouchEvent(event);
	}

	public void setAxisXBottomTitleQuadrantHeight(float axisXBottomTitleQuadrantHeight) {
		this.axisXBottomTitleQuadrantHeight = axisXBottomTitleQuadrantHeight;
	}

	public void setAxisXTopTitleQuadrantHeight(float axisXTopTitleQuadrantHeight) {
		this.axisXTopTitleQuadrantHeight = axisXTopTitleQuadrantHeight;
	}

	public void setDisplayLongitude(boolean displayLongitude) {
		this.displayLongitude = displayLongitude;
	}

	public void setLatitudeNum(int latitudeNum) {
		this.latitudeNum = latitudeNum;
	}

	public void setLongitudeBottomTitles(List<String> longitudeBottomTitles) {
		setLongitudeBottomTitles(longitudeBottomTitles, null);
	}

	public void setLongitudeBottomTitles(List<String> longitudeBottomTitles, int[] titleRatio) {
		this.longitudeBottomTitles = longitudeBottomTitles;
		// The titles and the ratio are replaced together; the one-argument form resets the ratio
		// to null. Neither form redraws.
		this.mTitleRatio = titleRatio;
	}

	public void setLongitudeFontColor(int longitudeFontColor) {
		this.longitudeFontColor = longitudeFontColor;
	}

	public void setLongitudeFontSize(float longitudeFontSize) {
		this.longitudeFontSize = longitudeFontSize;
	}

	public void setLongitudeNum(int longitudeNum) {
		this.longitudeNum = longitudeNum;
	}
}
