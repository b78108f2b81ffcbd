package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.qfgj.comm.BaseRes;

/**
 * Empty response model that adds no fields to BaseRes.
 */
public class StockSchemes extends BaseRes {
	private static final long serialVersionUID = -7245059366178480782L;
}
