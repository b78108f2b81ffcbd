package com.renvevan.qfgj.product.ui.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data backed by a list. The list passed in is wrapped, not copied, so later changes to it
 * show in the chart.
 */
public class ListChartData<T> implements IChartData<T> {
	private List<T> datas;

	public ListChartData() {
		// With no argument, the data starts with its own empty ArrayList.
		this(new ArrayList<T>());
	}

	public ListChartData(List<T> datas) {
		this.datas = datas;
	}

	public void add(T data) {
		datas.add(data);
	}

	public void clear() {
		datas.clear();
	}

	public T get(int i) {
		// Throws for an index outside 0..size()-1, as the list does.
		return datas.get(i);
	}

	public int size() {
		return datas.size();
	}

	public boolean hasData() {
		return !datas.isEmpty();
	}

	public boolean hasNoData() {
		return datas.isEmpty();
	}
}
