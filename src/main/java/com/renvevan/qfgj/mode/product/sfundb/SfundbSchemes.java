/*
 * Holds the schemes returned for one code and sends the request that fetches them. doRequest posts
 * the code to the platform service without a response class. SfundbSchemesParse builds this object
 * from the reply: every key other than the four header names becomes one Scheme in stock_schemes,
 * stored under that same key.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.RequestCallback;
import unnamed.ResourceUtils;

/**
 * 方案返回数据结构
 */
public class SfundbSchemes extends BaseRes
{
	private static final long			serialVersionUID		= -7245059366178480782L;

	public String						start_time;			  // 方案开始时间
	public String						stop_time;			   // 方案结束时间
	/**
	 * Keyed by the reply's own key for each scheme. The parser creates it before reading anything,
	 * so a successful parse never leaves it null.
	 */
	public HashMap<String, Scheme>		stock_schemes;		   // 方案
	/**
	 * Set when the object is constructed, not read from the reply, so it records local creation
	 * time in the default time zone. The pattern gives eight date digits, a hyphen, then four time
	 * digits.
	 */
	public String						save_time				= new SimpleDateFormat("yyyyMMdd-HHmm").format(new Date());										  ; // 保存时间

	/**
	 * 单一方案
	 */
	public static class Scheme implements Serializable
	{
		private static final long	serialVersionUID	= 3868331899771666686L;

		public int					zs;						  // 止损的档位
		public int					zy;						  // 止盈的档位
		public float				fee;					   // 委托金额
		public float				fund;					   // 投资本金
		public float				fee_total;				   // 托管费用
		public float				earnest;				   // 存入保证金
		public float				invert_fee;				   // 反向点差
		public float				trade_fee;				   // 交易费
		public int					sub_type;				   // 投资类型
		public int					rule_type;				   // 滑点
		public String				stop_time;				   // 方案结束时间
		public int					scheme_num;				   // 方案序号
	}

	public static void doRequest(RequestCallback callback, String code)
	{
		NetworkRequest request = new NetworkRequest(callback);
		// The code is passed after the two nulls. No response class is given, unlike the
		// Gson-built requests elsewhere in this package.
		request.sendJsonRequest(RequestInfo.STF_SFUNDB_SCHEME.getOperationType(), ResourceUtils.getString(R.string.service_platform), null, null, code, false, false);
	}
}
