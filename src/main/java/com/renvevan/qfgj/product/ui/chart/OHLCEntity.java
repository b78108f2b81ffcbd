/*
 * Only the open price is fixed at construction; high, low, close and date have setters, so the
 * candle can be changed in place after it is built. The setters check nothing, so keeping low <=
 * high is up to the caller.
 */
package com.renvevan.qfgj.product.ui.chart;

/**
 * One K-line candle: open, high, low and close prices at a date.
 */
public class OHLCEntity implements IStickEntity {
	private double open;
	private double high;
	private double low;
	private double close;
	private int date;

	public OHLCEntity(double open, double high, double low, double close, int date) {
		this.open = open;
		this.high = high;
		this.low = low;
		this.close = close;
		this.date = date;
	}

	public double getOpen() {
		return open;
	}

	public double getHigh() {
		return high;
	}

	public double getLow() {
		return low;
	}

	public double getClose() {
		return close;
	}

	public int getDate() {
		return date;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public void setLow(double low) {
		this.low = low;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public void setDate(int date) {
		this.date = date;
	}
}
