/*
 * Draws an order panel over the grid that GridChart paints. A vertical divider splits the plot.
 * The left half holds two text tables stacked around a middle line, with a two-pair strip below a
 * horizontal divider. The right half holds a list of up to twelve spaced rows. onLayout sets the
 * two divider positions from the view size, and every drawing step reads them, so they take effect
 * once layout has run. onDraw runs the steps only when hasDrawData finds data, and each text step
 * reads the first HandicapEntity of mHandicapData, whose rows carry their own text and color per
 * cell.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.Log;

import com.renvevan.qfgj.R;

import java.util.List;

import unnamed.ResourceUtils;

/**
 * 盘口图表
 */
public class HandicapChart extends GridChart {

	/**
	 * Number of rows the right-hand list's spacing is computed for; entries past this count are
	 * placed above the top of the area, and fewer leave the upper slots empty.
	 */
	private static final int DETAIL_COUNT = 12;
	/**
	 * Rows each left-hand table is spaced for, within half of the height above the horizontal
	 * divider.
	 */
	private static final int FIVE_COUNT = 5;

	/**
	 * Source of all text; only its first HandicapEntity is read, and drawing is skipped while it
	 * is null or reports no data.
	 */
	private IChartData<HandicapEntity> mHandicapData;
	/**
	 * 分割线的宽度
	 */
	private float mDivideLineWidth = 1;
	/**
	 * Text sizes in pixels, converted from dp once at construction; the setters store pixel values
	 * as given.
	 */
	private float mDetailFontSize = ResourceUtils.dpToPx(13);
	private float mFiveFontSize = ResourceUtils.dpToPx(15);
	private float mQuantizationSize = ResourceUtils.dpToPx(13);
	/**
	 * Color1 paints the two labels of the bottom strip and Color2 their values.
	 */
	private int mQuantizationColor1 = Color.GRAY;
	private int mQuantizationColor2 = Color.GRAY;
	/**
	 * Initial divider positions taken from the superclass quadrant at construction; onLayout
	 * replaces both on every layout pass, so values given to the setters last only until the next
	 * layout.
	 */
	private float mDivideVerticalLinePosition = dataQuadrant
			.getQuadrantPaddingWidth() / 2;
	private float mDivideHorizontalLinePosition = dataQuadrant
			.getQuadrantPaddingHeight() / 12 * 11;

	public HandicapChart(Context context) {
		super(context);
	}

	public HandicapChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HandicapChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void DrawDivideLine(Canvas canvas) {
		// A new Paint per draw, stroked in the border color at the divider width.
		Paint paint = new Paint();
		paint.setColor(borderColor);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(mDivideLineWidth);
		paint.setStyle(Paint.Style.STROKE);

		// Vertical divider at the stored middle position, from the quadrant's start Y down to its
		// height.
		canvas.drawLine(mDivideVerticalLinePosition,
				dataQuadrant.getQuadrantStartY(),
				mDivideVerticalLinePosition, dataQuadrant.getQuadrantHeight(),
				paint);

		// Horizontal divider across the left half only, stopping one line width before the
		// vertical divider.
		canvas.drawLine(dataQuadrant.getQuadrantStartX(),
				mDivideHorizontalLinePosition, mDivideVerticalLinePosition
						- mDivideLineWidth, mDivideHorizontalLinePosition,
				paint);

	}

	/**
	 * Draws the right-half list from the bottom up, so row 0 sits nearest the bottom edge.
	 */
	private void drawDetail(Canvas canvas) {

		if (hasDrawData()) {

			Paint paint = new Paint();
			paint.setTextSize(mDetailFontSize);
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.LEFT);
			FontMetrics fm = paint.getFontMetrics();

			// Line height from font metrics, rounded up to a whole pixel.
			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			float padding = this.getResources().getDimension(
					R.dimen.stock_price_padding);

			float detailHeight = dataQuadrant.getQuadrantPaddingHeight();
			// Width of one half after removing the divider; a padding width of 401 with a 1px line
			// gives 200.
			float rightStartX = (dataQuadrant.getQuadrantPaddingWidth() - mDivideLineWidth) / 2;
			// Inner width split into five steps; value1 is right-aligned two steps past the
			// title's start.
			float xSpacing = (rightStartX - 2 * padding) / 5;
			// Spreads the leftover height over DETAIL_COUNT+1 equal gaps: height 273 with 19px
			// text gives (273-228)/13 ≈ 3.46. The result turns negative when twelve lines do not
			// fit, and rows then overlap.
			float postOffset = (detailHeight - DETAIL_COUNT * textHeight) / (DETAIL_COUNT+1);
			float xStart = dataQuadrant.getQuadrantPaddingStartX()
					+ rightStartX;
			// Only the first entry is read; hasDrawData has already confirmed that data is
			// present.
			List<HandicapDataEntity> detail = mHandicapData.get(0).getDetail();

			if (detail != null && detail.size() > 0) {

				// Bottom edge of the list area, from which each row's baseline is measured upward.
				float yBottom = detailHeight
						+ dataQuadrant.getQuadrantPaddingStartY();

				// Row i's baseline is yBottom - ((i+1)*postOffset + i*textHeight): with postOffset
				// 10 and textHeight 20, row 0 is at yBottom-10 and row 1 at yBottom-40.
				for (int i = 0; i < detail.size(); i++) {
					HandicapDataEntity entity = detail.get(i);

					float paddingX = xStart + padding;
					ValueColor title = entity.getTitle();
					// Each cell is drawn only when present, in its own color; alignment is set
					// every time because one Paint is shared by all cells and rows.
					if (title != null) {
						paint.setColor(title.getColor());
						paint.setTextAlign(Align.LEFT);
						canvas.drawText(title.getValue(), paddingX, yBottom
								- ((i + 1) * postOffset + i * textHeight),
								paint);
					}

					ValueColor value1 = entity.getValue1();
					if (value1 != null) {
						paint.setColor(value1.getColor());
						paint.setTextAlign(Align.RIGHT);
						canvas.drawText(value1.getValue(), paddingX
								+ xSpacing * 2, yBottom
								- ((i + 1) * postOffset + i * textHeight),
								paint);
					}

					ValueColor value2 = entity.getValue2();
					if (value2 != null) {
						// value2 is right-aligned against the padding width minus padding.
						paddingX = dataQuadrant.getQuadrantPaddingWidth()
								- padding;
						paint.setColor(value2.getColor());
						paint.setTextAlign(Align.RIGHT);
						canvas.drawText(value2.getValue(), paddingX, yBottom
								- ((i + 1) * postOffset + i * textHeight),
								paint);
					}

				}
			}

		}

	}
	
	private float getXSpacing(){
		return 30;
	}
	
	private float getPostOffset(){
		return 10;
	}

	/**
	 * Draws the two left-half tables around a middle line: the first list stacks upward from just
	 * above it, the second stacks downward below it.
	 */
	private void drawFive(Canvas canvas) {

		if (hasDrawData()) {

			Paint paint = new Paint();
			paint.setTextSize(mFiveFontSize);
			paint.setAntiAlias(true);
			paint.setTextAlign(Align.LEFT);
			FontMetrics fm = paint.getFontMetrics();

			Paint	mLinePaint= new Paint();
			mLinePaint.setColor(borderColor);
			mLinePaint.setAntiAlias(true);
			mLinePaint.setStrokeWidth(mDivideLineWidth);
			mLinePaint.setStyle(Paint.Style.STROKE);

			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			float padding = this.getResources().getDimension(
					R.dimen.stock_price_padding);

			// Height above the horizontal divider, excluding the line itself.
			float fiveHeight = mDivideHorizontalLinePosition - mDivideLineWidth - dataQuadrant.getQuadrantPaddingStartY();
			float rightStartX = (dataQuadrant.getQuadrantPaddingWidth() - mDivideLineWidth) / 2; 
			float rightSpaceY = fiveHeight/2;
			// Same gap scheme as the right-hand list, but within half of fiveHeight: fiveHeight
			// 400 with 20px text gives (200-100)/6 ≈ 16.67.
			float rightPostOffset = (fiveHeight/2 - FIVE_COUNT * textHeight) / (FIVE_COUNT+1);

			// Left inner width split into seven steps; value1 ends two steps after the title
			// start, and value2 ends padding before the half's right edge.
			float leftSpaceX = (rightStartX - 2 * padding) / 7;
	
			// Verbose log of the layout figures under the tag chartdev.
			Log.v("chartdev", "dataQuadrant.getQuadrantPaddingHeight() = " + dataQuadrant.getQuadrantPaddingHeight() + "  mDivideHorizontalLinePosition == " + mDivideHorizontalLinePosition
					+ "  dataQuadrant.getQuadrantPaddingStartY() == " + dataQuadrant.getQuadrantPaddingStartY()
					+ " spaceY = " + rightSpaceY + "  OffsetY = " + rightPostOffset + " spaceX = " + rightStartX + " OffsetX = " + leftSpaceX);

			List<HandicapDataEntity> sellFive = mHandicapData.get(0).getSellFive();

			if (sellFive != null && sellFive.size() > 0) {
				// Baseline origin one line width above the middle line; rows climb from it exactly
				// as in the right-hand list.
				float yBottom = fiveHeight/2 
						+ dataQuadrant.getQuadrantPaddingStartY() - mDivideLineWidth;
				Log.v("chartdev", "startY 111 = " + yBottom);
				for (int i = 0; i < sellFive.size(); i++) {
					HandicapDataEntity entity = sellFive.get(i);

					float paddingX = dataQuadrant.getQuadrantPaddingStartX()
							+ padding;
					ValueColor title = entity.getTitle();
					if (title != null) {
						paint.setColor(title.getColor());
						paint.setTextAlign(Align.LEFT);
						canvas.drawText(title.getValue(), paddingX, yBottom
								- ((i + 1) * rightPostOffset + i * textHeight),
								paint);
					}

					ValueColor value1 = entity.getValue1();
					if (value1 != null) {
						paint.setColor(value1.getColor());
						paint.setTextAlign(Align.RIGHT);
						canvas.drawText(value1.getValue(), paddingX
								+ leftSpaceX * 2, yBottom
								- ((i + 1) * rightPostOffset + i * textHeight),
								paint);
					}

					ValueColor value2 = entity.getValue2();
					if (value2 != null) {
						paint.setColor(value2.getColor());
						paint.setTextAlign(Align.RIGHT);
						canvas.drawText(value2.getValue(), rightStartX - padding, yBottom
								- ((i + 1) * rightPostOffset + i * textHeight),
								paint);
					}

				}
			}

			// Middle line across the left half, half of fiveHeight below the padding start,
			// separating the two tables.
			canvas.drawLine(dataQuadrant.getQuadrantStartX(),
					rightSpaceY
							+ dataQuadrant.getQuadrantPaddingStartY(),
					mDivideVerticalLinePosition - mDivideLineWidth, rightSpaceY
							+ dataQuadrant.getQuadrantPaddingStartY(),
					mLinePaint);

			List<HandicapDataEntity> buyFive = mHandicapData.get(0).getBuyFive();

			if (buyFive != null && buyFive.size() > 0) {
				// Starts at the middle line, raised by 5dp. Row i's baseline is yBottom +
				// (i+1)*(rightPostOffset + textHeight), so row 0 lies one gap plus one line below
				// it.
				float yBottom = rightSpaceY 
						+ dataQuadrant.getQuadrantPaddingStartY() + mDivideLineWidth - ResourceUtils.dpToPx(5);
				
				Log.v("chartdev", "startY 222 = " + yBottom);

				for (int i = 0; i < buyFive.size(); i++) {
					HandicapDataEntity entity = buyFive.get(i);

					float paddingX = dataQuadrant.getQuadrantPaddingStartX()
							+ padding;
					ValueColor title = entity.getTitle();
					if (title != null) {
						paint.setColor(title.getColor());
						paint.setTextAlign(Align.LEFT);
						canvas.drawText(
								title.getValue(),
								paddingX,
								yBottom
										+ ((i + 1) * (rightPostOffset + textHeight)),
								paint);
					}

					ValueColor value1 = entity.getValue1();
					if (value1 != null) {
						paint.setColor(value1.getColor());
						paint.setTextAlign(Align.RIGHT);
						canvas.drawText(
								value1.getValue(),
								paddingX + leftSpaceX * 2,
								yBottom
										+ ((i + 1) * (rightPostOffset + textHeight)),
								paint);
					}

					ValueColor value2 = entity.getValue2();
					if (value2 != null) {
						paint.setColor(value2.getColor());
						paint.setTextAlign(Align.RIGHT);
						canvas.drawText(
								value2.getValue(),
								rightStartX - padding,
								yBottom
										+ ((i + 1) * (rightPostOffset + textHeight)),
								paint);
					}

				}
			}

		}

	}

	/**
	 * Fills the strip below the horizontal divider with two label and value pairs, split by a
	 * vertical line at the middle of the left half.
	 */
	private void drawQuantization(Canvas canvas) {

		if (hasDrawData()) {

			Paint paint = new Paint();
			paint.setColor(mQuantizationColor1);
			paint.setTextSize(mQuantizationSize);
			paint.setAntiAlias(true);
			FontMetrics fm = paint.getFontMetrics();
			
			Paint	mLinePaint= new Paint();
			mLinePaint.setColor(borderColor);
			mLinePaint.setAntiAlias(true);
			mLinePaint.setStrokeWidth(mDivideLineWidth);
			mLinePaint.setStyle(Paint.Style.STROKE);

			float textHeight = (float) Math.ceil(fm.descent - fm.ascent) ;
			float padding = this.getResources().getDimension(
					R.dimen.stock_price_padding);

			// Left half width from the full quadrant width: 401 with a 1px line gives 200.
			float startX = (dataQuadrant.getQuadrantWidth()-mDivideLineWidth) / 2;
			// Height of the strip below the horizontal divider.
			float bottomStartY = dataQuadrant.getQuadrantHeight() - mDivideHorizontalLinePosition 
					- mDivideLineWidth;

			
			// Middle of the left half, e.g. (200-1)/2 = 99.5, used both for the inner line and as
			// the boundary between the two pairs.
			float lineX = (startX -mDivideLineWidth) / 2;
			canvas.drawLine(lineX, mDivideHorizontalLinePosition - mDivideLineWidth, lineX,
					dataQuadrant.getQuadrantHeight(),
					mLinePaint);
			
			// A quarter line height added to the strip's vertical center lowers the baseline so
			// the text sits about centered.
			float lineYOffset = textHeight/4;
			float startY = mDivideHorizontalLinePosition 
					+ mDivideLineWidth + bottomStartY / 2;
			String label = "委比";
			// The Paint's default left alignment applies to this first label.
			canvas.drawText(label, padding,
					lineYOffset + startY, paint);

			paint.setTextAlign(Align.RIGHT);
			paint.setColor(mQuantizationColor2);
			// The value ends padding before the inner line; alignment and color are switched back
			// before the next label.
			canvas.drawText(mHandicapData.get(0).getThanCommission(), lineX - padding,
					lineYOffset + startY, paint);

			paint.setTextAlign(Align.LEFT);
			paint.setColor(mQuantizationColor1);
			canvas.drawText("委差", lineX + padding,
					lineYOffset + startY, paint);

			paint.setTextAlign(Align.RIGHT);
			paint.setColor(mQuantizationColor2);
			canvas.drawText(mHandicapData.get(0).getCommission(), startX - padding,
					lineYOffset + startY, paint);

		}

	}

	/**
	 * Dividers are drawn before the three text areas.
	 */
	protected void drawHandicap(Canvas canvas) {

		DrawDivideLine(canvas);

		drawFive(canvas);

		drawDetail(canvas);

		drawQuantization(canvas);

	}

	public float getDetailFontSize() {
		return mDetailFontSize;
	}

	public float getDivideHorizontalLinePosition() {
		return mDivideHorizontalLinePosition;
	}

	public float getDivideLineWidth() {
		return mDivideLineWidth;
	}

	public float getDivideVerticalLinePosition() {
		return mDivideVerticalLinePosition;
	}

	public float getFiveFontSize() {
		return mFiveFontSize;
	}

	public IChartData<HandicapEntity> getHandicapData() {
		return mHandicapData;
	}

	public int getQuantizationColor1() {
		return mQuantizationColor1;
	}

	public int getQuantizationColor2() {
		return mQuantizationColor2;
	}

	public float getQuantizationSize() {
		return mQuantizationSize;
	}

	/**
	 * True only when data is set and reports having data; onDraw and the three text steps all gate
	 * on it.
	 */
	@Override
	protected boolean hasDrawData() {
		if (mHandicapData == null || (!mHandicapData.hasData()))
			return false;
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The superclass draws first, so the panel is painted over its output.
		super.onDraw(canvas);

		if (hasDrawData()) {
			drawHandicap(canvas);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Integer division on the view bounds: a height of 605 gives 605/12 = 50, times 11 = 550,
		// rather than 554.6.
		mDivideVerticalLinePosition = (right - left) / 2;
		mDivideHorizontalLinePosition = ((bottom - top)  / 12 * 11);

	}

	/**
	 * Setters only store the value, which is used from the next draw onward.
	 */
	public void setDetailFontSize(float detailFontSize) {
		this.mDetailFontSize = detailFontSize;
	}

	/**
	 * onLayout overwrites this on the next layout pass.
	 */
	public void setDivideHorizontalLinePosition(
			float divideHorizontalLinePosition) {
		this.mDivideHorizontalLinePosition = divideHorizontalLinePosition;
	}

	public void setDivideLineWidth(float divideLineWidth) {
		this.mDivideLineWidth = divideLineWidth;
	}

	/**
	 * onLayout overwrites this on the next layout pass.
	 */
	public void setDivideVerticalLinePosition(float divideVerticalLinePosition) {
		this.mDivideVerticalLinePosition = divideVerticalLinePosition;
	}

	public void setFiveFontSize(float fiveFontSize) {
		this.mFiveFontSize = fiveFontSize;
	}

	public void setHandicapData(IChartData<HandicapEntity> handicapData) {
		this.mHandicapData = handicapData;
	}

	public void setQuantizationColor1(int quantizationColor1) {
		this.mQuantizationColor1 = quantizationColor1;
	}

	public void setQuantizationColor2(int quantizationColor2) {
		this.mQuantizationColor2 = quantizationColor2;
	}

	public void setQuantizationSize(float quantizationSize) {
		this.mQuantizationSize = quantizationSize;
	}

}
