package com.renvevan.qfgj.product.ui.chart;

/**
 * A rectangular area of a chart. By default it is the chart less its border and the title strips
 * above and below; the padded area keeps PADDING free on every side. All values work before
 * layout (they are then based on a size of 0).
 */
public class Quadrant {
	public static final float PADDING = 5;

	protected GridChart inChart;

	public Quadrant(GridChart inChart) {
		this.inChart = inChart;
	}

	/**
	 * Example: a chart 400 wide with border 1 gives a quadrant width of 398 and a padded width of
	 * 388.
	 */
	public float getQuadrantWidth() {
		return inChart.getWidth() - 2 * inChart.borderWidth;
	}

	/**
	 * Example: height 300, border 1 and title strips of 20 and 15 give 300 - 2 - 20 - 15 = 263.
	 */
	public float getQuadrantHeight() {
		return inChart.getHeight() - 2 * inChart.borderWidth - inChart.axisXTopTitleQuadrantHeight
				- inChart.axisXBottomTitleQuadrantHeight;
	}

	public float getQuadrantStartX() {
		return inChart.borderWidth;
	}

	public float getQuadrantStartY() {
		return inChart.borderWidth + inChart.axisXTopTitleQuadrantHeight;
	}

	public float getQuadrantEndY() {
		return getQuadrantStartY() + getQuadrantHeight();
	}

	public float getQuadrantPaddingStartX() {
		return getQuadrantStartX() + PADDING;
	}

	public float getQuadrantPaddingStartY() {
		return getQuadrantStartY() + PADDING;
	}

	/**
	 * Measured from the left edge because there is no end-X getter; with the numbers above, 1 +
	 * 398 - 5 = 394.
	 */
	public float getQuadrantPaddingEndX() {
		return getQuadrantStartX() + getQuadrantWidth() - PADDING;
	}

	public float getQuadrantPaddingEndY() {
		return getQuadrantEndY() - PADDING;
	}

	public float getQuadrantPaddingWidth() {
		return getQuadrantWidth() - 2 * PADDING;
	}

	public float getQuadrantPaddingHeight() {
		return getQuadrantHeight() - 2 * PADDING;
	}
}
