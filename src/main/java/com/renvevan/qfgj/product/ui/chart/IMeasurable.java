/*
 * Reports the highest and lowest values an item spans, as doubles.
 */
package com.renvevan.qfgj.product.ui.chart;

/*
 * 可衡量的对象，返回最高值与最低值
 */
public interface IMeasurable
{
	double getHigh();

	double getLow();
}
