/*
 * Lists sell-side to-do orders through ListBaseFragment, which loads rows through requestList and
 * turns answers into rows through parseResult; orderList, listView and adapter are inherited
 * fields. While the fragment is shown and resumed, a 3-second TickTimer asks the server for the
 * current state of the orders on screen. onRawResponse parses that answer, and applyOrderStates
 * copies the new prices, profit and state into the matching rows before refreshing the adapter.
 */
package com.renvevan.qfgj.product.stock.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.stock.SellToDoOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.adapter.SellToDoAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.TickTimer;
import unnamed.ResourceUtils;

public class SellFragment extends ListBaseFragment {
	public SellFragment(int tabId) {
		super(tabId);
	}
	
	/**
	 * Each tick calls setupListeners, which sends the state request; the timer is started and
	 * stopped only through toggleTimer.
	 */
	private TickTimer refreshTimer = new TickTimer(new TickTimer.Listener() {
		@Override
		public void onTick() {
			setupListeners();
		}
	}, 3000);// 3s刷新一次

	public SellFragment() {
		super();
	}
	
	@Override
	protected void initAdapter() {
		adapter = new SellToDoAdapter(getActivity());
	}
	
	@Override
	protected void requestList(int limit, int offset, int start_id) {
		// Passes the paging values unchanged into a SellToDoOrders request; the answer reaches
		// parseResult.
		SellToDoOrders.Params params = new SellToDoOrders.Params();
		params.start_id = start_id;
		params.limit = limit;
		params.offset = offset;
		SellToDoOrders.doRequest(params, this);
	}
	
	@Override
	protected void updateEmptyState() {
		// Sets the empty-sell-list message, then lets the base class update its empty state.
		showEmptyMessage(ResourceUtils.getString(R.string.empty_sell_list), true);
		super.updateEmptyState();
	}
	
	@Override
	protected ArrayList<? extends StockOrderStruct> parseResult(String operationType, BaseRes response) {
		ArrayList<SellToDoOrders.ToDoOrder> orderList = null;
		
		// Returns the records of a successful S_TODO_ORDERS answer; any other operation or error
		// code gives null.
		if (RequestInfo.S_TODO_ORDERS.getOperationType().equals(operationType)) {
			SellToDoOrders todoOrders = (SellToDoOrders) response;
			if (todoOrders.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				orderList = todoOrders.records;
			}
		}
		
		return orderList;
	}
	
	private void setupListeners() {
		// Skips the request when no ids are collected; the id string is built once for this check
		// and again for the request.
		if (!collectVisibleOrderIds().isEmpty()) {
			SellToDoOrderState.Params params = new SellToDoOrderState.Params();
			params.p_id_arr = collectVisibleOrderIds();
			SellToDoOrderState.doRequest(params, this);
		}
	}

	/**
	 * Joins the ids of the visible rows with commas, starting one row before the first visible
	 * position when that position is above 0. Example: positions 3 to 6 with 5 orders give indexes
	 * 2 to 4, so "id2,id3,id4"; the size check stops the loop at the end of orderList.
	 */
	private String collectVisibleOrderIds() {
		StringBuffer result = new StringBuffer("");
		if (!orderList.isEmpty()) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			int lastVisiblePosition = listView.getLastVisiblePosition();
			if (firstVisiblePosition > 0) {
				firstVisiblePosition -= 1;
			}
			
			for (int i = firstVisiblePosition; (i <= lastVisiblePosition) && (i < orderList.size()); ++i) {
				result.append(orderList.get(i).id);
				result.append(",");
			}
			// drop the trailing separator, if any id was appended
			if (result.length() > 0) {
				result.deleteCharAt(result.length() - 1);
			}
		}
		return result.toString();
	}

	private void applyOrderStates(ArrayList<SellToDoOrderState.OrderState> orderStates) {
		if (!orderList.isEmpty()) {
			for (SellToDoOrderState.OrderState state : orderStates) {
				// The second element of the array from findInsertIndex, when not -1, is the row in
				// orderList to update; states without one are skipped.
				int[] positionArray = findInsertIndex(state.id);
				if (positionArray[1] != -1) {
					SellToDoOrders.ToDoOrder order = (SellToDoOrders.ToDoOrder) orderList.get(positionArray[1]);
					order.buy_deal_price_avg = state.buy_deal_price_avg;
					order.sell_deal_price_avg = state.sell_deal_price_avg;
					order.state = state.state;
					order.y_close = state.y_close;
					order.cur_price = state.cur_price;
					order.profit = state.profit;
					order.sell_start_price = state.sell_start_price;
					order.state_name = state.state_name;
				}
			}
			// Notifies the adapter once, after every state has been applied.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onRawResponse(String operationType, String result, String error) {
		// Only order-state answers are handled here; bad JSON or a failing error_code leaves the
		// rows unchanged.
		if (RequestInfo.S_TODO_ORDER_STATE.getOperationType().equals(operationType)) {
			SellToDoOrderStateParse orderStateParse = new SellToDoOrderStateParse();
			try {
				SellToDoOrderState stateRes = (SellToDoOrderState)orderStateParse.parse(new JSONObject(result));
				if (stateRes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					applyOrderStates(stateRes.records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void toggleTimer(boolean control) {
		AppLog.debug("SellFragment", "timerTaskControl=" + control);
		// Starts or stops the timer only when its running state differs.
		if (refreshTimer != null) {
			if (control) {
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
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Polling follows visibility.
		toggleTimer(!hidden);
		AppLog.debug("SellFragment", "timerTaskControl=" + !hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Polling stops on pause and, in onResume, restarts only when the fragment is not hidden.
		toggleTimer(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			toggleTimer(true);
		}
	}

}
