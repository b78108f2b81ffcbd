package com.renvevan.qfgj.mode.product.comm;

import com.renvevan.qfgj.comm.BaseRes;

/**
 * Fields shared by the trade details of every product.
 */
public class TradeDetailBase extends BaseRes {

	private static final long serialVersionUID = -8306391925398418733L;

	public long p_id;// 方案id
	public double buy_deal_price_avg;// 买入均价
	public double sell_deal_price_avg;// 卖出均价
	public double user_profit;

	/** Label for a clear type; the server sends no names for it, so the code is shown. */
	public static String SellType(int clearType) {
		// The code comes back as its decimal text, so 3 gives "3"; no names are looked up.
		return String.valueOf(clearType);
	}
}
