/*
 * Serves as the base for order lists. It owns a CListView, the empty-state views and orderList,
 * and keeps orderList sorted by descending id with no duplicates. Subclasses supply the adapter in
 * initAdapter, send requests through requestList and turn replies into items through parseResult.
 * Only replies tagged list_fragment are merged. On resume the first page is requested when the
 * list is empty or the force_refresh argument is set. Pull-to-refresh reloads it, and load-more
 * continues from the id of the last, lowest item. The empty state can show a go-to-buy button that
 * switches tabs by product type.
 */
package com.renvevan.qfgj.product.comm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.customview.CListView.OnMoreListener;
import com.renvevan.qfgj.customview.CListView.OnRefreshListener;
import com.renvevan.qfgj.product.comm.OrderStructBase;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public abstract class ListBaseFragment extends FragmentBase implements View.OnClickListener {

	protected CListView listView;
	/**
	 * Assigned by the subclass in initAdapter; initViews then binds it to orderList.
	 */
	protected ArrayListAdapter<OrderStructBase> adapter;

	private View emptyContainer;
	private TextView emptyText1;
	private TextView gotoBuyButton;
	private TextView emptyText3;

	/** 0刷新， 1加载更多 */
	private int loadMode = 0;
	/**
	 * One list instance is shared with the adapter and is cleared and filled in place rather than
	 * replaced.
	 */
	protected final ArrayList<OrderStructBase> orderList = new ArrayList<OrderStructBase>();

	public ListBaseFragment() {
		super();
	}

	public ListBaseFragment(int layoutResId) {
		super(layoutResId);
	}

	private void initViews(View view) {
		emptyContainer = view.findViewById(R.id.list_empty_container);
		emptyText1 = (TextView) view.findViewById(R.id.empty_text1);
		gotoBuyButton = (TextView) view.findViewById(R.id.goto_buy);
		emptyText3 = (TextView) view.findViewById(R.id.empty_text3);
		view.findViewById(R.id.goto_buy).setOnClickListener(this);

		listView = (CListView) view.findViewById(R.id.list);
		// initAdapter must assign adapter, because the next line dereferences it.
		initAdapter();
		adapter.setList(orderList);
		listView.setAdapter(adapter);
		setupListeners();
	}

	/**
	 * 插入到列表中
	 */
	private void addOrder(OrderStructBase item) {
		if (item == null) {
			return;
		}
		// Drops duplicates: an id already present gives index[1] != -1 and is not added. Otherwise
		// the item is inserted where ids stay descending.
		int[] index = findInsertIndex(item.id);
		if (index[1] == -1) {
			orderList.add(index[0], item);
		}
	}

	private void setupListeners() {
		if (listView != null) {
			listView.setMoreListener(new OnMoreListener() {

				@Override
				public void onMore() {
					if (orderList.isEmpty()) {
						return;
					}

					// Marks the list as loading more, so replies and errors end the more
					// indicator; the request starts after the last, lowest id.
					listView.isRefresh = false;
					loadMode = 1;
					requestList(15, 0, orderList.get(orderList.size() - 1).id);
				}

			});
			listView.setonRefreshListener(new OnRefreshListener() {

				@Override
				public void onRefresh() {
					listView.isRefresh = true;
					// loadMode 0 makes the next reply clear orderList before merging.
					loadMode = 0;
					requestList(15, 0, 0);
					listView.setMoreEnable(false);
				}

			});
		}
	}

	@Override
	public int onRequestError(String operationType, int errorCode, String errorMessage, String tag) {
		hideWaitDialog(null);
		// Errors from other requests only close the wait dialog and go to the base handler.
		if ("list_fragment".equals(tag)) {
			if (listView.isRefresh) {
				listView.onRefreshComplete();
			} else {
				listView.onMoreComplete();
			}
		}
		return super.onRequestError(operationType, errorCode, errorMessage, tag);
	}

	/**
	 * 解析结果
	 */
	protected abstract ArrayList<? extends OrderStructBase> parseResult(String operationType, BaseRes result);

	/**
	 * Called with limit 15, timeMillis 0, and startId 0 for the first page or the last item's id
	 * for more. The reply is merged only if its tag is list_fragment.
	 */
	protected abstract void requestList(int limit, int timeMillis, int startId);

	@Override
	public void onResponse(String operationType, BaseRes result, String tag) {
		if ("list_fragment".equals(tag)) {
			ArrayList<? extends OrderStructBase> list = parseResult(operationType, result);

			// A null parse result leaves the list and the indicators untouched; the wait dialog is
			// still closed below.
			if (list != null) {
				if (loadMode == 0) {
					orderList.clear();
				}
				// originSize is taken after any clear, so the adapter is notified only when at
				// least one new id was inserted.
				int originSize = orderList.size();
				for (OrderStructBase item : list) {
					addOrder(item);
				}

				updateEmptyState();

				if (originSize != orderList.size()) {
					if (!orderList.isEmpty()) {
						adapter.notifyDataSetChanged();
					}
				}

				// Load-more stays on while a page returns any items, even if all of them were
				// duplicates.
				listView.setMoreEnable(!list.isEmpty());
				if (listView.isRefresh) {
					listView.onRefreshComplete();
				} else {
					listView.onMoreComplete();
				}

			}

		}
		hideWaitDialog(null);
	}

	public void showEmptyMessage(String msg, boolean showBottom) {
		// With showBottom, msg replaces the 【】 placeholder in the settlement_empty text and the
		// buy button and third line are shown. Otherwise msg is shown as it is and both are
		// hidden.
		if (showBottom) {
			String defaultMessage = ResourceUtils.getString(R.string.settlement_empty);
			msg = defaultMessage.replace("【】", msg);
			gotoBuyButton.setVisibility(View.VISIBLE);
			emptyText3.setVisibility(View.VISIBLE);
		} else {
			gotoBuyButton.setVisibility(View.GONE);
			emptyText3.setVisibility(View.GONE);
		}

		emptyText1.setText(msg);
	}

	/**
	 * 在按id降序排列的列表中二分查找：[0]为插入位置，[1]为已存在时的下标，否则为-1
	 */
	protected int[] findInsertIndex(int id) {
		// Binary search over descending ids whose first probe is index 0; result[0] tracks the
		// slot after the last larger id. With ids [9,7,4] and id 5: 5<9 gives start 1, 5<7 gives
		// start 2, and 5>4 ends the loop, so 5 goes at index 2. Id 10 returns {0,-1} and id 7
		// returns {1,1}.
		int[] result = new int[] { 0, -1 };
		int start = 0;
		int end = orderList.size() - 1;
		int mid = 0;

		while (start <= end) {
			int midId = orderList.get(mid).id;

			if (id > midId) {
				end = mid - 1;
			} else if (id < midId) {
				start = mid + 1;
				result[0] = start;
			} else {
				result[1] = mid;
				return result;
			}
			mid = (start + end) / 2;
		}

		return result;
	}

	protected void updateEmptyState() {
		if (orderList.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyContainer.setVisibility(View.VISIBLE);
		} else {
			emptyContainer.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	protected abstract void initAdapter();

	@Override
	public void onClick(View v) {
		if (getFragmentCallback() != null) {
			String pType = App.getProductType();
			// Stock products go to the own-choose tab and any other type goes to the buy tab; this
			// fragment's arguments are passed along.
			if ("stock".equals(pType)) {
				getFragmentCallback().onFragmentChange(R.id.tab_own_choose, getArguments());
			} else {
				getFragmentCallback().onFragmentChange(R.id.tab_buy, getArguments());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list_layout, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden()) {
			// force_refresh is reset before loading so it triggers only one reload. An empty list
			// also loads, so the first visible resume fetches the first page; getArguments() must
			// not be null here.
			if (getArguments().getBoolean("force_refresh", false) || orderList.isEmpty()) {
				getArguments().putBoolean("force_refresh", false);
				loadMode = 0;
				showWaitDialog(null);
				requestList(15, 0, 0);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

}
