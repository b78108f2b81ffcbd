/*
 * Shows the user's settlement orders as a paged list with pull-to-refresh and load-more. Each
 * request asks for 20 records starting from a given id: 0 on first load or refresh, and the id of
 * the last loaded record on load-more. onResponse merges the page into the settlements list,
 * switches between the list and the empty view, and pushes the list to the adapter. The refreshing
 * flag is set before each request and decides whether the refresh or the load-more indicator is
 * stopped when the reply or an error arrives.
 */
package com.renvevan.qfgj.product.stock.fragment;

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
import com.renvevan.qfgj.mode.product.stock.SettlementOrders;
import com.renvevan.qfgj.product.stock.adapter.SettlementAdapter;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.ResourceUtils;

/**
 * 
 * 交割单
 * 
 */
public class SettlementFragment extends FragmentBase implements
        View.OnClickListener {
    /**
     * Null until the first response, which adopts that response's records list itself; later pages
     * are added to it or replace its contents.
     */
    private ArrayList<SettlementOrders.Settlement> settlements; // 交割单列表
    private CListView listView;
    private SettlementAdapter adapter;

    private View emptyContainer;
    private TextView emptyText;
    /**
     * Zero means the next response replaces the list; load-more raises it so the response is
     * appended instead.
     */
    private int pageIndex = 0;
    /**
     * True for first load and refresh, false for load-more; onResponse and onRequestError read it
     * to end the matching indicator.
     */
    protected boolean refreshing = true;

    public SettlementFragment() {
    }

    /**
     * 网络请求
     * 
     * @param maxId
     *            起始 id，0 表示从头加载
     */
    private void requestOrders(long maxId) {
        SettlementOrders.Params params = new SettlementOrders.Params();
        // Page size of 20; start_id is 0 for the first page, otherwise the last record's id passed
        // in from onMore.
        params.limit = 20;
        params.start_id = maxId;
        SettlementOrders.doRequest(params, this);
    }

    public SettlementFragment(int animResId) {
        super(animResId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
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
        String eText = ResourceUtils.getString(R.string.settlement_empty);
        // The template holds a 【】 placeholder, which is filled with the list-name string.
        String replace = eText.replace("【】",
                ResourceUtils.getString(R.string.empty_settlement_list));
        emptyText.setText(replace);
        view.findViewById(R.id.goto_buy).setOnClickListener(this);

        setupListeners();
    }

    private void setupListeners() {
        listView.setonRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                // Resetting pageIndex makes onResponse clear the old rows; load-more stays off
                // until the response turns it back on.
                pageIndex = 0;
                requestOrders(0);
                listView.setMoreEnable(false);
            }
        });
        listView.setMoreListener(new CListView.OnMoreListener() {
            @Override
            public void onMore() {
                // With nothing loaded there is no last id to page from, so the request is skipped.
                if (settlements != null && settlements.size() != 0) {
                    refreshing = false;
                    pageIndex++;
                    int lastIndex = settlements.size() - 1;
                    requestOrders(settlements.get(lastIndex).id);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume covers a visible fragment returning and onHiddenChanged covers a hidden one
        // being shown; both load only when no rows are held.
        if (!isHidden()) {
            loadOrdersIfEmpty();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadOrdersIfEmpty();
        }
    }

    private void loadOrdersIfEmpty() {
        if (settlements == null || settlements.isEmpty()) {
            showWaitDialog(RequestInfo.S_SETTLEMENT_ORDERS.getOperationType());
            requestOrders(0);
        }
    }

    @Override
    public int onRequestError(String operation, int requestCode, String msg, String param) {
        if (refreshing) {
            listView.onRefreshComplete();
        } else {
            listView.onMoreComplete();
        }
        return super.onRequestError(operation, requestCode, msg, param);
    }

    @Override
    public void onResponse(String action, BaseRes baseRes, String param) {
        super.onResponse(action, baseRes, param);
        // Replies for other actions skip the list update but still reach the indicator handling
        // below.
        if (RequestInfo.S_SETTLEMENT_ORDERS.getOperationType().equals(action)) {
            SettlementOrders orders = (SettlementOrders) baseRes;
            if (settlements == null) {
                this.settlements = orders.records;
            } else {
                // Example: with 20 rows loaded, a refresh reply of 20 clears the list and refills
                // it to 20, while a load-more reply of 5 yields 25.
                if (pageIndex == 0 && settlements != null) {
                    settlements.clear();
                }
                for (SettlementOrders.Settlement entrust : orders.records) {
                    settlements.add(entrust);
                }
            }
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
            // A page with no records disables load-more; any non-empty page keeps it on.
            listView.setMoreEnable(orders.records.size() > 0);
            AppLog.debug("SettlementFragment", "size=" + settlements.size());
        }
        if (refreshing) {
            listView.onRefreshComplete();
        } else {
            listView.onMoreComplete();
        }
    }

    @Override
    public void onClick(View view) {
        // Switches to the tab_own_choose tab through the fragment callback, only when a callback
        // is set.
        if (getFragmentCallback() != null) {
            getFragmentCallback().onFragmentChange(R.id.tab_own_choose, null);
        }
    }
}
