/*
 * Shows buy orders still waiting for a report as a paged list and, while the page is visible,
 * keeps their current prices updated from quotes. The constructors create a TickTimer with
 * interval 3000. On each tick, requestQuotes collects the codes of the rows on screen and asks for
 * quotes; onResponse passes successful quote results to updatePrices, which writes cur_price into
 * those rows and refreshes the adapter. The timer runs only between onResume and onPause while the
 * fragment is not hidden. orderList, listView and adapter come from ListBaseFragment.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.sfundb.BuyUnResponseOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.adapter.SfundbUnResponseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.TickTimer;

/**
 * 购买 -- 委托未回报
 * 
 */
public class BuyUnResponseFragment extends ListBaseFragment {

	private TickTimer refreshTimer;

	public BuyUnResponseFragment() {
		super();
		setupListeners();
	}

	public BuyUnResponseFragment(int loadMode) {
		super(loadMode);
		setupListeners();
	}

	// 定时刷新报价
	private void updatePrices(ArrayList<GetHQInfo.HQInfo> result) {
		HashMap<String, Float> prices = new HashMap<String, Float>();
		for (GetHQInfo.HQInfo hqInfo : result) {
			// When the quote result lists a code more than once, the first price is kept and later
			// ones are ignored.
			if (!prices.containsKey(hqInfo.stockcode)) {
				prices.put(hqInfo.stockcode, hqInfo.New);
			}
		}

		if (!orderList.isEmpty()) {
			// The window is the visible positions plus one row above them. For example, first 5
			// and last 9 gives rows 4 to 9. It matches buildStockCodes, so the rows updated are
			// the ones that were quoted.
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (first > 0) {
				first -= 1;
			}

			for (int i = first; i <= last; i++) {
				// Visible positions can run past the end of orderList, so the loop stops there
				// instead of reading out of range.
				if (i >= orderList.size()) {
					break;
				}
				SfundbOrderStruct stock = (SfundbOrderStruct) orderList.get(i);
                if (prices.containsKey(stock.code)) {
                    stock.cur_price = prices.get(stock.code);
                }

			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs for a hidden fragment, so polling starts only when it is shown.
		if (!this.isHidden()) {
			setAutoRefresh(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		setAutoRefresh(false);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		setAutoRefresh(!hidden);
	}

	private void setAutoRefresh(boolean autoRefresh) {
		if (refreshTimer != null) {
			if (autoRefresh) {
				// The isRunning checks make repeated calls harmless: a running timer is not
				// started twice and a stopped one is not stopped again.
				if (!refreshTimer.isRunning()) {
					refreshTimer.start();
				}
			} else {
				if (refreshTimer.isRunning()) {
					refreshTimer.stop();
				}
			}
		}
	}

	private void requestQuotes() {

		String stockCodes = buildStockCodes();
		// An empty string means there are no orders or no visible rows, and then no quote request
		// is sent.
		if (!stockCodes.isEmpty()) {
			GetHQInfo.doRequest(stockCodes, BuyUnResponseFragment.this);
		}
	}

	private String buildStockCodes() {
		// 增量刷新
		StringBuffer result = new StringBuffer("");

		if (!orderList.isEmpty()) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (first > 0) {
				first -= 1;
			}

			for (int i = first; i <= last; i++) {
				if (i >= orderList.size()) {
					break;
				}

				SfundbOrderStruct order = (SfundbOrderStruct) orderList.get(i);

				// Duplicates are skipped by searching the whole joined string. For example, codes
				// A, B, A give "A;B;", trimmed to "A;B". A code found inside an earlier one also
				// counts as present.
				if (result.indexOf(order.code) == -1) {
					result.append(order.code);
                    result.append(";");
				}
			}
			// 去掉最后一个分号
			if (result.length() > 0) {
				result.deleteCharAt(result.length() - 1);
			}

		}

		return result.toString();
	}

	@Override
	protected ArrayList<SfundbOrderStruct> parseResult(String op, BaseRes result) {

		if (RequestInfo.STF_BUY_UNRESPONSE.getOperationType().equals(op)) {
			BuyUnResponseOrders infos = (BuyUnResponseOrders) result;
			ArrayList<SfundbOrderStruct> dataSource;
			if (infos.records != null) {
				if (infos.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					dataSource = new ArrayList<SfundbOrderStruct>();
					for (BuyUnResponseOrders.UnResponseOrder responseOrder : infos.records) {
						SfundbOrderStruct sfundbOrder = new SfundbOrderStruct();
						sfundbOrder.id = responseOrder.id;
						sfundbOrder.pno = responseOrder.pno;
						sfundbOrder.cur_price = responseOrder.cur_price;
						sfundbOrder.start_time = responseOrder.start_time;
						sfundbOrder.state = responseOrder.state;
						sfundbOrder.code = responseOrder.code;
						sfundbOrder.fund = responseOrder.fund;
						sfundbOrder.amount = responseOrder.amount;
						sfundbOrder.start_price = responseOrder.start_price;
						sfundbOrder.deal_way = responseOrder.buy_way;
						sfundbOrder.stock_name = responseOrder.stock_name;
						sfundbOrder.sub_type = responseOrder.sub_type;
						sfundbOrder.invester_id = responseOrder.invester_id;
						sfundbOrder.state_name = responseOrder.state_name;
						dataSource.add(sfundbOrder);
					}
					return dataSource;
				}
			}
			return null;

		}
		return null;
	}

	@Override
	protected void requestList(int limit, int requestType, int startId) {
		BuyUnResponseOrders.Params reqParams = new BuyUnResponseOrders.Params();
		reqParams.start_id = startId;
		reqParams.limit = limit;
		BuyUnResponseOrders.doRequest(reqParams,BuyUnResponseFragment.this);
	}

	@Override
	public void onResponse(String op, BaseRes result, String from) {
		// The base class handles list responses first; quote responses are then applied here only
		// when error_code is SUCCESS.
		super.onResponse(op, result, from);
		if (RequestInfo.GET_HQ.getOperationType().equals(op)) {
			GetHQInfo hqInfo = (GetHQInfo) result;
            if (hqInfo.error_code == NetworkResultInfo.SUCCESS.getValue())
				updatePrices((hqInfo.records));
		}

	}

	@Override
	protected void initAdapter() {
		adapter = new SfundbUnResponseAdapter(getActivity());
	}

	public void setupListeners() {
		refreshTimer = new TickTimer(new TickTimer.Listener() {

			@Override
			public void onTick() {
				requestQuotes();
			}
		}, 3000);
	}
}
