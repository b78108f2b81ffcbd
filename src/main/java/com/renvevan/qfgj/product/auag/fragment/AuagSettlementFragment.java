/*
 * Shows a paged list of settlement orders for the au or ag product and loads from the server
 * whenever the fragment becomes visible with no rows held. Pull-to-refresh starts again from the
 * first page, and load-more asks for up to 20 rows after the id of the last row held. Both go
 * through loadOrders and end in onResponse or onRequestError. The shared fields pageIndex and
 * refreshing tell each reply whether to replace or append rows and which list spinner to stop; the
 * rows live in settlements, which the adapter is handed on every reply.
 */
package com.renvevan.qfgj.product.auag.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.mode.product.auag.SettlementOrders;
import com.renvevan.qfgj.product.auag.adapter.SettlementAdapter;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.ResourceUtils;

public class AuagSettlementFragment extends FragmentBase implements View.OnClickListener {
	
	private CListView listView;
	private SettlementAdapter adapter;
	private TextView emptyText;
	private View emptyContainer;
	
	private ArrayList<SettlementOrders.Settlement> settlements;

	/**
	 * Zero means the next reply replaces the held rows; onMore raises it so later replies append
	 * instead.
	 */
	private int pageIndex = 0;

	/**
	 * Starts true so the first load, which is neither a pull nor a load-more, finishes as a
	 * refresh; onMore sets it false.
	 */
	protected boolean refreshing = true;
	
	public AuagSettlementFragment() {
		super();
	}
	
	public AuagSettlementFragment(int fragmentId) {
		super(fragmentId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stock_sell, null);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (CListView) view.findViewById(R.id.sell_todo_list);
		adapter = new SettlementAdapter(getActivity());
		listView.setAdapter(adapter);
		emptyContainer = view.findViewById(R.id.list_empty_container);
		emptyText = (TextView) view.findViewById(R.id.empty_text1);
		// Fills the 【】 placeholder in the empty-list message with the settlement-list wording.
		String emptyString = ResourceUtils.getString(R.string.settlement_empty).replace("【】", ResourceUtils.getString(R.string.empty_settlement_list));
		emptyText.setText(emptyString);
		view.findViewById(R.id.goto_buy).setOnClickListener(this);
		bindListeners();
	}
	
	private void bindListeners() {
		listView.setonRefreshListener(new CListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Reset to the first page before the request so onResponse clears the old rows
				// when the reply arrives.
				refreshing = true;
				pageIndex = 0;
				loadOrders(0);
				// Load-more stays off until onResponse gets a reply with rows and turns it back
				// on.
				listView.setMoreEnable(false);
			}
		});

		listView.setMoreListener(new CListView.OnMoreListener() {
			
			@Override
			public void onMore() {
				// With no rows there is no last id to page from, so no request is sent.
				if (settlements == null || settlements.size() == 0) {
					return;
				}
				refreshing = false;
				pageIndex++;
				// Pages by id rather than by offset: if the held rows end with id 512, the next
				// request passes 512 as start_id.
				long lastId = settlements.get(settlements.size() - 1).id;
				loadOrders(lastId);
			}
		});
	}
	

	/**
	 * A start_id of 0 asks for the first page, and a row id asks for the page that follows that
	 * row; each page holds at most 20 rows.
	 */
	private void loadOrders(long startId) {
		SettlementOrders.Params params = new SettlementOrders.Params();
		params.limit = 20;
		params.start_id = startId;
		SettlementOrders.doRequest(params , this);
	}
	
	@Override
	public void onClick(View v) {
		// The switch to the buy tab happens only when a host has registered a callback.
		if (getFragmentCallback() != null) {
			getFragmentCallback().onFragmentChange(R.id.tab_buy, null);
		}
	}
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**-----------------loading / reloading--------------------------**/
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			loadIfEmpty();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!isHidden()){
			loadIfEmpty();
		}
	}
	
	/**
	 * Runs only when no rows are held, so showing the tab again keeps the list already loaded. The
	 * operation type is set from the user's product type before the request is sent.
	 */
	private void loadIfEmpty() {
		if (settlements == null || settlements.isEmpty()) {
			String opType = "";
			if(App.userPrefs.getProductType().equals("au")) {
				opType = RequestInfo.AU_SETTLEMENT_ORDERS.getOperationType();
			} else if(App.userPrefs.getProductType().equals("ag")){
	            opType = RequestInfo.A_SETTLEMENT_ORDERS.getOperationType();
			}
			setOperationType(opType);
			loadOrders(0);
		}
	}

	@Override
	public int onRequestError(String operationType, int type, String message, String errCode) {
		// Stops the spinner that matches the request in flight, then leaves the rest of the error
		// handling to the base class.
		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
		return super.onRequestError(operationType, type, message, errCode);
	}
	
	@Override
	public void onResponse(String operationType, BaseRes json, String msg) {
		if(RequestInfo.A_SETTLEMENT_ORDERS.getOperationType().equals(operationType)
				||RequestInfo.AU_SETTLEMENT_ORDERS.getOperationType().equals(operationType)) { 
			SettlementOrders res = (SettlementOrders) json;
			if (settlements == null) {
				// The first reply's list becomes the held list itself. Later replies either clear
				// it (when pageIndex is 0) or append to it.
				settlements = res.records;
			} else {
				if (pageIndex == 0) {
					if (settlements != null)
						settlements.clear();
				}
				for (SettlementOrders.Settlement p : res.records) {
					settlements.add(p);
				}
			}
			// Shows the empty-state view in place of the list when no rows are held, for example
			// after a refresh that returns nothing.
			if (settlements.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyContainer.setVisibility(View.VISIBLE);
			} else {
				emptyContainer.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			if (adapter == null) {
				adapter = new SettlementAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.setList(settlements);
			} else {
				adapter.setList(settlements);
				adapter.notifyDataSetChanged();
			}
			// An empty page turns load-more off: after a full 20-row page it stays on, and a
			// following reply with 0 rows disables it.
			listView.setMoreEnable(res.records.size() > 0);

			AppLog.debug("FutureSettlementFragment",
					"size=" + settlements.size());
		}
		
		// Runs for any operation type, so a reply to some other request also ends the current
		// spinner.
		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
	}

	@Override
	public void callBack(final String type, Object param, int action, String tag) {
		String opType = type;
		// For au or ag, swaps the incoming type for the settlement operation so the base class
		// treats the call as this list's request. For any other product the type passes through
		// unchanged.
		if(App.userPrefs.getProductType().equals("au")) {
			opType = RequestInfo.AU_SETTLEMENT_ORDERS.getOperationType();
		} else if(App.userPrefs.getProductType().equals("ag")){
			opType = RequestInfo.A_SETTLEMENT_ORDERS.getOperationType();
		}
		super.callBack(opType, param, action, tag);
	}
}
