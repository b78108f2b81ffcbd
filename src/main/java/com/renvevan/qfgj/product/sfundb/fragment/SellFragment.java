/*
 * Shows a paged list of sell to-do orders on top of ListBaseFragment, which owns the list, the
 * adapter and the list view. While the fragment is resumed and visible, a three-second timer asks
 * for the states of the rows on screen, plus one row above them. The state reply arrives as raw
 * JSON, is parsed in onRawResponse, and is merged field by field into the matching list items
 * before the adapter is refreshed. Timer state follows onResume, onPause and onHiddenChanged.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderState;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.adapter.SellToDoAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppLog;
import unnamed.TickTimer;

public class SellFragment extends ListBaseFragment {
	/**
	 * Each tick, every 3000 ms, calls setupListeners, which sends the state request for the
	 * visible rows.
	 */
	private TickTimer refreshTimer = new TickTimer(new TickTimer.Listener() {
		@Override
		public void onTick() {
			setupListeners();
		}
	}, 3 * 1000);

	public SellFragment() {
	}

	public SellFragment(int fragmentCmd) {
		super(fragmentCmd);
	}

	private void updateOrderStates(ArrayList<SellToDoOrderState.OrderState> orders) {
		if (orderList.isEmpty()) {
			return;
		}

		for (SellToDoOrderState.OrderState stateOrder : orders) {
			int[] pos = findInsertIndex(stateOrder.id);
			if (pos[1] == -1) {
				continue;
			}

			SellToDoOrders.ToDoOrder order = (SellToDoOrders.ToDoOrder) orderList.get(pos[1]);
			order.buy_deal_price_avg = stateOrder.buy_deal_price_avg;
			order.sell_deal_price_avg = stateOrder.sell_deal_price_avg;
			order.state = stateOrder.state;
			order.y_close = stateOrder.y_close;
			order.cur_price = stateOrder.cur_price;
			order.profit = stateOrder.profit;
			order.sell_start_price = stateOrder.sell_start_price;
			order.state_name = stateOrder.state_name;
		}
		// A single refresh after all the updates, not one per order.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Starts or stops only when the state changes, so repeated lifecycle calls are harmless.
	 */
	private void controlTimer(boolean enableTimer) {
		AppLog.debug("SellFragment", "timerTaskControl=" + enableTimer);

		if (refreshTimer != null) {
			if (enableTimer) {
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
		// No request is sent when the list is empty, since there are no ids to ask about.
		if (!collectVisibleOrderIds().isEmpty()) {
			SellToDoOrderState.Params params = new SellToDoOrderState.Params();
			params.p_id_arr = collectVisibleOrderIds();
			SellToDoOrderState.doRequest(params, this);
		}
	}

	/**
	 * Joins the ids of the visible rows with commas, starting one row above the first visible one.
	 * For example, visible rows 3 to 7 give the ids of rows 2 to 7; the end is also capped at the
	 * list size.
	 */
	private String collectVisibleOrderIds() {
		StringBuffer ids = new StringBuffer("");
		if (!orderList.isEmpty()) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();

			if (start > 0) {
				start--;
			}

			for (int i = start; i <= end && i < orderList.size(); i++) {
				ids.append(orderList.get(i).id).append(",");
			}
			// Removes the trailing comma.
			if (ids.length() > 0) {
				ids.deleteCharAt(ids.length() - 1);
			}
		}
		return ids.toString();
	}

	/****************** override methods *******************/
	@Override
	protected ArrayList<? extends SfundbOrderStruct> parseResult(String operationType, BaseRes result) {
		if (RequestInfo.STF_TODO_ORDERS.getOperationType().equals(operationType)) {
			SellToDoOrders toDoOrders = (SellToDoOrders) result;
			if (toDoOrders.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				// Only a successful reply yields records; any other case returns null.
				return toDoOrders.records;
			}
		}
		return null;
	}

	@Override
	protected void requestList(int limit, int offset, int start_id) {
		SellToDoOrders.Params params = new SellToDoOrders.Params();
		params.start_id = start_id;
		params.limit = limit;
		params.offset = offset;
		SellToDoOrders.doRequest(params, this);
	}

	@Override
	public void onRawResponse(String operationType, String jsonStr, String url) {
		if (RequestInfo.STF_TODO_ORDER_STATE.getOperationType().equals(operationType)) {
			SellToDoOrderStateParse parser = new SellToDoOrderStateParse();
			try {
				// A JSON error is logged and dropped, leaving the current states unchanged until
				// the next tick.
				SellToDoOrderState states = (SellToDoOrderState) parser.parse(new JSONObject(jsonStr));
				if (states.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					updateOrderStates(states.records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initAdapter() {
		adapter = new SellToDoAdapter(getActivity());
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		controlTimer(!hidden);
		AppLog.debug("SellFragment", "timerTaskControl=" + !hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		controlTimer(false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isHidden()) {
			controlTimer(true);
		}
	}
}
