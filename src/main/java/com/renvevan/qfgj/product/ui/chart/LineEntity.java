package com.renvevan.qfgj.product.ui.chart;

import java.util.List;

/**
 * One line of a chart, such as a moving average, with its title and colour.
 */
public class LineEntity<T> {
	private List<T> lineData;
	private String title;
	private int lineColor;

	public LineEntity(List<T> lineData, String title, int lineColor) {
		// The list is kept, not copied, so later changes to it show in the line.
		this.lineData = lineData;
		this.title = title;
		this.lineColor = lineColor;
	}

	public List<T> getLineData() {
		return lineData;
	}

	public String getTitle() {
		return title;
	}

	public int getLineColor() {
		return lineColor;
	}
}
