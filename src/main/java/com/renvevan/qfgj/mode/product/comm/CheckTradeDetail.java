/*
 * A serializable pair of a product id and product type, with no request logic.
 */
package com.renvevan.qfgj.mode.product.comm;

import java.io.Serializable;

public class CheckTradeDetail implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public long p_id;// 理财产品ID
	public String p_type;// 产品类型
}
