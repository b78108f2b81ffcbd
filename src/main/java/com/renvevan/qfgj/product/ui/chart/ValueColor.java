package com.renvevan.qfgj.product.ui.chart;

/**
 * A text value with the colour it is drawn in.
 */
public class ValueColor {
	/**
	 * Neither field has a setter, so both stay as the constructor set them.
	 */
	private String value;
	private int color;

	public ValueColor(String value, int color) {
		this.value = value;
		this.color = color;
	}

	public String getValue() {
		return value;
	}

	public int getColor() {
		return color;
	}
}
