/*
 * Futures scheme response type that adds only a serialization id to BaseRes.
 */
package com.renvevan.qfgj.mode.product.future;

import com.renvevan.qfgj.comm.BaseRes;

/**
 * 期指方案
 */
public class FutureSchemes extends BaseRes {

	private static final long serialVersionUID = 5282593549493965050L;
	
	
}
