/*
 * Lists unfilled sell orders through ListBaseFragment. requestList sends a SellUndealOrders
 * request with the given paging values, and parseResult copies each returned UndealOrder into a
 * generic StockOrderStruct for SellUndealAdapter.
 */
package com.renvevan.qfgj.product.stock.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.stock.SellUndealOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.adapter.SellUndealAdapter;

import java.util.ArrayList;

public class SellUndealFragment extends ListBaseFragment {
	public SellUndealFragment(int tabId) {
		super(tabId);
	}
	
	public SellUndealFragment() {
		super();
	}

	@Override
	protected void initAdapter() {
		adapter = new SellUndealAdapter(getActivity());
	}
	
	@Override
	protected ArrayList<StockOrderStruct> parseResult(String operationType, BaseRes response) {
		ArrayList<StockOrderStruct> orderList = null;
		
		// Returns null for other operations or a failing error code; otherwise returns a new list
		// with one StockOrderStruct per record, in record order, which is empty when there are no
		// records.
		if (RequestInfo.S_SELL_UNREPORT.getOperationType().equals(operationType)) {
			SellUndealOrders allUndealOrders = (SellUndealOrders) response;
			if (allUndealOrders.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				orderList = new ArrayList<StockOrderStruct>();
				for (SellUndealOrders.UndealOrder order : allUndealOrders.records) {
					StockOrderStruct stockOrder = new StockOrderStruct();
					stockOrder.id = order.id;
					stockOrder.pno = order.pno;
					stockOrder.start_time = order.start_time;
					stockOrder.code = order.code;
					// init_fund maps to fund and sell_way to deal_way; the other fields keep their
					// names.
					stockOrder.fund = order.init_fund;
					stockOrder.amount = order.amount;
					stockOrder.start_price = order.start_price;
					stockOrder.deal_way = order.sell_way;
					stockOrder.stock_name = order.stock_name;
					stockOrder.sub_type = order.sub_type;
					stockOrder.invester_id = order.invester_id;
					stockOrder.invester_name = order.invester_name;
					orderList.add(stockOrder);
				}
			}
		}
		
		return orderList;
	}

	@Override
	protected void requestList(int limit, int offset, int start_id) {
		// Passes the paging values unchanged into the request; the answer reaches parseResult.
		SellUndealOrders.Params params = new SellUndealOrders.Params();
		params.start_id = start_id;
		params.limit = limit;
		params.offset = offset;
		SellUndealOrders.doRequest(params, this);
	}

}
