/*
 * Describes which products are shown and on sale. ProductState records one product's position,
 * code, and its visible and available flags as text, and productStats holds the list.
 */
package com.renvevan.qfgj.mode.home;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/**
 * 各产品的显示与在售状态
 */
public class ShowProducts extends BaseRes
{

	private static final long serialVersionUID = 3679686694806399017L;

	public static class ProductState implements Serializable
	{
		private static final long serialVersionUID = 315072359873332595L;

		/**
		 * 产品位置
		 */
		public int index;

		/**
		 * 产品代码
		 */
		public String p_type;

		/**
		 * 是否可见
		 */
		public String visible;

		/**
		 * 资源状态
		 */
		public String available;

	}

	/**
	 * 产品状态的列表
	 */
	public List<ProductState> productStats = new ArrayList<ShowProducts.ProductState>(5);

	public static void doRequest(NetworkRequest.ResponseCallback callback)
	{
		NetworkRequest request = new NetworkRequest(callback);
		// null is passed where the other requests pass their response class, so the reply is not
		// mapped onto ShowProducts by this call.
		request.sendMapRequest(RequestInfo.SHOW_PRODUCTS.getOperationType(), ResourceUtils.getString(R.string.service_platform), null, null,
				null, false);
	}

}
