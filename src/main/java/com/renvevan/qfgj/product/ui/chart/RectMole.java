package com.renvevan.qfgj.product.ui.chart;

import android.graphics.Canvas;

/**
 * 画矩形的原子
 * */
public abstract class RectMole extends AbstractMole{

	/*
	 * init
	 */
	public RectMole(){
		
	}
	
	/*
	 * 默认不绘制任何内容
	 */
	public void draw(Canvas canvas){
	}
}
