/*
 * Lists pending sell orders in a ListBaseFragment, which drives paging through requestList and
 * turns replies into rows through parseResult. While the fragment is visible and resumed, a
 * 3-second timer asks for the current state of the orders on screen. Those state replies arrive as
 * raw JSON in onRawResponse, are parsed by hand, and are merged field by field into the matching
 * list entries before the adapter is refreshed. Request paths are rewritten from "/au/" to "/ag/"
 * outside the ag product so one set of operation types matches both.
 */
package com.renvevan.qfgj.product.auag.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderState;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrders;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.auag.adapter.AuagSellAdapter;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TickTimer;

public class AuagSellFragment extends ListBaseFragment {
	/**
	 * Created in both constructors, so setRefreshing always finds a timer.
	 */
	private TickTimer refreshTimer;
	
	public AuagSellFragment() {
		super();
		refreshTimer = new TickTimer(new TickTimer.Listener() {
			
			@Override
			public void onTick() {
				// Each tick sends a state request for the visible orders, or nothing if the list
				// is empty.
				setupListeners();
			}
		}, 3000);
	}
	
	public AuagSellFragment(int id) {
		super(id);
		refreshTimer = new TickTimer(new TickTimer.Listener() {
			
			@Override
			public void onTick() {
				setupListeners();
			}
		}, 3000);
	}
	
	@Override
	protected ArrayList<? extends AuagOrderStruct> parseResult(String mPath, BaseRes baseRes){
		if(!App.isAg() && mPath.startsWith("/au/")){
			mPath = mPath.replace("/au/", "/ag/");
		}
		if(RequestInfo.A_TODO_ORDERS.getOperationType().equals(mPath)){
			AuagToDoOrders result = (AuagToDoOrders)baseRes;
			if(result.error_code == NetworkResultInfo.SUCCESS.getValue())
			return result.records;
		}
		return null;
	}
	
	@Override
	protected void requestList(int limit, int offset, int start_id) {
		AuagToDoOrders.Params params = new AuagToDoOrders.Params();
		params.start_id = start_id;
		params.limit = limit;
		params.offset = offset;
		AuagToDoOrders.doRequest(params, this);
	}
	 
	@Override
	public void onRawResponse(String mPath, String json,String code) {
		if(!App.isAg() && mPath.startsWith("/au/")){
			mPath = mPath.replace("/au/", "/ag/");
		}
		if(RequestInfo.A_TODO_ORDER_STATE.getOperationType().equals(mPath)){
			// 加载数据
			AuagToDoOrderStateParse parse = new AuagToDoOrderStateParse();
			try {
				AuagToDoOrderState result = (AuagToDoOrderState) parse.parse(new JSONObject(json));
				if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
					applyOrderStates(result.records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 应用价格信息
	 */
	
	private void applyOrderStates(ArrayList<AuagToDoOrderState.OrderState> orderStates) {
	    // With an empty list nothing is merged and the adapter is not notified.
	    if (!orderList.isEmpty()) {
	        for (AuagToDoOrderState.OrderState orderState : orderStates) {
	            int[] indexes = findInsertIndex(orderState.id);
	            // The second element of findInsertIndex is used as the position of an existing
	            // order, and -1 means no match, so a state for an order no longer listed is
	            // skipped.
	            if (indexes[1] != -1) {
	                AuagToDoOrders.ToDoOrder order = (AuagToDoOrders.ToDoOrder) orderList.get(indexes[1]);
	                // Only these eight price and state fields are overwritten; the rest of the
	                // order stays as loaded.
	                order.buy_deal_price_avg = orderState.buy_deal_price_avg;
	                order.state = orderState.state;
	                order.state_name = orderState.state_name;
	                order.cur_price = orderState.cur_price;
	                order.profit = orderState.profit;
	                order.y_close = orderState.y_close;
	                order.sell_start_price = orderState.sell_start_price;
	                order.sell_deal_price_avg = orderState.sell_deal_price_avg;
	            }
	        }
	        // A single notify after all merges redraws the list once per reply.
	        adapter.notifyDataSetChanged();
	    }
	}
	
	@Override
	protected void updateEmptyState(){
		// The sell-list empty message is set before the base class updates the empty view.
		showEmptyMessage(ResourceUtils.getString(R.string.empty_sell_list), true);
		super.updateEmptyState();
	}
	
	@Override
	protected void initAdapter(){
		adapter = new AuagSellAdapter(getActivity());
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);
	    setRefreshing(!hidden);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    setRefreshing(false);
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (isHidden() == false)
	        setRefreshing(true);
	}
	
	private void setRefreshing(boolean flag) {
	    if (refreshTimer != null) {
	        if (flag) {
	            if (refreshTimer.isRunning() == false)
	                refreshTimer.start();
	        } else {
	            if (refreshTimer.isRunning())
	                refreshTimer.stop();
	        }
	    }
	}
	
	private void setupListeners() {
	    String preOrderIds = visibleOrderIds();
	    // No request is sent when no order is in view.
	    if (!preOrderIds.isEmpty()) {
	        AuagToDoOrderState.Params params = new AuagToDoOrderState.Params();
	        params.p_id_arr = visibleOrderIds();
	        AuagToDoOrderState.doRequest(params, this);
	    }
	}
	
	private String visibleOrderIds() {
	    StringBuffer buffer = new StringBuffer("");
	    if (!orderList.isEmpty()) {
	        int first = listView.getFirstVisiblePosition();
	        int last = listView.getLastVisiblePosition();
	        // One row before the first visible position is included: first 5 and last 9 ask for
	        // positions 4 to 9.
	        int askBeginPosition = (first > 0) ? first - 1 : first;

	        // The loop stops at the list size even if the list view reports a later last position.
	        for (int i = askBeginPosition; i <= last && i < orderList.size(); ++i) {
	            AuagOrderStruct order = (AuagOrderStruct) orderList.get(i);
	            buffer.append(order.id);
				buffer.append(",");
	        }
	        // The trailing comma is removed, so ids 12 and 15 give "12,15".
	        if (buffer.length() > 0)
	            buffer.deleteCharAt(buffer.length() - 1);
	    }
	    return buffer.toString();
	}
	
}
