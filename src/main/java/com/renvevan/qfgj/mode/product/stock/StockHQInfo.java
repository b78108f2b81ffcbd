/*
 * Queries quote data for one name with no Gson step: doRequest wraps obtainName in a one-element
 * list and sends it with sendListRequest under S_HQ. The target is the service_hq resource rather
 * than service_platform, and this class, with its New and YClose floats, is named as the response
 * type.
 */
package com.renvevan.qfgj.mode.product.stock;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

public class StockHQInfo extends BaseRes
{	
	private static final long	serialVersionUID	= -4269026123387478685L;
	
	/**
	 * 查询行情
	 * 
	 * @param obtainName
	 * @param l
	 */
	public static void doRequest(String obtainName, ResponseCallback l)
	{		
		NetworkRequest request = new NetworkRequest(l);
		ArrayList<String> obtain_names = new ArrayList<String>();
		// Only one name is sent per call, so several names need one call each.
		obtain_names.add(obtainName);
		request.sendListRequest(RequestInfo.S_HQ.getOperationType(), ResourceUtils.getString(R.string.service_hq), obtain_names, StockHQInfo.class, null, true);
	}
	
	
	public float	New;
	public float	YClose;
}
