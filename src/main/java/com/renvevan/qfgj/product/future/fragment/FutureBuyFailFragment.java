/*
 * Lists the user's failed stock-index future buy orders in the paged list that ListBaseFragment
 * manages. requestList sends one page request with this fragment as the callback. parseResult
 * turns a successful reply into FutureOrderStruct items, which are shown through
 * FutureFailAdapter. updateEmptyState supplies the empty-buy-list message.
 */
package com.renvevan.qfgj.product.future.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.future.FutureFailOrders;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.future.adapter.FutureFailAdapter;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public class FutureBuyFailFragment extends ListBaseFragment {


	public FutureBuyFailFragment() {
		super();
	}
	
	public FutureBuyFailFragment(int tab_id) {
		super(tab_id);
	}


	@Override
	protected void initAdapter() {
		adapter = new FutureFailAdapter(getActivity());
	}

	@Override
	protected void updateEmptyState() {
		// The empty message is set first and the base class's own empty-state handling runs after
		// it.
		showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_list), true);
		super.updateEmptyState();
	}

	
	/**
	 * Paging is keyed by the last id: lastId is sent as start_id and limit as the page size, while
	 * page is not sent.
	 */
	@Override
	protected void requestList(int limit, int page, int lastId) {
		FutureFailOrders.Params params = new FutureFailOrders.Params();
		params.start_id = lastId;
		params.limit = limit;
		FutureFailOrders.doRequest(params, this);
	}

	/**
	 * Returns null for any other operation type or for a non-success code. Otherwise it returns
	 * one FutureOrderStruct per record, in response order, and an empty list when records is
	 * empty.
	 */
	@Override
	protected ArrayList<? extends OrderStructBase> parseResult(String operationType, BaseRes result) {
		if(RequestInfo.F_FAIL_ORDER.getOperationType().equals(operationType)) {
			FutureFailOrders res = (FutureFailOrders) result;
			if(res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				ArrayList<FutureOrderStruct> orders = new ArrayList<FutureOrderStruct>();
				FutureOrderStruct order;
				for (FutureFailOrders.FailOrder failOrder : res.records) {
					order = new FutureOrderStruct();
					
					order.id = failOrder.id;
					order.pno = failOrder.pno;
					order.start_time = failOrder.start_time;
					order.state = failOrder.state;
					order.state_name = failOrder.state_name;
					order.code = failOrder.code;
					order.fund = failOrder.fund;
					order.amount = failOrder.amount;
					order.start_price = failOrder.start_price;
					// The record's buy_way fills deal_way; every other field is copied under the
					// same name.
					order.deal_way = failOrder.buy_way;
					order.stock_name = failOrder.stock_name;
					order.operation_direction = failOrder.operation_direction;
					
					orders.add(order);
				}
				return orders;
			}
		}
		return null;
	}


}
