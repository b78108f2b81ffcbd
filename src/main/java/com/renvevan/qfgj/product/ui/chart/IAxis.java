/*
 * Declares an axis that draws itself; the four position constants are distinct powers of two, one
 * bit each.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.graphics.Canvas;

/*
 * 坐标轴所在位置：上下左右
 */
public interface IAxis {
	public static final int AXIS_X_POSITION_BOTTOM = 0x01;
	public static final int AXIS_X_POSITION_TOP = 0x02;
	public static final int AXIS_Y_POSITION_LEFT = 0x04;
	public static final int AXIS_Y_POSITION_RIGHT = 0x08;

	void	drawAxis(Canvas canvas);
}
