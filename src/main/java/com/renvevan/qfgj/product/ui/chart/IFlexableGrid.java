/*
 * Grid with two alignment constants, 0 and 1, and two bottom longitude offsets.
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IFlexableGrid extends IGrid {
	public static final int ALIGN_TYPE_CENTER = 0;
	public static final int ALIGN_TYPE_JUSTIFY = 1;

	float	longitudeBottomOffset();
	float	longitudeBottomPostOffset();
}
