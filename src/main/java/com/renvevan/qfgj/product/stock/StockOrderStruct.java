/*
 * Serializable order record of public fields filled elsewhere; DeferConfirmActivity reads it from
 * the "order_struct" intent extra and uses the inherited id plus stock_name, code, fund and amount
 * for its display rows.
 */
package com.renvevan.qfgj.product.stock;

import com.renvevan.qfgj.product.comm.OrderStructBase;

public class StockOrderStruct extends OrderStructBase{

	private static final long serialVersionUID = -8146295647345698221L;
	public int amount;
	public float buy_deal_price_avg;
	public String code;
	public float cur_price;
	public int deal_way;
	public int defered_times;
	public int defered_today;
	public int end_time;
	public float fund;
	public int invester_id;
	public String invester_name;
	public String long_stock_code;
	public int operation_direction;
	public float profit;
	public float sell_deal_price_avg;
	public float sell_start_price;
	public float start_price;
	public long start_time;
	public int state;
	public String state_name;
	public String stock_name;
	public int sub_type;
	public float y_close;
}
