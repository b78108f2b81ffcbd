/*
 * Axis whose height is fixed at construction and whose width follows the chart: chart width less
 * one border width per side, so a 720-pixel chart with border 2 gives 716.
 */
package com.renvevan.qfgj.product.ui.chart;

/**
 * 水平的为固定值
 */
public class HorizontalAxis extends Axis{
    protected float height;

    public HorizontalAxis(GridChart inChart, int axisPosition, float height){
        super(inChart, axisPosition);
        this.height = height;
    }

    @Override
    public float getQuadrantHeight() {
        return height;
    }

    @Override
    public float getQuadrantWidth() {
        return inChart.getWidth() - 2 * inChart.getBorderWidth();
    }

}
