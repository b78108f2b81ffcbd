package com.renvevan.qfgj.product.ui.chart;

/*
 * 封装一个实体
 */
public interface IEntity {
}
