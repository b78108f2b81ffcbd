/*
 * A RectF region that records the chart it belongs to; setUp stores the given chart for
 * getInChart.
 */
package com.renvevan.qfgj.product.ui.chart;

import android.graphics.RectF;

public abstract class AbstractMole extends RectF implements IMole {

	private IChart inChart;

	public IChart getInChart() {
		return inChart;
	}

	public void setInChart(IChart chart) {
		inChart = chart;
	}

	@Override
	public void setUp(IChart chart) {
		this.setInChart(chart);
	}

}
