/*
 * Empty marker type for a chart, the argument IMole.setUp receives.
 */
package com.renvevan.qfgj.product.ui.chart;

public interface IChart {
}
