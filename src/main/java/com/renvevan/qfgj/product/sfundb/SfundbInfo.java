/*
 * Serializable record of seven public string fields, each starting as an empty string, filled
 * either field by field after the no-argument constructor or all at once by the full constructor.
 */
package com.renvevan.qfgj.product.sfundb;

import java.io.Serializable;

/****************************************
 * 分级基金信息
 *
 ****************************************/
public final class SfundbInfo implements Serializable
{
	private static final long serialVersionUID = 2246443558551341668L;
	
	/* 股票代码 */
	public String stock_code = "";
	
	/* 股票名称 */
	public String stock_name = "";
	
	/* 股票代码沪或深 */
	public String stock_code_shsz = "";
	
	public String abs = "";
	
	/* 股票全称 */
	public String stock_full_name = "";
	
	public String stock_names = "";
	
	/* 是否可买 */
	public String stock_buy = "";
	
	public SfundbInfo() {}
	
	/**
	 * Stores each argument as given, so a null argument leaves that field null instead of empty.
	 */
	public SfundbInfo(String stock_code, 
            String stock_name, String stock_code_shsz, String abs, 
            String stock_full_name, String stock_names, String stock_buy)
	{
		this.stock_code = stock_code;
		this.stock_name = stock_name;
		this.stock_code_shsz = stock_code_shsz;
		this.abs = abs;
		this.stock_full_name = stock_full_name;
		this.stock_names = stock_names;
		this.stock_buy = stock_buy;
	}
}
