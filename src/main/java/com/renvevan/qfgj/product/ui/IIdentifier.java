package com.renvevan.qfgj.product.ui;

/**
 * 标识性接口，某个View本身没有实际意义，只是为了标识。
 * 
 */
public interface IIdentifier {

}
