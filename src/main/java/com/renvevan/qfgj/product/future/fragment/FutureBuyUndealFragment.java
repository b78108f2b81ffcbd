/*
 * Shows a paged list of pending future buy orders, reported through FutureBuyUndealOrders, and
 * keeps the prices of the rows on screen current. Each constructor builds a TickTimer that calls
 * refreshQuotes while the fragment is resumed and not hidden. refreshQuotes requests quotes for
 * the codes on screen, and onResponse writes successful replies back into those rows through
 * updateCurrentPrices. parseResult converts each page fetched by requestList into
 * FutureOrderStruct items. In onCreate, setupListeners may show the app guide once when the
 * fragment was opened with the from_feedback argument.
 */
package com.renvevan.qfgj.product.future.fragment;

import android.os.Bundle;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.future.FutureBuyUndealOrders;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.future.adapter.FutureUndealAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

public class FutureBuyUndealFragment extends ListBaseFragment {
	// Polls quotes for the visible orders every 3 seconds
	private TickTimer refreshTimer;
	
	public FutureBuyUndealFragment() {
		super();
		// The timer is only built here, and setAutoRefresh starts it later from onResume or
		// onHiddenChanged.
		refreshTimer = new TickTimer(new TickTimer.Listener() {
			@Override
			public void onTick() {
				refreshQuotes();
			}
		}, 3000);
	}
	
	public FutureBuyUndealFragment(int pageSize) {
		super(pageSize);
		refreshTimer = new TickTimer(new TickTimer.Listener() {
			@Override
			public void onTick() {
				refreshQuotes();
			}
		}, 3000);
	}
	
	private void updateCurrentPrices(ArrayList<GetHQInfo.HQInfo> hqInfos) {
		HashMap<String, Float> curPrices = new HashMap<String, Float>();
		for (GetHQInfo.HQInfo hqInfo : hqInfos) {
			// Only the first quote seen for a code is kept, so later records with the same
			// stockcode are ignored.
			if (!curPrices.containsKey(hqInfo.stockcode)) {
				curPrices.put(hqInfo.stockcode, hqInfo.New);
			}
		}
		
		if (!orderList.isEmpty()) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			// The window is widened one row up to match getStockCodes: visible positions 5..8
			// update rows 4..8, the same rows whose codes were requested.
			if (first > 0) {
				first--;
			}
			for (int i = first; i <= last; i++) {
				// Skips positions past the end of orderList.
				if (i < orderList.size()) {
					FutureOrderStruct order = (FutureOrderStruct) orderList.get(i);
					// An order whose code got no quote keeps its previous cur_price.
					if (curPrices.containsKey(order.code)) {
						order.cur_price = curPrices.get(order.code);
					}
				}
			}
			// The adapter is notified even when no price changed.
			adapter.notifyDataSetChanged();
		}
	}
	
	private void setAutoRefresh(boolean autoRefresh) {
		// Each branch checks isRunning, so repeated calls from the lifecycle hooks neither start a
		// running timer nor stop an idle one.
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
		// This runs from onCreate and needs the host activity and the fragment arguments.
		UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
		boolean guideShown = userPrefs.isAppGuide();
		
		boolean fromFeedback = getArguments().getBoolean("from_feedback", false);
		
		// The guide is shown only when the stored flag is still unset and the fragment was opened
		// from feedback. The flag is then saved, so later openings skip the guide.
		if (!guideShown && fromFeedback) {
			((SuperActivity) getActivity()).showAppGuide();
			userPrefs.setAppGuide(true);
		}
	}
	
	private void refreshQuotes() {
		String codes = getStockCodes();
		// No quote request is sent when there are no codes to ask for.
		if (!codes.isEmpty()) {
			GetHQInfo.doRequest(codes, this);
		}
	}
	
	// Semicolon-separated codes of the visible orders, one row above included
	private String getStockCodes() {
		StringBuffer codes = new StringBuffer("");
		
		if (!orderList.isEmpty()) {
			int first = listView.getFirstVisiblePosition();
			int last = listView.getLastVisiblePosition();
			if (first > 0) {
				first--;
			}
			for (int i = first; i <= last; i++) {
				if (i < orderList.size()) {
					FutureOrderStruct order = (FutureOrderStruct) orderList.get(i);
					// A code already present in the buffer text is not appended again, so codes A,
					// B, A build "A;B;".
					if (codes.indexOf(order.code) == -1) {
						codes.append(order.code);
						codes.append(";");
					}
				}
			}
			// Drops the trailing separator, so "A;B;" becomes "A;B".
			if (codes.length() > 0) {
				codes.deleteCharAt(codes.length() - 1);
			}
		}
		
		return codes.toString();
	}
	
	@Override
	protected ArrayList<? extends OrderStructBase> parseResult(
			String operation, BaseRes result) {
		// Returns null for any other operation or for a non-success error code. On success, every
		// record is copied into a FutureOrderStruct, including invester_name, with buy_way stored
		// as deal_way.
		if (RequestInfo.F_BUY_UNREPORT.getOperationType().equals(operation)) {
			FutureBuyUndealOrders res = (FutureBuyUndealOrders) result;
			if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				ArrayList<FutureOrderStruct> ret = new ArrayList<FutureOrderStruct>();
				for (FutureBuyUndealOrders.UndealOrder order : res.records) {
					FutureOrderStruct futureOrder = new FutureOrderStruct();
					futureOrder.id = order.id;
					futureOrder.pno = order.pno;
					futureOrder.cur_price = order.cur_price;
					futureOrder.start_time = order.start_time;
					futureOrder.state = order.state;
					futureOrder.state_name = order.state_name;
					futureOrder.code = order.code;
					futureOrder.fund = order.fund;
					futureOrder.amount = order.amount;
					futureOrder.start_price = order.start_price;
					futureOrder.deal_way = order.buy_way;
					futureOrder.stock_name = order.stock_name;
					futureOrder.sub_type = order.sub_type;
					futureOrder.invester_id = order.invester_id;
					futureOrder.invester_name = order.invester_name;
					futureOrder.operation_direction = order.operation_direction;

					ret.add(futureOrder);
				}
				return ret;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	@Override
	protected void requestList(int number, int i, int id) {
		FutureBuyUndealOrders.Params params = new FutureBuyUndealOrders.Params();
		// id becomes start_id and number becomes limit for paging.
		params.start_id = id;
		params.limit = number;
		FutureBuyUndealOrders.doRequest(params, this);
	}
	
	@Override
	public void onResponse(String tag, BaseRes res, String errMsg) {
		// The base class handles list responses first, and quote responses then update prices.
		super.onResponse(tag, res, errMsg);
		
		if (RequestInfo.GET_HQ.getOperationType().equals(tag)) {
			GetHQInfo info = (GetHQInfo) res;
			if (info.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				updateCurrentPrices(info.records);
			}
		}
	}
	
	@Override
	protected void updateEmptyState() {
		// The empty message is set before the base class evaluates the empty state.
		showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_undeal), true);
		super.updateEmptyState();
	}
	
	@Override
	protected void initAdapter() {
		adapter = new FutureUndealAdapter(getActivity());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so that the activity and arguments used by setupListeners are
		// available.
		setupListeners();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		setAutoRefresh(!hidden);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		setAutoRefresh(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs for a hidden fragment, so the timer starts only when the fragment is
		// shown, and onHiddenChanged starts it once the fragment is shown again.
		if (!isHidden()) {
			setAutoRefresh(true);
		}
	}
}
