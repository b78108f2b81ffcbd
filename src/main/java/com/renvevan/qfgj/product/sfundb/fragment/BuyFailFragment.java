/*
 * Shows failed buy orders as a paged list on top of ListBaseFragment. requestList sends the page
 * request with the starting id and page size and passes the fragment itself as the callback.
 * parseResult then copies each failed-order record into an SfundbOrderStruct for the
 * SfundbFailAdapter created in initAdapter.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.sfundb.SfundbFailOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.adapter.SfundbFailAdapter;

import java.util.ArrayList;

/**
 * 购买失败
 */
public class BuyFailFragment extends ListBaseFragment {

	public BuyFailFragment() {
		// explicit default constructor
	}

	public BuyFailFragment(int loadMode) {
		super(loadMode);
	}

	@Override
	protected ArrayList<SfundbOrderStruct> parseResult(String op, BaseRes result) {
		// Only the failed-order operation is converted; any other operation, or a response whose
		// error_code is not SUCCESS, yields null.
		if (RequestInfo.STF_FAIL_ORDER.getOperationType().equals(op)) {

			SfundbFailOrders infos = (SfundbFailOrders) result;
			ArrayList<SfundbOrderStruct> dataSource;
			if (infos.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				dataSource = new ArrayList<>();
				for (SfundbFailOrders.FailOrder failOrder : infos.records) {
					SfundbOrderStruct sfundbOrder = new SfundbOrderStruct();
					sfundbOrder.id = failOrder.id;
					sfundbOrder.pno = failOrder.pno;
					sfundbOrder.start_time = failOrder.start_time;
					sfundbOrder.state = failOrder.state;
					sfundbOrder.state_name = failOrder.state_name;
					sfundbOrder.code = failOrder.code;
					sfundbOrder.fund = failOrder.fund;
					sfundbOrder.amount = failOrder.amount;
					sfundbOrder.start_price = failOrder.start_price;
					// The record's buy_way goes into deal_way, the field the shared order struct
					// uses for it.
					sfundbOrder.deal_way = failOrder.buy_way;
					sfundbOrder.stock_name = failOrder.stock_name;
					sfundbOrder.operation_direction = failOrder.operation_direction;
					dataSource.add(sfundbOrder);
				}

				return dataSource;
			}
		}

		return null;
	}

	/**
	 * Left empty, so this page makes no change of its own when the list is empty.
	 */
	@Override
	protected void updateEmptyState() {
	}

	@Override
	protected void requestList(int limit, int requestType, int startId) {

		SfundbFailOrders.Params reqParams = new SfundbFailOrders.Params();
		reqParams.start_id = startId;
		reqParams.limit = limit;
		SfundbFailOrders.doRequest(reqParams, BuyFailFragment.this);
	}

	@Override
	protected void initAdapter() {
		adapter = new SfundbFailAdapter(getActivity());
	}

}
