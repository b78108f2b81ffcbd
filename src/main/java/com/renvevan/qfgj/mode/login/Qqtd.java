/*
 * Queries how the QQ binding should be shown, using a map request with no parameters. The reply
 * declares a big_confirm_web URL for callers.
 */
package com.renvevan.qfgj.mode.login;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * qq绑定的特定显示状态查询接口
 * 
 */
public class Qqtd extends BaseRes {

	private static final long serialVersionUID = 1960517611526115989L;

	/**
	 * 成功进入关联页面，webview的url，需要在url后带qqphone
	 */
	public String big_confirm_web;

	/**
	 * 查询qq绑定的显示状态
	 * 
	 * @param callback
	 */
	public static void doRequest(ResponseCallback callback) {
		// This is the only request in this group sent to service_platform; all the others use
		// service_user.
		new NetworkRequest(callback).sendMapRequest(RequestInfo.QQTD_DISPLAY.getOperationType(),
				ResourceUtils.getString(R.string.service_platform),
				null, Qqtd.class,
				null, false);
	}
}
