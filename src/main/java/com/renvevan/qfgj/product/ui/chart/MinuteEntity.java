package com.renvevan.qfgj.product.ui.chart;

/**
 * Minute data. The price chart takes one entity holding the whole day's wave and its summary
 * prices; the volume chart takes one entity per minute holding volume, yesterday's close and the
 * current price.
 */
public class MinuteEntity implements IMeasurable, IHasDate {
	/**
	 * Only the price chart's entity holds the wave; the per-minute volume entities leave it null.
	 */
	private IChartData<Float> waveData;
	private double open;
	private double curr;
	private double yClose;
	private double high;
	private double low;
	private long volume;
	private int date;

	public IChartData<Float> getWaveData() {
		return waveData;
	}

	public void setWaveData(IChartData<Float> waveData) {
		this.waveData = waveData;
	}

	public void setOpen(double open) {
		this.open = open;
	}

	public double getCurr() {
		return curr;
	}

	public void setCurr(double curr) {
		this.curr = curr;
	}

	public double getYClose() {
		return yClose;
	}

	public void setYClose(double yClose) {
		this.yClose = yClose;
	}

	/**
	 * High and low are what StickMole reads through IMeasurable to place the top and bottom of a
	 * stick.
	 */
	public double getHigh() {
		return high;
	}

	public void setHigh(double high) {
		this.high = high;
	}

	public double getLow() {
		return low;
	}

	public void setLow(double low) {
		this.low = low;
	}

	/**
	 * The volume chart's value, kept as a long so large day totals do not overflow an int.
	 */
	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}
}
