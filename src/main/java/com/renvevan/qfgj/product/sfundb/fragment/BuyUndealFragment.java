/*
 * Shows buy orders not yet filled as a paged list, refreshes their current prices from quotes
 * while the page is visible, and may show the app guide once on creation. The quote loop matches
 * the unreported-orders page. A TickTimer with interval 3000 has requestQuotes ask for the codes
 * of the visible rows, onResponse hands successful quotes to updatePrices, and the timer runs only
 * between onResume and onPause while the fragment is not hidden. List loading, orderList, listView
 * and adapter come from ListBaseFragment.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import android.os.Bundle;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.sfundb.BuyUndealOrders;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.adapter.SfundbUndealAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * 购买 -- 委托未成交
 * 
 */
public class BuyUndealFragment extends ListBaseFragment {

	private TickTimer refreshTimer;

	public BuyUndealFragment() {
		super();
		setupListeners();
	}

	public BuyUndealFragment(int loadMode) {
		super(loadMode);
		setupListeners();
	}

	// 定时刷新报价
	private void updatePrices(ArrayList<GetHQInfo.HQInfo> result) {
		HashMap<String, Float> prices = new HashMap<String, Float>();
		for (GetHQInfo.HQInfo hqInfo : result) {
			// When a code repeats in the quote result, the first price wins.
			if (!prices.containsKey(hqInfo.stockcode)) {
				prices.put(hqInfo.stockcode, hqInfo.New);
			}
		}

		if (!orderList.isEmpty()) {
			// This uses the same window as buildStockCodes: the visible rows plus one above. For
			// example, first 3 and last 7 gives rows 2 to 7.
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (first > 0) {
				first -= 1;
			}

			for (int i = first; i <= last; i++) {
				// Stops when visible positions run past the end of orderList.
				if (i >= orderList.size()) {
					break;
				}
				SfundbOrderStruct stock = (SfundbOrderStruct) orderList.get(i);
                if (prices.containsKey(stock.code)) {
                    // Rows whose code got no quote keep their previous price.
                    stock.cur_price = prices.get(stock.code);
                }

			}

			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts polling only if the fragment is shown, since onResume also runs for a hidden
		// fragment.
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

		// Showing the page starts the timer and hiding it stops it.
		setAutoRefresh(!hidden);
	}

	private void setAutoRefresh(boolean autoRefresh) {
		if (refreshTimer != null) {
			if (autoRefresh) {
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

	private void setupListeners() {
		refreshTimer = new TickTimer(new TickTimer.Listener() {

			@Override
			public void onTick() {
				requestQuotes();
			}
		}, 3000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserPrefs prefs = UserPrefs.getInstance(getActivity());
		boolean isGuide = prefs.isAppGuide();
		// getArguments is read without a null check, so the fragment must be created with
		// arguments, and the host activity must be a SuperActivity for the cast below.
		Bundle bundle = getArguments();
        boolean cancel = bundle.getBoolean("from_feedback", false);
		if (!isGuide && cancel) {
			((SuperActivity) getActivity()).showAppGuide();
			// The guide is shown only when the page was opened from feedback and the flag is not
			// yet set; setting it here keeps the guide from showing again.
			prefs.setAppGuide(true);
		}
	}

	private void requestQuotes() {

		String stockCodes = buildStockCodes();
		// Nothing is requested when no order is visible.
		if (!stockCodes.isEmpty()) {
			GetHQInfo.doRequest(stockCodes, BuyUndealFragment.this);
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

				// A code is appended only if it is not already in the joined string. For example,
				// A, B, A gives "A;B;", trimmed to "A;B".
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

		if (RequestInfo.STF_BUY_UNREPORT.getOperationType().equals(op)) {
			BuyUndealOrders infos = (BuyUndealOrders) result;
			ArrayList<SfundbOrderStruct> dataSource;
			// Null records, a non-SUCCESS error_code or any other operation all return null.
			if (infos.records != null) {
				if (infos.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					dataSource = new ArrayList<SfundbOrderStruct>();
					for (BuyUndealOrders.UndealOrder undealOrder : infos.records) {
						SfundbOrderStruct sfundbOrder = new SfundbOrderStruct();
						sfundbOrder.id = undealOrder.id;
						sfundbOrder.pno = undealOrder.pno;
						// cur_price starts from the order record and is later overwritten by quote
						// refreshes.
						sfundbOrder.cur_price = undealOrder.cur_price;
						sfundbOrder.start_time = undealOrder.start_time;
						sfundbOrder.state = undealOrder.state;
						sfundbOrder.state_name = undealOrder.state_name;
						sfundbOrder.code = undealOrder.code;
						sfundbOrder.fund = undealOrder.fund;
						sfundbOrder.amount = undealOrder.amount;
						sfundbOrder.start_price = undealOrder.start_price;
						sfundbOrder.deal_way = undealOrder.buy_way;
						sfundbOrder.stock_name = undealOrder.stock_name;
						sfundbOrder.sub_type = undealOrder.sub_type;
						sfundbOrder.invester_id = undealOrder.invester_id;
						sfundbOrder.invester_name = undealOrder.invester_name;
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
		BuyUndealOrders.Params reqParams = new BuyUndealOrders.Params();
		reqParams.start_id = startId;
		reqParams.limit = limit;
		BuyUndealOrders.doRequest(reqParams, BuyUndealFragment.this);
	}

	@Override
	public void onResponse(String op, BaseRes result, String from) {
		// super runs first, so list responses are still handled by the base class.
		super.onResponse(op, result, from);
		if (RequestInfo.GET_HQ.getOperationType().equals(op)) {
			GetHQInfo hqInfo = (GetHQInfo) result;
            if (hqInfo.error_code == NetworkResultInfo.SUCCESS.getValue())
				updatePrices((hqInfo.records));
		}

	}

	@Override
	protected void initAdapter() {
		adapter = new SfundbUndealAdapter(getActivity());
	}

}
