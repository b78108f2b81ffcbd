/*
 * Gives an item a readable and writable color held as an int.
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IHasColor {
	int		getColor();

	void	setColor(int color);
}
