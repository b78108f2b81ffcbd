/*
 * Abstract grid chart that turns the minute entries in stickData into a vertical value range and
 * into axis labels. calcValueRange is the entry point. When there is data, it clamps the display
 * window and scans that window for the highest high and lowest low. In either case it then raises
 * maxValue so the span splits into latitudeNum rounded steps. The axis-graduate overrides turn the
 * superclass's fractional axis positions into a data index or a value, and format them with the
 * date and decimal patterns held in fields. maxValue and minValue are shared state: the range
 * methods and setters write them, and getAxisYGraduate reads them.
 */
package com.renvevan.qfgj.product.ui.chart.minute;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.renvevan.qfgj.product.ui.chart.GridChart;
import com.renvevan.qfgj.product.ui.chart.IChartData;
import com.renvevan.qfgj.product.ui.chart.IDataCursor;
import com.renvevan.qfgj.product.ui.chart.IMeasurable;
import com.renvevan.qfgj.product.ui.chart.MinuteEntity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * 分时图
 *
 */
public abstract class MinuteDataGridChart extends GridChart implements
		IDataCursor {
	public static final boolean DEFAULT_AUTO_CALC_VALUE_RANGE = true;

	public static final String DEFAULT_AXIS_X_DATE_SOURCE_FORMAT = "yyyyMMdd";
	public static final String DEFAULT_AXIS_X_DATE_TARGET_DOT_FORMAT = "yyyy.MM.dd";
	public static final String DEFAULT_AXIS_X_DATE_TARGET_FORMAT = "yyyy/MM/dd";
	public static final String DEFAULT_AXIS_Y_DECIMAL_FORMAT = "#0";

	public static final int DEFAULT_DATA_MULTIPLE = 1;

	/**
	 * Source for every range and label calculation; hasDrawData treats null or empty as no data.
	 */
	protected IChartData<MinuteEntity> stickData;
	protected long currDate = 0;
	// 表格纵坐标值范围
	protected double maxValue;
	protected double minValue;
	
	protected int dataMultiple = DEFAULT_DATA_MULTIPLE; // 数据倍数，比如沪市：原始数据（5800.84）* 数据倍数(1) = （横向左坐标段：5800.84） 
	protected String axisYDecimalFormat = DEFAULT_AXIS_Y_DECIMAL_FORMAT; // Y轴：刻度线值的显示格式(小数位数)
	protected String axisXDateTargetFormat = DEFAULT_AXIS_X_DATE_TARGET_DOT_FORMAT; // X轴：刻度线日期显示格式
	protected String axisXDateSourceFormat = DEFAULT_AXIS_X_DATE_SOURCE_FORMAT; // X轴：原始数据日期格式

	protected boolean autoCalcValueRange = DEFAULT_AUTO_CALC_VALUE_RANGE;

	public MinuteDataGridChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public MinuteDataGridChart(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MinuteDataGridChart(Context context) {
		super(context);

	}
	
	/**
	 * 
	 *  计算数据部分的纵坐标值域范围
	 */
	
	protected void calcDataValueRange() {

		// Seeds max and min from the first displayed entry, which must exist. If that entry's high
		// and low are both zero, the seeds become extremes so that real values replace them.
		// Double.MIN_VALUE is the smallest positive double, so that max seed only gives way to a
		// positive high.
		IMeasurable data = stickData.get(getDisplayFrom());
		double max, min;
		if (data.getHigh() == 0 && data.getLow() == 0) {
			max = Double.MIN_VALUE;
			min = Double.MAX_VALUE;
		} else {
			max = data.getHigh();
			min = data.getLow();
		}
		int i = 0;
		// Stops at the window end or the data end, whichever comes first. For example, lows of 10
		// and 12 with highs of 15 and 14 give minValue 10 and maxValue 15.
		for (i = getDisplayFrom(); i < getDisplayTo() && i < stickData.size(); i++) {
			if (stickData.get(i).getLow() < min) {
				min = stickData.get(i).getLow();
			}
			if (stickData.get(i).getHigh() > max) {
				max = stickData.get(i).getHigh();
			}
		}
		maxValue = max;
		minValue = min;
	}
	
	/**
	 * 
	 * 计算展示范围的起始点与显示个数
	 */
	protected void calcDisplayRange() {

		// Clamps the window start to zero and the window size into the minimum and maximum display
		// numbers. A maximum of 240 turns a requested 300 into 240.
		if (getDisplayFrom() < 0) {
			setDisplayFrom(0);
		}
		if (getDisplayNumber() > getMaxDisplayNumber()) {
			setDisplayNumber(getMaxDisplayNumber());
		} else if (getDisplayNumber() < getMinDisplayNumber()) {
			setDisplayNumber(getMinDisplayNumber());
		}

	}
	
	/**
	 * 
	 * 根据X坐标计算出下标索引
	 *
	 * @param x - 是一个距离整个控件所在矩形的左上角的X坐标值。
	 * @param y - 是一个距离整个控件所在矩形的左上角的Y坐标值。
	 * 
	 * @return - 返回数据下标
	 */
	protected int calcSelectedIndex(float x, float y) {
		int selected = 0;
		if (isValidTouchPoint(x, y)) {
			// The superclass gives the touch position as a fraction of the axis, scaled here to a
			// slot in the window. Fraction 0.5 over 240 slots gives 120, while 1.0 gives 240,
			// which is clamped to 239; displayFrom is then added. A touch outside the valid area
			// returns 0, not displayFrom.
			selected = (int) Math.floor(Float.valueOf(super.getAxisXGraduate(x)) * getDisplayNumber());
			
			if (selected >= getDisplayNumber()) {
				selected = getDisplayNumber() - 1;
			} else if (selected < 0) {
				selected = 0;
			}
			selected += getDisplayFrom();
		}

		return selected;
	}
	
	/**
	 * 
	 *  计算纵坐标值域范围
	 */
	protected void calcValueRange() {

		if (hasDrawData()) {
			// The window is clamped first because calcDataValueRange reads entries by the window
			// bounds.
			calcDisplayRange();
			calcDataValueRange();
		} else {
			maxValue = minValue = 0;
		}

		// Runs even without data, when the span is zero and the step falls back to 1.
		calcValueRangeFormatForAxis();
	}
	/**
	 * 
	 * 计算纵坐标值域范围刻度格式
	 */
	protected void calcValueRangeFormatForAxis() {
		// Picks a rounded step from the span divided by latitudeNum: the leading digit plus one,
		// less a half when the second digit is below 5, scaled by the number of digits. A quotient
		// of 308 gives 3.5 × 100 = 350, and a single-digit quotient gives a step of 1. The
		// quotient's first character must be a digit, so the span is expected to be non-negative.
		String tempstring = String.valueOf((long) (maxValue - minValue) / latitudeNum);
		long temp;
		float firtBit = (float) Integer.parseInt(String.valueOf(tempstring.charAt(0))) + 1f;
		if (firtBit > 0 && tempstring.length() > 1) {
			if (Integer.parseInt(String.valueOf(tempstring.charAt(1))) < 5) {
				firtBit = firtBit - 0.5f;
			}
			temp = (long) (firtBit * Math.pow(10, (double) (tempstring.length() - 1)));
		} else {
			temp = 1;
		}
		// Raises maxValue so the span becomes a multiple of latitudeNum steps, leaving minValue
		// unchanged. With latitudeNum 4 and a step of 350, a span of 1234 gains 166 and becomes
		// 1400.
		if (latitudeNum > 0 && (long) (maxValue - minValue) % (latitudeNum * temp) != 0) {
			maxValue = (long) maxValue + latitudeNum * temp - (long) (maxValue - minValue) % (temp * latitudeNum);
		}

	}

	/**
	 * Widens the range and truncates it to whole numbers. When the whole parts differ and the span
	 * is under 10 with minValue above 1, only 1 is added to the max. Otherwise both ends move out
	 * by 10% of the span, so 100 to 200 becomes 90 to 210, and minValue is held at 0 or above.
	 */
	protected void calcValueRangePaddingZero() {
		if ((long) maxValue > (long) minValue) {
			if (maxValue - minValue < 10 && minValue > 1) {
				maxValue = (long) (maxValue + 1);
				minValue = (long) minValue;
			} else {
				double range = maxValue - minValue;
				maxValue = (long) (maxValue + range * 0.1);
				minValue = (long) (minValue - range * 0.1);
				if (minValue < 0) {
					minValue = 0;
				}
			}
		} else if ((long) maxValue == (long) minValue) {
			// Equal whole parts are spread by the power of ten just below the max's band, so 50
			// becomes 40 to 60. A maxValue at or below 1, or above 100000000, is left unchanged.
			if (maxValue <= 10 && maxValue > 1) {
				maxValue = maxValue + 1;
				minValue = minValue - 1;
			} else if (maxValue <= 100 && maxValue > 10) {
				maxValue = maxValue + 10;
				minValue = minValue - 10;
			} else if (maxValue <= 1000 && maxValue > 100) {
				maxValue = maxValue + 100;
				minValue = minValue - 100;
			} else if (maxValue <= 10000 && maxValue > 1000) {
				maxValue = maxValue + 1000;
				minValue = minValue - 1000;
			} else if (maxValue <= 100000 && maxValue > 10000) {
				maxValue = maxValue + 10000;
				minValue = minValue - 10000;
			} else if (maxValue <= 1000000 && maxValue > 100000) {
				maxValue = maxValue + 100000;
				minValue = minValue - 100000;
			} else if (maxValue <= 10000000 && maxValue > 1000000) {
				maxValue = maxValue + 1000000;
				minValue = minValue - 1000000;
			} else if (maxValue <= 100000000 && maxValue > 10000000) {
				maxValue = maxValue + 10000000;
				minValue = minValue - 10000000;
			}
		} else {
			// A max whose whole part is below the min's resets the range to zero.
			maxValue = 0.0;
			minValue = 0.0;
		}

	}
	
	/**
	 * 
	 * 绘制分时图的横坐标
	 * 
	 * @param canvas - 画布对象
	 */
	@Override
	protected void drawLongitudeBottomTitle(Canvas canvas) {
		// Needs at least two titles, because the spacing divides the padded quadrant width by one
		// less than the title count: a width of 600 with 5 titles gives a step of 150.
		if (null != longitudeBottomTitles && displayLongitudeTitle && longitudeBottomTitles.size() > 1) {
			Paint fontPaint = new Paint();
			fontPaint.setColor(longitudeFontColor);
			fontPaint.setTextSize(longitudeFontSize);
			fontPaint.setAntiAlias(true);
			float durationwidth = dataQuadrant.getQuadrantPaddingWidth() / (float) (longitudeBottomTitles.size() - 1);
			float longitudeBottomOffset = longitudeBottomOffset();
			for (int i = 0; i < longitudeBottomTitles.size(); i++) {
				if (i == 0) {
					// The first title is left-aligned at the offset. Every title's baseline sits
					// the font size plus 5 below the top of the bottom title area.
					canvas.drawText(longitudeBottomTitles.get(i), longitudeBottomOffset,
							super.getHeight() - axisXBottomTitleQuadrantHeight + longitudeFontSize + 5.0F, fontPaint);
				} else {
					
					// Later titles are centred on their tick, or on a ratio-based position when
					// mTitleRatio is set.
					float linex = durationwidth * i + longitudeBottomOffset - fontPaint.measureText(longitudeBottomTitles.get(i)) / 2;
					if (mTitleRatio != null) {
						linex = ratioLongitudeBottomPostOffset(i) + longitudeBottomOffset - fontPaint.measureText(longitudeBottomTitles.get(i)) / 2;
					}

					// Keeps each title inside the right edge, or else at least 1.25 first-title
					// widths from the offset so it does not overlap the first title.
					if (fontPaint.measureText(longitudeBottomTitles.get(i)) + linex >= super.getWidth()) {
						linex = super.getWidth() - fontPaint.measureText(longitudeBottomTitles.get(i));
					} else if (linex <= longitudeBottomOffset + fontPaint.measureText(longitudeBottomTitles.get(0)) * 5 / 4) {
						linex = longitudeBottomOffset + fontPaint.measureText(longitudeBottomTitles.get(0)) * 5 / 4;
					}
				
					canvas.drawText(longitudeBottomTitles.get(i), linex,
							super.getHeight() - axisXBottomTitleQuadrantHeight + longitudeFontSize + 5.0F, fontPaint);
				}

			}

		}
	}

	/**
	 * 
	 * 按格式格式化横坐标日期
	 * 
	 * @param date - 横坐标日期
	 * 
	 * @return - 返回格式化之后的日期
	 */
	
	public String formatAxisXDegree(int date) {
		String result = "";
		// Parses the int as a digit string with the source pattern and re-emits it with the target
		// pattern. A value that does not parse yields an empty string.
		SimpleDateFormat formater = new SimpleDateFormat(axisXDateSourceFormat);
		try {
			Date myDate = formater.parse(String.valueOf(date));
			formater = new SimpleDateFormat(axisXDateTargetFormat);
			result = formater.format(myDate);
		} catch (ParseException e) {

		}

		return result;
	}
	
	/**
	 * 
	 * 按格式格式化纵坐标
	 * 
	 * @param degree - 纵坐标
	 * @return - 返回格式化后的纵坐标
	 */
	
	public String formatAxisYDegree(double degree) {
		DecimalFormat df = new DecimalFormat(axisYDecimalFormat);
		// Divides by dataMultiple before formatting: 580084 with a multiple of 100 and the pattern
		// #0.00 gives 5800.84.
		return df.format(degree / dataMultiple);
	}
	
	/**
	 * 
	 * 获取横坐标原始日期格式
	 * 
	 * @return - 返回横坐标原始日期格式
	 */
	
	public String getAxisXDateSourceFormat() {
		return axisXDateSourceFormat;
	}

	
	/**
	 * 
	 * 获取横坐标显示日期格式
	 * 
	 * @return - 返回横坐标显示日期格式
	 */
	
	public String getAxisXDateTargetFormat() {
		return axisXDateTargetFormat;
	}

	@Override
	public String getAxisXGraduate(Object obj) {
		// Uses the same fraction-to-slot mapping as calcSelectedIndex but does not add
		// displayFrom, so the label comes from stickData counted from its start.
		int selected = (int) Math.floor(Float.valueOf(super.getAxisXGraduate(obj)) * getDisplayNumber());//Float.valueOf(super.getAxisXGraduate(obj)) 得到展示个数的百分比
		if (selected >= getDisplayNumber()) {
			selected = getDisplayNumber() - 1;
		} else if (selected < 0) {
			selected = 0;
		}

		return formatAxisXDegree(stickData.get(selected).getDate());
	}
	/**
	 * 
	 * 获取纵坐标小数位数
	 * 
	 * @return - 返回纵坐标小数位数
	 */
	public String getAxisYDecimalFormat() {
		return axisYDecimalFormat;
	}
	
	/**
	 * 
	 * 获取当前日期
	 * 
	 * @return - 返回当前日期
	 */
	public long getCurrDate() {
		return currDate;
	}
	
	/**
	 * 
	 * 获取数据倍数 比如沪市：原始数据（5800.84）* 数据倍数(1) = （横向左坐标段：5800.84） 
	 * 
	 * @return - 返回数据倍数
	 */
	public int getDataMultiple() {
		return dataMultiple;
	}
	@Override
	public String getAxisYGraduate(Object obj) {
		double tempselected;
		
		// Maps the superclass's fraction onto the current range: fraction 0.25 with minValue 100
		// and maxValue 200 gives 125.
		tempselected=Float.valueOf(super.getAxisYGraduate(obj))*(maxValue-minValue)+minValue;

		return formatAxisYDegree(tempselected);
	}

	/**
	 * 
	 * 获取展示数据的最大值
	 *
	 * @return - 返回展示数据的最大值
	 */
	public double getMaxValue() {
		return maxValue;
	}

	/**
	 * 
	 * 获取展示数据的最小值
	 *
	 * @return - 返回展示数据的最小值
	 */
	public double getMinValue() {
		return minValue;
	}

	public int getSelectedIndex() {
		int selected = 0;
		if (touchPoint != null) {
			// Without a touch point the index is 0.
			selected = calcSelectedIndex(touchPoint.x, touchPoint.y);
		}

		return selected;
	}

	@Override
	protected boolean hasDrawData() {
		return stickData != null && stickData.hasData();
	}

	/**
	 * 
	 * 是否自动计算数据部分纵坐标范围
	 *
	 * @return - 是返回true，否则返回false
	 */
	public boolean isAutoCalcValueRange() {
		return autoCalcValueRange;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

	}

	/**
	 * 
	 * 设置是否自动计算数据部分纵坐标范围
	 * 
	 * @param autoCalcValueRange - true：自动计算数据部分纵坐标范围；false：不自动计算数据部分纵坐标范围
	 */
	public void setAutoCalcValueRange(boolean autoCalcValueRange) {
		this.autoCalcValueRange = autoCalcValueRange;
	}

	/**
	 * 
	 * 设置横坐标原始日期格式
	 *
	 * @param axisXDateSourceFormat - 横坐标原始日期格式
	 */
	public void setAxisXDateSourceFormat(String axisXDateSourceFormat) {
		this.axisXDateSourceFormat = axisXDateSourceFormat;
	}
	
	/**
	 * 
	 * 设置横坐标显示日期格式
	 * 
	 * @param axisXDateTargetFormat - 横坐标显示日期格式
	 */
	public void setAxisXDateTargetFormat(String axisXDateTargetFormat) {
		this.axisXDateTargetFormat = axisXDateTargetFormat;
	}

	/**
	 * 
	 * 设置纵坐标小数位数
	 *
	 * @param axisYDecimalFormat - 纵坐标小数位数
	 */
	public void setAxisYDecimalFormat(String axisYDecimalFormat) {
		this.axisYDecimalFormat = axisYDecimalFormat;
	}

	/**
	 * 
	 * 设置当前日期
	 *
	 * @param currDate - 当前日期
	 */
	public void setCurrDate(long currDate) {
		this.currDate = currDate;
	}

	/**
	 * 
	 * 设置数据倍数 比如沪市：原始数据（5800.84）* 数据倍数(1) = （横向左坐标段：5800.84） 
	 *
	 * @param dataMultiple - 数据倍数
	 */
	public void setDataMultiple(int dataMultiple) {
		this.dataMultiple = dataMultiple;
	}
	/**
	 * 
	 * 设置展示数据的最大值
	 *
	 * @param maxValue - 展示数据的最大值
	 */
	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}

	/**
	 * 
	 * 设置展示数据的最小值
	 *
	 * @param minValue - 展示数据的最小值
	 */
	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

}
