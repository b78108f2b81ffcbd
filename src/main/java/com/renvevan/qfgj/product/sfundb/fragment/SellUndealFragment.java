/*
 * Shows a paged list of unreported sell orders through ListBaseFragment. requestList forwards the
 * paging values to the request, and parseResult turns a successful reply into plain order structs
 * for SellUndealAdapter. During that copy, sell_way becomes deal_way and init_fund becomes fund.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.sfundb.SellUndealOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.adapter.SellUndealAdapter;

import java.util.ArrayList;

public class SellUndealFragment extends ListBaseFragment {
	public SellUndealFragment() {
	}

	public SellUndealFragment(int fragmentCmd) {
		super(fragmentCmd);
	}

	/****************** override methods *******************/
	@Override
	protected ArrayList<SfundbOrderStruct> parseResult(String operationType, BaseRes result) {
		// Any other operation, or a failed reply, returns null.
		if (RequestInfo.STF_SELL_UNREPORT.getOperationType().equals(operationType)) {
			SellUndealOrders undealOrders = (SellUndealOrders) result;
			if (undealOrders.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// A new list of base structs is built so the adapter receives the shared order
				// type rather than the reply's own records.
				ArrayList<SfundbOrderStruct> orderList = new ArrayList<SfundbOrderStruct>();
				for (SellUndealOrders.UndealOrder undealOrder : undealOrders.records) {
					SfundbOrderStruct order = new SfundbOrderStruct();
					order.id = undealOrder.id;
					order.pno = undealOrder.pno;
					order.start_time = undealOrder.start_time;
					order.code = undealOrder.code;
					order.fund = undealOrder.init_fund;
					order.amount = undealOrder.amount;
					order.start_price = undealOrder.start_price;
					// The sell way is stored in the shared deal_way field.
					order.deal_way = undealOrder.sell_way;
					order.stock_name = undealOrder.stock_name;
					order.sub_type = undealOrder.sub_type;
					order.invester_id = undealOrder.invester_id;
					order.invester_name = undealOrder.invester_name;
					orderList.add(order);
				}
				return orderList;
			}
		}
		return null;
	}

	@Override
	protected void requestList(int limit, int offset, int start_id) {
		SellUndealOrders.Params params = new SellUndealOrders.Params();
		params.start_id = start_id;
		params.limit = limit;
		params.offset = offset;
		SellUndealOrders.doRequest(params, this);
	}

	@Override
	protected void initAdapter() {
		adapter = new SellUndealAdapter(getActivity());
	}
}
