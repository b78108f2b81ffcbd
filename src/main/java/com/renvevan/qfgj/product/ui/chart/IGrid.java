package com.renvevan.qfgj.product.ui.chart;

/**
 * A chart drawn over a grid.
 */
public interface IGrid {
}
