/*
 * Shows the undealt orders and keeps the prices of the rows on screen current. ListBaseFragment
 * loads pages through requestList and parseResult. A TickTimer asks GetHQInfo at each tick for
 * quotes on the stock codes in the visible range, and onResponse sends each successful quote reply
 * to updatePrices. updatePrices writes the prices into those orders and refreshes
 * AuagUndealAdapter. The timer starts on resume when the fragment is not hidden and when it is
 * shown, and it stops on pause and when it is hidden.
 */
package com.renvevan.qfgj.product.auag.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.auag.AuagBuyUndealOrders;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.auag.adapter.AuagUndealAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ResourceUtils;
import unnamed.TickTimer;

public class AuagBuyUndealFragment extends ListBaseFragment {
	
	/**
	 * On each tick, quotes are requested for the visible codes; 3000 is the interval argument to
	 * TickTimer.
	 */
	private TickTimer refreshTimer = new TickTimer(new TickTimer.Listener() {
		@Override
		public void onTick() {
			setupListeners();
		}
	}, 3000);
	
	public AuagBuyUndealFragment() { }
	
	public AuagBuyUndealFragment(int tag) {
		super(tag);
	}

	/**
	 * Only the first quote for each code is kept. Prices are then written into orders from one row
	 * above the first visible row down to the last visible row. Example: if rows 0 to 6 are
	 * visible, the start stays at 0 because no row is above it, and rows 0 to 6 are checked. Codes
	 * that have no quote keep their previous cur_price.
	 */
	private void updatePrices(ArrayList<GetHQInfo.HQInfo> records) {
		HashMap<String, Float> hqs = new HashMap<String, Float>();
		for (GetHQInfo.HQInfo hq : records) {
			if (!hqs.containsKey(hq.stockcode))
				hqs.put(hq.stockcode, hq.New);
		}

		if (orderList.isEmpty()) {
			return;
		}
		
		int begin = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		int start = begin > 0 ? begin - 1 : begin;
		
		// The size check keeps the loop inside orderList when a visible position has no matching
		// order.
		for (int i = start; i <= end && i < orderList.size(); i++) {
			AuagOrderStruct order = (AuagOrderStruct) orderList.get(i);
			if (hqs.containsKey(order.code)) {
				order.cur_price = hqs.get(order.code); 
			}
		}
		
		// Triggers a rebind, so the adapter shows the updated cur_price values.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Acts only when the requested state differs from the timer's current state, so the lifecycle
	 * callbacks may call this repeatedly.
	 */
	private void toggleRefreshTimer(boolean isStart) {
		if (null == refreshTimer) {
			return;
		}

		if (isStart) {
			if (!refreshTimer.isRunning()) {
				refreshTimer.start();
			}
		} else {
			if (refreshTimer.isRunning()) {
				refreshTimer.stop();
			}
		}
	}
	
	private void setupListeners() {
		String strCodes = buildStockCodes();
		// An empty list or an empty visible range sends no quote request.
		if (strCodes.isEmpty()) {
			return;
		}

		GetHQInfo.doRequest(buildStockCodes(), this);
	}

	// 可见行（及其上一行）的股票代码，以 ; 分隔
	private String buildStockCodes() {
		// Example: the visible codes A, B, A give "A;B". A code is skipped if it already
		// appears in the buffer as a whole entry.
		StringBuffer codes = new StringBuffer("");

		// With no orders, "" is returned, and setupListeners then skips the request.
		if (orderList.isEmpty()) {
			return codes.toString();
		}

		int begin = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		int start = begin > 0 ? begin - 1 : begin;

		for (int i = start; i <= end && i < orderList.size(); i++) {
			AuagOrderStruct order = (AuagOrderStruct) orderList.get(i);
			// Wrapping in ";" avoids partial matches. Example: with the buffer "AG1;", code G1
			// searches for ";G1;" in ";AG1;", finds nothing, and is added.
			if ((";" + codes).indexOf(";" + order.code + ";") == -1) {
				codes.append(order.code);
				codes.append(";");
			}
		}

		// Drops the trailing ";", if the loop appended anything.
		if (codes.length() > 0) {
			codes.deleteCharAt(codes.length() - 1);
		}

		return codes.toString();
	}
	
	@Override
	protected ArrayList<? extends OrderStructBase> parseResult(String operation,
			BaseRes baseResp) {
		
		// 将 /au/ 接口路径映射为 /ag/ 后再匹配
		if (!App.isAg() && operation.startsWith("/au/")) {
			// replace rewrites every "/au/" in the path, not only the leading one, so the single
			// A_BUY_UNREPORT constant then matches the reply.
			operation = operation.replace("/au/", "/ag/");
		}
		
		if (RequestInfo.A_BUY_UNREPORT.getOperationType().equals(operation)) {
			AuagBuyUndealOrders undealRes = (AuagBuyUndealOrders) baseResp;
			// A non-success reply falls through and returns null.
			if (undealRes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				ArrayList<AuagOrderStruct> buyUndealList = new ArrayList<AuagOrderStruct>();
				// Each record is copied into an AuagOrderStruct, and buy_way becomes deal_way. The
				// state field copied here decides, in AuagUndealAdapter, between the operation
				// button and the status text. state_name is not copied.
				for (AuagBuyUndealOrders.UndealOrder record : undealRes.records) {
					AuagOrderStruct bos = new AuagOrderStruct();
					bos.id = record.id;
					bos.pno = record.pno;
					bos.cur_price = record.cur_price;
					bos.start_time = record.start_time;
					bos.state = record.state;
					
					bos.code = record.code;
					bos.fund = record.fund;
					bos.amount = record.amount;
					bos.start_price = record.start_price;
					bos.deal_way = record.buy_way;
					bos.stock_name = record.stock_name;
					bos.sub_type = record.sub_type;
					bos.invester_id = record.invester_id;
					bos.invester_name = record.invester_name;
					bos.operation_direction = record.operation_direction;
					
					buyUndealList.add(bos);
				}
				return buyUndealList;
			}
		}

		return null;
	}

	@Override
	protected void requestList(int limit, int txSerial, int start_id) {
		AuagBuyUndealOrders.Params p = new AuagBuyUndealOrders.Params();
		// Paging values go into the request, and the reply comes back through this fragment's
		// onResponse.
		p.start_id = start_id;
		p.limit = limit;
		AuagBuyUndealOrders.doRequest(p, this);
	}
	
	@Override
	public void onResponse(String opt, BaseRes res, String msg) {
		super.onResponse(opt, res, msg);
		
		// List replies are handled by super first. A quote reply is used only when it succeeds,
		// and then handling stops.
		if (RequestInfo.GET_HQ.getOperationType().equals(opt)) {
			GetHQInfo priceRes = (GetHQInfo) res;
			if (priceRes.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				updatePrices(priceRes.records);
			}
			return;
		}
	}
	
	@Override
	protected void updateEmptyState() {
		// Sets the undealt-list empty text before the base class updates the empty state.
		showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_undeal), true);
		super.updateEmptyState();
	}
	
	@Override
	protected void initAdapter() {
		adapter = new AuagUndealAdapter(getActivity());
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The timer runs while the fragment is shown and stops while it is hidden.
		toggleRefreshTimer(!hidden);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		toggleRefreshTimer(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A hidden fragment is still resumed with its host, so the timer starts here only when the
		// fragment is visible.
		if (!isHidden()) {
			toggleRefreshTimer(true);
		}
	}
}
