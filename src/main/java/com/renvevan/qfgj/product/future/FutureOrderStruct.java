package com.renvevan.qfgj.product.future;

import com.renvevan.qfgj.product.comm.OrderStructBase;

/**
 * Order record for the future product; field meanings follow the inline comments.
 */
public class FutureOrderStruct extends OrderStructBase {

	/**
	 * Keep this value fixed so serialized orders stay readable across builds.
	 */
	private static final long serialVersionUID = 2468871854080180197L;
	
	public int amount;//总账数量
	public int invester_id;
	public long start_time;//起息日期
	public long end_time;//到期日期
	public float fund;//	占用资金(保证金)
	public int deal_way;//	交割方式，  1现金交割，2实物交割。
	public int sub_type;//	订购标志  0表示试运行订购，11表示正常订购
	public float buy_deal_price_avg;//	开仓成交均价
	public float sell_start_price;//	平仓起始价(止损价)
	public float sell_deal_price_avg;//	平仓成交均价
	
	public String stock_name;
	public String code;
	public String invester_name;
	public float start_price;//	买入价
	public float cur_price;//实时行情买出价
	/**
	 * state_name is the display text paired with this code.
	 */
	public int state;//	订单状态，0操作中， 1待成交， 2部分成交，3已成交，4已失败，5已撤单 ，6剔除，7待收益接收
	public String state_name;
	public int operation_direction;//开仓操作方向
	public float profit;//	参考收益
	public float y_close;//昨收盘价
}
