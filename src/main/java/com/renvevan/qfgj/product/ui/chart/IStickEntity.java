package com.renvevan.qfgj.product.ui.chart;

/**
 * One stick of a K-line chart: a measurable value range at a date.
 */
public interface IStickEntity extends IMeasurable, IHasDate {
}
