/*
 * Reads quota totals and used amounts. The same class serves both as the top-level response and as
 * each per-product block, so a reply nests one Limit inside another for each product field.
 */
package com.renvevan.qfgj.mode.home;

import android.content.Context;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;

import unnamed.NetworkRequest;

public class Limit extends BaseRes
{

	private static final long serialVersionUID = -8898173038702735512L;

	public static class Params implements Serializable
	{
		private static final long serialVersionUID = 6972764614440838475L;
	}

	/**
	 * 返回总额度
	 */
	public int total;
	/**
	 * 返回已使用额度
	 */
	public int used;

	/**
	 * These fields reuse Limit itself, so each product block carries its own total and used
	 * values.
	 */
	public Limit au;
	public Limit aud;
	public Limit ag;
	public Limit agd;
	public Limit spif;
	public Limit stock;
	public Limit stf;
	public Limit stc;

	/**
	 * The operation name comes from the caller's action string instead of a fixed RequestInfo
	 * entry, and no parameter map is sent, so the caller chooses which endpoint is called.
	 */
	public static void doRequest(Context context, Params params, NetworkRequest.ResponseCallback callback, String action)
	{
		NetworkRequest request = new NetworkRequest(callback);
		request.sendMapRequest(action, context.getString(R.string.service_platform), null, Limit.class, null, false);
	}

}
