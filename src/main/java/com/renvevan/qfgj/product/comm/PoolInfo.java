/*
 * Serializable stock-pool entry holding a stock's name and code. The no-argument constructor sets
 * both to a single space rather than null.
 */
package com.renvevan.qfgj.product.comm;

import java.io.Serializable;

public class PoolInfo implements Serializable {
	private static final long serialVersionUID = 7769435441435523470L;
    
    public String stock_name; // 股票名称
    public String stock_code; // 股票号码
    
    public PoolInfo() {
    	stock_name = " ";
    	stock_code = " ";
    }
    
    public PoolInfo(String name, String code) {
    	stock_name = name;
    	stock_code = code;
    }

}
