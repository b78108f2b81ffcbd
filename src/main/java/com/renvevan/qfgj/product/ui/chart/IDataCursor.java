/*
 * Describes a display window by start index, count and end index, with minimum and maximum counts
 * whose default constants are 20 and 100.
 */
package com.renvevan.qfgj.product.ui.chart;

/*
 * 用于定义 显示信息的游标 起始与 长度。
 */
public interface IDataCursor {
	public static final int DEFAULT_MIN_DISPLAY_NUMBER = 20;
	public static final int DEFAULT_MAX_DISPLAY_NUMBER = 100;

	int	getDisplayFrom();
	int	getDisplayNumber();
	int	getDisplayTo();
	int	getMaxDisplayNumber();
	int	getMinDisplayNumber();
	void	setDisplayFrom(int displayFrom);
	void	setDisplayNumber(int displayNumber);
	void	setMaxDisplayNumber(int number);
	void	setMinDisplayNumber(int number);
}
