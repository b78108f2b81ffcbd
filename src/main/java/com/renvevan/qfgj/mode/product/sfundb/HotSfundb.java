package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.qfgj.comm.BaseRes;

/**
 * 行情
 */
public class HotSfundb extends BaseRes{
}
