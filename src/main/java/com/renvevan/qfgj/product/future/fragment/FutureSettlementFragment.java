/*
 * Shows a paged list of future settlement orders, 20 records per request. The first page loads
 * when the fragment is visible and nothing is loaded yet. Pull-to-refresh resets pageIndex to 0
 * and requests from start id 0, while load-more continues after the last loaded record's id.
 * onResponse merges each page into the settlements list, switches between the list and the empty
 * view, and passes the list to the adapter. The refreshing flag decides which loading indicator is
 * closed after a response or an error.
 */
package com.renvevan.qfgj.product.future.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.mode.product.future.SettlementOrders;
import com.renvevan.qfgj.product.future.adapter.SettlementAdapter;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.ResourceUtils;

public class FutureSettlementFragment extends FragmentBase implements View.OnClickListener {

	private SettlementAdapter adapter;

	private ArrayList<SettlementOrders.Settlement> settlements;

	private CListView listView;

	private View emptyView;

	private TextView emptyText;

	// 0 means the next result replaces the list instead of being appended
	private int pageIndex = 0;

	/**
	 * Set on refresh and cleared on load-more; it starts true so the first load closes the refresh
	 * indicator.
	 */
	protected boolean refreshing = true;

	public FutureSettlementFragment() {

	}

	public FutureSettlementFragment(int requestCode) {
		super(requestCode);
	}

	private void requestSettlements(long startId) {
		SettlementOrders.Params params = new SettlementOrders.Params();
		params.limit = 20;
		// Start id 0 asks for the first page; otherwise it is the id of the last record already
		// shown.
		params.start_id = startId;
		SettlementOrders.doRequest(params, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		if (getFragmentCallback() != null)
			getFragmentCallback().onFragmentChange(R.id.tab_buy, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_stock_sell, null);

		return v;
	}

	/**
	 * Runs only when nothing is loaded, so showing the fragment again keeps the current list.
	 */
	private void loadIfEmpty() {
		if (settlements == null || settlements.isEmpty()) {
			setOperationType(RequestInfo.F_SETTLEMENT_ORDERS.getOperationType());
			requestSettlements(0);
		}
	}

	/**
	 * Together with onResume, this covers the fragment being shown through hide/show as well as
	 * through the lifecycle.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadIfEmpty();
		}
	}

	@Override
	public void onResponse(String actionId, BaseRes res, String requestParam) {
		super.onResponse(actionId, res, requestParam);

		// Responses for other actions skip the merge but still close the loading indicator below.
		if (RequestInfo.F_SETTLEMENT_ORDERS.getOperationType().equals(actionId)) {
			SettlementOrders ret = (SettlementOrders) res;
			// The first response adopts ret.records as the list itself. Later responses clear it
			// on a refresh (pageIndex 0) and then append, so one more page after a refresh gives
			// 20 + 20 = 40 records.
			if (settlements == null) {
				settlements = ret.records;
			} else {
				if (pageIndex == 0 && settlements != null) settlements.clear();
				for (SettlementOrders.Settlement object : ret.records) {
					settlements.add(object);
				}

			}
			if (settlements.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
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
			// Load-more stays enabled while a page returns any record; an empty page turns it off.
			listView.setMoreEnable(ret.records.size() > 0);
			AppLog.debug("FutureSettlementFragment", "size=" + settlements.size());
		}

		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
	}

	/**
	 * Closes the indicator so a failed request does not leave the list in its loading state.
	 */
	@Override
	public int onRequestError(String actionId, int errorType, String errorCode, String errorStr) {
		if (refreshing) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
		return super.onRequestError(actionId, errorType, errorCode, errorStr);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			loadIfEmpty();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (CListView) view.findViewById(R.id.sell_todo_list);

		adapter = new SettlementAdapter(getActivity());

		listView.setAdapter(adapter);

		emptyView = view.findViewById(R.id.list_empty_container);

		emptyText = (TextView) view.findViewById(R.id.empty_text1);

		// Puts the list name in place of the 【】 placeholder in the empty message.
		String temp = ResourceUtils.getString(R.string.settlement_empty);
		temp = temp.replace("【】", ResourceUtils.getString(R.string.empty_settlement_list));
		emptyText.setText(temp);

		view.findViewById(R.id.goto_buy).setOnClickListener(this);

		bindListeners();
	}

	private void bindListeners() {
		listView.setonRefreshListener(new CListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refreshing = true;
				pageIndex = 0;
				requestSettlements(0);
				// Load-more stays off until the refresh response turns it back on.
				listView.setMoreEnable(false);
			}
		});

		listView.setMoreListener(new CListView.OnMoreListener() {

			@Override
			public void onMore() {
				// With no records there is no last id to continue from.
				if (settlements == null || settlements.size() == 0) return;
				refreshing = false;
				pageIndex += 1;
				// continue after the id of the last loaded record
				requestSettlements(settlements.get(settlements.size() - 1).id);

			}
		});
	}
}
