/*
 * Shows a paged list of settlement orders, requesting 20 records at a time. Pull-to-refresh asks
 * for the first page and replaces the list, while load-more appends the next page. Each request's
 * result arrives in onResponse, which merges the records into the shared settlements list,
 * switches between the list and an empty view, and passes the list to the adapter. The refreshing
 * flag, set before each request, decides which completion call the list view gets on success or
 * error. The first load runs when the fragment becomes visible with no records.
 */
package com.renvevan.qfgj.product.sfundb.fragment;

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
import com.renvevan.qfgj.mode.product.sfundb.SettlementOrders;
import com.renvevan.qfgj.product.sfundb.adapter.SettlementAdapter;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.ResourceUtils;

/**
 * 清盘计划
 */
public class SettlementFragment extends FragmentBase implements View.OnClickListener {
    private CListView listView;
    private SettlementAdapter adapter;
    private View emptyView;
    private TextView emptyNote;
    /**
     * Zero marks the next response as a first page that replaces the list; load-more increments
     * it, so any nonzero value means append.
     */
    private int pageIndex = 0;
    /**
     * Starts true so the response to the first load ends a refresh rather than a load-more.
     */
    protected boolean refreshing = true;
    private ArrayList<SettlementOrders.Settlement> settlements;

    public SettlementFragment() {
        super();
    }

    public SettlementFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * Sends the request asynchronously with this fragment as the receiver, so the result comes
     * back through onResponse or onRequestError.
     */
    private void loadOrders(long start_id) {
        SettlementOrders.Params params = new SettlementOrders.Params();
        params.limit = 20l;
        params.start_id = start_id;
        SettlementOrders.doRequest(params, this);
    }

    /**
     * Called from onResume and onHiddenChanged; the guard keeps repeated visibility changes from
     * reloading records already shown.
     */
    private void loadIfEmpty() {
        if (settlements == null || settlements.isEmpty()) {
            showWaitDialog(RequestInfo.STF_SETTLEMENT_ORDERS.getOperationType());
            loadOrders(0l);
        }
    }

    private void setListeners() {
        listView.setonRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                pageIndex = 0;
                loadOrders(0l);
                // Load-more stays off until onResponse turns it back on for a non-empty page.
                listView.setMoreEnable(false);
            }
        });
        listView.setMoreListener(new CListView.OnMoreListener() {
            @Override
            public void onMore() {
                // With nothing loaded there is no last id to continue from.
                if (settlements == null || settlements.size() == 0) return;
                refreshing = false;
                pageIndex++;
                // continue from the id of the last loaded record
                loadOrders(settlements.get(settlements.size() - 1).id);
            }
        });
    }


    @Override
    public int onRequestError(String operationType, int code, String msg, String extra) {
        // Ends whichever loading indicator the pending request started.
        if (refreshing) listView.onRefreshComplete(); else listView.onMoreComplete();
        return super.onRequestError(operationType, code, msg, extra);
    }

    @Override
    public void onResponse(String operationType, BaseRes br, String extra) {
        super.onResponse(operationType, br, extra);
        if (RequestInfo.STF_SETTLEMENT_ORDERS.getOperationType().equals(operationType)) {
            SettlementOrders res = (SettlementOrders) br;
            // The first response keeps the records list itself, and later pages are added into it.
            // On page 0 the list is cleared first, so a refresh after two pages of 20 leaves only
            // the new 20.
            if (settlements == null) {
                settlements = res.records;
            } else {
                if (pageIndex == 0 && settlements != null) settlements.clear();
                for (SettlementOrders.Settlement item : res.records) settlements.add(item);
            }
            if (settlements.isEmpty()) {
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            if (adapter == null) {
                adapter = new SettlementAdapter(this.getActivity());
                listView.setAdapter(adapter);
                adapter.setList(settlements);
            } else {
                adapter.setList(settlements);
                adapter.notifyDataSetChanged();
            }
            // Only an empty page disables load-more: a page of 7 keeps it on, and a page of 0
            // turns it off.
            listView.setMoreEnable(res.records.size() > 0);
            AppLog.debug("SettlementFragment", "size=" + settlements.size());
        }

        // Runs for every operation type, not only settlement orders.
        if (refreshing) {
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
        if (getFragmentCallback() != null) {
            // The empty-state button asks the host to switch to the buy tab.
            getFragmentCallback().onFragmentChange(R.id.tab_buy, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_sell, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadIfEmpty();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) loadIfEmpty();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (CListView) view.findViewById(R.id.sell_todo_list);
        // A recreated view gets a new adapter fed with the records kept in the field, so the list
        // is shown again without a reload.
        adapter = new SettlementAdapter(this.getActivity());
        listView.setAdapter(adapter);
        if (settlements != null) adapter.setList(settlements);
        emptyView = view.findViewById(R.id.list_empty);
        emptyNote = (TextView) view.findViewById(R.id.empty_note);
        // The 【】 placeholder in the empty-state text is replaced with the product name.
        emptyNote.setText(ResourceUtils.getString(R.string.settlement_empty).replace("【】", App.getProductName()));
        view.findViewById(R.id.goto_buy).setOnClickListener(this);
        setListeners();
    }
}
