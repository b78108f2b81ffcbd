/*
 * Callback run when some other view has been shown.
 */
package com.renvevan.qfgj.product.ui;

/**
 * 其它View被展现时，回调本接口
 * 
 */
public interface IOtherShowed {

  void onOtherShowed();
}
