package com.renvevan.qfgj.product.sfundb;

import com.renvevan.qfgj.product.comm.OrderStructBase;

/****************************************
 * 分级基金订单记录
 *
 ****************************************/
public class SfundbOrderStruct extends OrderStructBase
{
	/**
	 * Fixed serialization id; this object is passed between activities as a Serializable extra, so
	 * field changes must remain compatible.
	 */
	private static final long serialVersionUID = -8146295647345698221L;
	
	// 投资经理id
    public int invester_id;
    
    // 分支类型
    public int sub_type;
	
	// 股票名称
    public String stock_name;
    
    // 股票代码
    public String code;
    
    // 全称
    public String full_name;
	
    public String long_stock_code;
	
	// 数量(份)
    public int amount;
	
	// 买入价格
    public float buy_deal_price_avg;
	
	// 盈亏
    public float profit;
	
	// 当前价格
    public float cur_price;
	
	// 创建时间
    public long start_time;
	
	// 交易方式
    public int deal_way;
	
	// 卖出价格
    public float sell_deal_price_avg;
	
	// 昨收
    public float y_close;
	
	// 买入委托价格
    public float start_price;
	
	// 卖出委托价格
    public float sell_start_price;
    
    // 投资金额
    public float fund;
    
    // 结束时间
    public int end_time;
    
    // 操作方向
    public int operation_direction;
	
	// 订单状态
    public int state;
	
	//状态名
    public String state_name;
    
    // 投资经理名称
    public String invester_name;
    
    /**
     * The confirmation screen adds one to a deferral count to show which deferral the user is
     * applying for.
     */
    public int defered_times; 	//申请递延次数
	public int defered_today; 	//当日递延次数
}
