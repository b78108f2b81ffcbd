/*
 * Mutable holder extending OrderStructBase whose public fields carry one order's code and names,
 * integer amounts and state codes, float prices, deal averages and profit, and long start and end
 * times.
 */
package com.renvevan.qfgj.product.auag;

import com.renvevan.qfgj.product.comm.OrderStructBase;

public class AuagOrderStruct extends OrderStructBase {
	private static final long serialVersionUID = 2468871854080180197L;
	public float buy_deal_price_avg;
	public float sell_deal_price_avg;
	public float y_close;
	public float fund;

	public String code, stock_name, invester_name, state_name;
	public int amount, deal_way, operation_direction, state, sub_type,invester_id;
	public float start_price, sell_start_price, cur_price,profit;
	public long start_time, end_time;


}
