/*
 * Lists dissent orders in pages of 15, with pull-to-refresh and load-more on a CListView.
 * loadFirstPage runs from onResume while the fragment is visible and again each time it is shown.
 * Load-more continues from the id of the last record held. Replies are merged in onResponse, where
 * pageIndex 0 replaces the list and later pages append. The same reply then drives the empty view,
 * the adapter, load-more availability and the end of the refresh or more indicator chosen by
 * isRefresh.
 */
package com.renvevan.qfgj.product.comm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.customview.CListView.OnMoreListener;
import com.renvevan.qfgj.customview.CListView.OnRefreshListener;
import com.renvevan.qfgj.mode.product.comm.DissentOrders;
import com.renvevan.qfgj.mode.product.comm.DissentOrders.DissentDetail;
import com.renvevan.qfgj.product.comm.adapter.DissentAdapter;

import java.util.ArrayList;

import unnamed.AppLog;

/**
 * @Description: 异议订单列表
 */
public class DissentFragment extends FragmentBase implements View.OnClickListener {

	private CListView listView;

	private View emptyView;

	private DissentAdapter adapter;

	/** 上次查询记录的时间 */
	private long lastQueryTime;

	/**
	 * Reset to 0 by refresh and first load so the next reply clears records; incremented by
	 * load-more so replies append.
	 */
	private int pageIndex = 0;

	/**
	 * Tells onResponse and onRequestError whether to end the refresh indicator or the more
	 * indicator.
	 */
	protected boolean isRefresh = true;

	/**
	 * Stays null until the first reply, which hands over its own records list.
	 */
	private ArrayList<DissentDetail> records;

	public DissentFragment() {
		super();
	}

	public DissentFragment(int layoutResId) {
		super(layoutResId);
	}

	/**
	 * 请求页数据
	 * 
	 * @param to_time
	 *            为0时使用当前时间
	 * @param start_id
	 */
	private void requestPage(long to_time, long start_id) {
		// The product type is read from the user prefs. to_time 0 is turned into the current time,
		// and start_id is 0 for the first page or the last record's id for the next one.
		DissentOrders.Params params = new DissentOrders.Params();
		params.p_type = App.userPrefs.getProductType();
		if (to_time == 0) {
			to_time = System.currentTimeMillis();
		}
		params.to_time = to_time;
		lastQueryTime = params.to_time;
		params.limit = 15;
		params.start_id = start_id;
		DissentOrders.doRequest(params, this);
	}

	/**
	 * 自动加载
	 */
	private void loadFirstPage() {
		isRefresh = true;
		pageIndex = 0;
		requestPage(0, 0);
		// The wait dialog carries the dissent-orders operation type as its tag.
		showWaitDialog(RequestInfo.S_DISSENT_ORDERS.getOperationType());
	}

	private void setupListeners() {
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				pageIndex = 0;
				requestPage(0, 0);
				// More loading is disabled while a refresh is running; the reply enables it again
				// if rows came back.
				listView.setMoreEnable(false);
			}
		});

		listView.setMoreListener(new OnMoreListener() {
			@Override
			public void onMore() {
				// An empty list has no last id to page from, so the request is skipped.
				if (records == null || records.size() == 0) {
					return;
				}
				isRefresh = false;
				pageIndex++;
				// Continues after the id of the last record currently shown, with a limit of 15.
				requestPage(0, records.get(records.size() - 1).id);
			}
		});
	}

	@Override
	public int onRequestError(String operationType, int errorCode, String errorMessage, String tag) {
		if (isRefresh) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
		return super.onRequestError(operationType, errorCode, errorMessage, tag);
	}

	@Override
	public void onResponse(String operationType, BaseRes result, String tag) {
		super.onResponse(operationType, result, tag);
		if (RequestInfo.S_DISSENT_ORDERS.getOperationType().equals(operationType)) {
			DissentOrders orders = (DissentOrders) result;
			// The first reply is adopted as is; later replies clear on page 0 and then append, so
			// a refresh shows only the new page.
			if (records == null) {
				records = orders.records;
			} else {
				if (pageIndex == 0 && records != null) {
					records.clear();
				}
				for (DissentDetail info : orders.records) {
					records.add(info);
				}
			}

			if (records.isEmpty()) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			if (adapter == null) {
				adapter = new DissentAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.setList(records);
			} else {
				adapter.setList(records);
				adapter.notifyDataSetChanged();
			}

			// A page with any rows keeps load-more enabled; only an empty page disables it.
			listView.setMoreEnable(orders.records.size() > 0);

			AppLog.debug("DissentFragment", "size=" + records.size());

		}

		// Ends the active indicator for any reply, whichever operation type it carries.
		if (isRefresh) {
			listView.onRefreshComplete();
		} else {
			listView.onMoreComplete();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stock_dissent, null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each re-show reloads the first page.
		if (!hidden) {
			loadFirstPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first page on each resume while visible, as onHiddenChanged does when the
		// fragment is shown again.
		if (!isHidden()) {
			loadFirstPage();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (CListView) view.findViewById(R.id.dissent_list);

		// Created before any reply, so onResponse normally just sets the list and notifies.
		adapter = new DissentAdapter(getActivity());
		listView.setAdapter(adapter);
		

		emptyView = view.findViewById(R.id.list_empty_container);
		setupListeners();
	}

}
