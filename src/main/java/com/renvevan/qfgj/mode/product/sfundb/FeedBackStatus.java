/*
 * Polls the progress of a pending order operation for one scheme. doRequest takes the operation
 * type from the caller instead of a fixed RequestInfo entry, posts p_id as JSON and passes no
 * response class. FeedBackStatusParse fills the status map, one Status per key.
 */
package com.renvevan.qfgj.mode.product.sfundb;

import com.google.gson.Gson;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;

import java.io.Serializable;
import java.util.HashMap;

import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;

/**
 * 当前挂单操作状态
 */
public class FeedBackStatus extends BaseRes {
	

	private static final long serialVersionUID = -3748117285619147770L;
	
	public HashMap<String,Status> status;
	
	public static void doRequest(Params params,String operationType,ResponseCallback mCallback) {
		NetworkRequest request = new NetworkRequest(mCallback);
		Gson gson = new Gson();
		request.sendJsonRequest(operationType, 
				ResourceUtils.getString(R.string.service_platform), 
				gson.toJson(params), 
				null, 
				null, false, true);
	}
	
	public static class Params implements Serializable{

		private static final long serialVersionUID = -2679769347246694018L;
		
		public int p_id;
	}
	
	public static class Status implements Serializable{

		private static final long serialVersionUID = 6211411039171009784L;
		
		public int process; // 进度百分比

		public int state; // 子类型:1=创建中，2=已挂单，3=待买入，4-7=止损成交，8-11=进行中，12=待平仓，13=零仓锁定，14=无效作废

		public int detail; // 成交明细状态:0=未委托，1=委托中，2=已委托（委托中全部成交），3=部分成交，4=成交完成，-1=已撤消

	}

}
