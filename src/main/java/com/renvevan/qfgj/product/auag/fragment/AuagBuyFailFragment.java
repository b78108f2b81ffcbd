/*
 * Shows the failed-order list on top of ListBaseFragment. requestList sends a paged AuagFailOrders
 * request with this fragment as the callback. parseResult turns a successful reply into
 * AuagOrderStruct items for AuagFailAdapter. It returns null for any other operation or for an
 * error code that is not a success. The empty-list text is set to the buy-list message.
 */
package com.renvevan.qfgj.product.auag.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.auag.AuagFailOrders;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.auag.adapter.AuagFailAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public class AuagBuyFailFragment extends ListBaseFragment {

	public AuagBuyFailFragment() {
	}

	public AuagBuyFailFragment(int tag) {
		super(tag);
	}
	
	@Override
	protected ArrayList<? extends OrderStructBase> parseResult(String operation,
			BaseRes baseResp) {
		
		// 将 /au/ 接口路径映射为 /ag/ 后再匹配
		if (!App.isAg() && operation.startsWith("/au/")) {
			// String.replace rewrites every "/au/" in the operation, not only the leading one.
			// After this, a single A_FAIL_ORDER constant matches the reply.
			operation = operation.replace("/au/", "/ag/");
		}
		
		if (RequestInfo.A_FAIL_ORDER.getOperationType().equals(operation)) {
			AuagFailOrders failRes = (AuagFailOrders) baseResp;
			// A non-success error code falls through to the null return.
			if (failRes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				ArrayList<AuagOrderStruct> failCancelList = new ArrayList<AuagOrderStruct>();
				// Each record is copied field by field, and buy_way becomes deal_way. Fields that
				// are not copied, such as cur_price, keep the values of a new AuagOrderStruct.
				for (AuagFailOrders.FailOrder record : failRes.records) {
					AuagOrderStruct bos = new AuagOrderStruct();
					bos.id = record.id;
					bos.pno = record.pno;
					bos.start_time = record.start_time;
					bos.state = record.state;
					bos.state_name = record.state_name;
					
					bos.code = record.code;
					bos.fund = record.fund;
					bos.amount = record.amount;
					bos.start_price = record.start_price;
					bos.deal_way = record.buy_way;
					bos.stock_name = record.stock_name;
					bos.operation_direction = record.operation_direction;
					
					failCancelList.add(bos);
				}
				return failCancelList;
			}
		}
		
		return null;
	}

	@Override
	protected void requestList(int limit, int txSerial, int start_id) {
		// start_id and limit are passed on for paging, and the reply comes back through this
		// fragment as the callback.
		AuagFailOrders.Params param = new AuagFailOrders.Params();
		param.start_id = start_id;
		param.limit = limit;
		AuagFailOrders.doRequest(param, this);
	}

	@Override
	protected void updateEmptyState() {
		// Sets the failed-list empty text before the base class updates the empty state.
		showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_list), true);
		super.updateEmptyState();
	}

	@Override
	protected void initAdapter() {
		adapter = new AuagFailAdapter(getActivity());
	}

}
