/*
 * Lists dissent correction records in pages of 15, with pull-to-refresh and load-more on a
 * CListView. Each time the fragment becomes visible, through onResume or onHiddenChanged, it
 * reloads the first page. Load-more asks for the next page, starting from the fix_id of the last
 * record held. onResponse replaces the records on page 0 and appends them otherwise, then toggles
 * the empty view, updates the adapter and ends the indicator that isRefresh selects.
 * onRequestError ends the same indicator, so a failed request also ends the loading state.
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
import com.renvevan.qfgj.mode.product.comm.DissentCorrectionOrders;
import com.renvevan.qfgj.mode.product.comm.DissentCorrectionOrders.DissentCorrectionDetail;
import com.renvevan.qfgj.product.comm.adapter.DissentCorrecttionAdapter;

import java.util.ArrayList;

import unnamed.AppLog;

/**
 * @Description: 异议校正列表
 */
public class DissentCorrectionFragment extends FragmentBase implements View.OnClickListener {

	private CListView listView;

	private View emptyView;

	private DissentCorrecttionAdapter adapter;

	/** 上次查询记录的时间 */
	private long lastQueryTime;

	/**
	 * 0 means the next reply replaces the records; load-more increments it so that later replies
	 * are appended.
	 */
	private int pageIndex = 0;

	/**
	 * Selects which CListView indicator, refresh or more, is ended when a reply or an error
	 * arrives.
	 */
	protected boolean isRefresh = true;

	/**
	 * Null until the first reply, whose own records list is then adopted as this field.
	 */
	private ArrayList<DissentCorrectionDetail> records;

	public DissentCorrectionFragment() {
		super();
	}

	public DissentCorrectionFragment(int layoutResId) {
		super(layoutResId);
	}

	/**
	 * 请求页数据
	 * 
	 * @param to_time
	 *            请求时間，为0时使用当前时间
	 * @param start_id
	 *            ID
	 */
	private void requestPage(long to_time, long start_id) {
		// The product type comes from the user prefs. A to_time of 0 becomes the current time, so
		// every first page is taken as of now. Refresh passes start_id 0, and load-more passes the
		// fix_id of the last record shown.
		DissentCorrectionOrders.Params params = new DissentCorrectionOrders.Params();
		params.p_type = App.userPrefs.getProductType();
		if (to_time == 0) {
			to_time = System.currentTimeMillis();
		}
		params.to_time = to_time;
		lastQueryTime = params.to_time;
		params.limit = 15;
		params.start_id = start_id;
		DissentCorrectionOrders.doRequest(params, this);
	}

	/**
	 * 自动加载
	 */
	private void loadFirstPage() {
		isRefresh = true;
		pageIndex = 0;
		requestPage(0, 0);
		// The wait dialog is tagged with the operation type of the list request.
		showWaitDialog(RequestInfo.S_DISSENT_CORRECTIONS.getOperationType());
	}

	private void setupListeners() {
		listView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				pageIndex = 0;
				requestPage(0, 0);
				// Load-more is switched off until the reply decides whether more pages exist.
				listView.setMoreEnable(false);
			}
		});

		listView.setMoreListener(new OnMoreListener() {
			@Override
			public void onMore() {
				// With no records there is no last fix_id to continue from, so no request is sent.
				if (records == null || records.size() == 0) {
					return;
				}
				isRefresh = false;
				pageIndex++;
				requestPage(0, records.get(records.size() - 1).fix_id);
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
		// The base handling runs first for every reply; only the dissent-corrections reply updates
		// the list.
		super.onResponse(operationType, result, tag);
		if (RequestInfo.S_DISSENT_CORRECTIONS.getOperationType().equals(operationType)) {
			DissentCorrectionOrders orders = (DissentCorrectionOrders) result;
			// Page 0 clears the records before appending, so a refresh replaces the list. Later
			// pages append in server order; for example, pages of 15, 15 and 4 give 34 rows.
			if (records == null) {
				records = orders.records;
			} else {
				if (pageIndex == 0 && records != null) {
					records.clear();
				}
				for (DissentCorrectionDetail info : orders.records) {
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
				adapter = new DissentCorrecttionAdapter(getActivity());
				listView.setAdapter(adapter);
				adapter.setList(records);
			} else {
				adapter.setList(records);
				adapter.notifyDataSetChanged();
			}

			// Load-more stays on while a page returns any rows and turns off after an empty page;
			// for example, pages of 15, then 3, then 0 rows.
			listView.setMoreEnable(orders.records.size() > 0);

			AppLog.debug("DissentCorrectionFragment", "size=" + records.size());

		}

		// Runs for every reply, not only this list's, and ends whichever indicator isRefresh
		// selects.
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
		return inflater.inflate(R.layout.fragment_stock_dissent_correction, null);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			loadFirstPage();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume while visible, so returning to the screen fetches a fresh first
		// page.
		if (!isHidden()) {
			loadFirstPage();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (CListView) view.findViewById(R.id.dissent_correction_list);
		
		// The adapter is attached before any reply arrives, so onResponse normally takes its
		// update path.
		adapter = new DissentCorrecttionAdapter(getActivity());
		listView.setAdapter(adapter);
		
		emptyView = view.findViewById(R.id.list_empty_container);
		setupListeners();
	}
}
