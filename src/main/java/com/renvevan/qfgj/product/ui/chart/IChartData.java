/*
 * Indexed container of chart items; HandicapChartOther checks hasData, then reads get(0).
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IChartData<T> {
	void	add(T data);
	void	clear();
	T		get(int i);
	int		size();
	boolean	hasData();
	boolean	hasNoData();
}
