package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 实时行情列表项
 */
public class StockHandicap extends BaseRes
{	
	private static final long	serialVersionUID	= -2574123330470651257L;

	/**
	 * param is sent as the name of the stock whose order book is fetched.
	 */
	public static void doRequest(String param, ResponseCallback l)
	{
		NetworkRequest request = new NetworkRequest(l);
		
		// The common parameter map is written into directly; whether it is a shared instance
		// depends on getBaseParams.
		HashMap<String, String> params = App.getInstance().getBaseParams();
		// opt repeats the operation type inside the parameter map as well as passing it as the
		// first argument.
		params.put("opt", RequestInfo.GET_HANDICAP.getOperationType());
		params.put("name", param);
		
		// Sent as a map request to the quote service, decoded into StockHandicap.
		request.sendMapRequest(RequestInfo.GET_HANDICAP.getOperationType(),
					ResourceUtils.getString(R.string.service_hq), params, StockHandicap.class, null, true);
	}

	/**
	 * Order book of five bid and five ask levels; prices are float and volumes int, while total
	 * volume is long.
	 */
	public String	stockcode;
	public String	stockname;
	public float	Buy1;		// 购买一
	public float	Buy2;		// 购买二
	public float	Buy3;		// 购买三
	public float	Buy4;		// 购买四
	public float	Buy5;		// 购买五
	public int		BuyVol1;	// 购买量一
	public int		BuyVol2;	// 购买量二
	public int		BuyVol3;	// 购买量三
	public int		BuyVol4;	// 购买量四
	public int		BuyVol5;	// 购买量五
	public String	markettime;
	public float	New;		// 新价格
	public float	amount;		// 金额
	public long		volume;		// 量数
	public float	YClose;		// 昨收
	public float	Open;		// 开盘
	public float	High;		// 最高
	public float	Low;		// 最低
	public float	price_max;		// 涨停价
	public float	price_min;		// 跌停价
	public float	Sell1;		// 出售一
	public float	Sell2;		// 出售二
	public float	Sell3;		// 出售三
	public float	Sell4;		// 出售四
	public float	Sell5;		// 出售五
	public int		SellVol1;	// 出售量一
	public int		SellVol2;	// 出售量二
	public int		SellVol3;	// 出售量三
	public int		SellVol4;	// 出售量四
	public int		SellVol5;	// 出售量五
}
