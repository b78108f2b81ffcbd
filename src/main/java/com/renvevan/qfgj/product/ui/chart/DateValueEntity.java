/*
 * Holds a double value paired with an int date, both readable and settable through plain
 * accessors, and typed as IHasDate.
 */
package com.renvevan.qfgj.product.ui.chart;

public class DateValueEntity implements IHasDate {
	private int date;

	private double value;

	public DateValueEntity(double value, int date) {
		this.value = value;
		this.date = date;
	}

	public int getDate() {
		return date;
	}

	public double getValue() {
		return value;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public void setValue(double value) {
		this.value = value;
	}

}
