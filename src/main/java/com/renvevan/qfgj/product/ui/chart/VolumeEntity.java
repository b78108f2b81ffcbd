package com.renvevan.qfgj.product.ui.chart;

/**
 * One volume bar of a K-line chart. Its range runs from 0 to the volume; open and close give the
 * bar its rising or falling colour.
 */
public class VolumeEntity implements IStickEntity {
	private long volume;
	private double open;
	private double close;
	private int date;

	public VolumeEntity(long volume, double open, double close, int date) {
		this.volume = volume;
		this.open = open;
		this.close = close;
		this.date = date;
	}

	/**
	 * High is the volume and low is 0, so the bar's height scales with volume alone; open and
	 * close only choose its colour.
	 */
	public double getHigh() {
		return volume;
	}

	public double getLow() {
		return 0;
	}

	public double getOpen() {
		return open;
	}

	public double getClose() {
		return close;
	}

	public int getDate() {
		return date;
	}

	public void setClose(double close) {
		this.close = close;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public void setDate(int date) {
		this.date = date;
	}
}
