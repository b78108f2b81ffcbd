/*
 * Saves the device used for push messages. Params holds a device type and a device id, doRequest
 * sends them as a JSON body to the user service, and the reply's result text reports the outcome.
 */
package com.renvevan.qfgj.mode.home;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 推送设备信息保存
 */
public class UserDevice extends BaseRes
{

	private static final long serialVersionUID = -9118989570560858586L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = -6123807444231556947L;

		public int dev_type;

		public String dev_id;

	}

	/**
	 * 返回处理结果
	 */
	public String result;

	public static void doRequest(Params params, NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);
		Gson gson = new Gson();
		// Unlike the map-based requests, no base parameters are merged in: the body is only the
		// JSON of params, and a null dev_id is omitted under Gson's default settings.
		request.sendJsonRequest(RequestInfo.USER_DEVICE.getOperationType(), ResourceUtils.getString(R.string.service_user), gson.toJson(params), UserDevice.class,
				null, false, true);
	}

}
