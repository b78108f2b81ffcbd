/*
 * Holds the product list response as a list of group names plus a list of SfundbInfo lists, and
 * sends the request that fetches it. doRequest sends the STF_FUND_LIST JSON operation to the
 * service platform named in resources with no parameters, and the result goes to the given
 * callback rather than being returned.
 */
package com.renvevan.qfgj.product.sfundb.assist;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;

import java.util.ArrayList;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 配资宝产品表
 */
public class SfundbInfoRequest extends BaseRes{
	
	private static final long serialVersionUID = -5925314564306010761L;

	public ArrayList<String> group_list;
	
	public ArrayList<ArrayList<SfundbInfo>> childer_list;
	
	public static void doRequest(NetworkRequest.Callback callback) {
		
		NetworkRequest request = new NetworkRequest(callback);
		request.sendJsonRequest(RequestInfo.STF_FUND_LIST.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				null, null, null, false, true);
	}
}
