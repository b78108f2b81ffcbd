package com.renvevan.qfgj.product.ui.chart;

/**
 * The area of a chart that holds one axis; axisPosition is one of the IAxis positions.
 */
public abstract class Axis extends Quadrant {
	protected int axisPosition;

	public Axis(GridChart inChart, int axisPosition) {
		super(inChart);
		// Stored as given, with no check of the value.
		this.axisPosition = axisPosition;
	}

	public abstract float getQuadrantWidth();

	public abstract float getQuadrantHeight();
}
