/*
 * Holds four public strings describing a stock; the no-argument constructor starts all four as
 * empty strings, while the other constructor stores its arguments as given, nulls included, and
 * Serializable lets it travel as an intent extra.
 */
package com.renvevan.qfgj.product.stock;

import java.io.Serializable;

public final class StockInfo implements Serializable {

	private static final long serialVersionUID = 2246443558551341668L;
	public String stock_code;
	public String stock_name;
	public String stock_code_shsz;
	public String abs;
	
	public StockInfo(){
		stock_code = "";
		stock_name = "";
		stock_code_shsz = "";
		abs = "";
	}
	
	public StockInfo(String stock_code, String stock_name, String stock_code_shsz, String abs){
		this.stock_code = stock_code;
		this.stock_name = stock_name;
		this.stock_code_shsz = stock_code_shsz;
		this.abs = abs;
	}
}
