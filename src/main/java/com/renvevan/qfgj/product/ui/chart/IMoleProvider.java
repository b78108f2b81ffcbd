/*
 * Supplies an IMole through its single getter.
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IMoleProvider {
	IMole	getMole();
}
