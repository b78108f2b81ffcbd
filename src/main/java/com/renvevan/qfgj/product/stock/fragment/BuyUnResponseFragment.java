/*
 * Lists orders that await a response and keeps their current prices fresh while the fragment is
 * shown. The TickTimer fires every 3000 ms and calls requestQuotes, which collects the codes of
 * the rows on screen into one semicolon-separated string and sends a GetHQInfo request. onResponse
 * passes every reply to the base class, then takes quote replies to applyQuotes, which writes each
 * quoted price into the matching orders' cur_price and refreshes the adapter. The timer runs only
 * between resume and pause while the fragment is not hidden.
 */
package com.renvevan.qfgj.product.stock.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.stock.BuyUnResponseOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.adapter.StockUnResponseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ResourceUtils;
import unnamed.TickTimer;

/**
 * 委托待响应
 */
public class BuyUnResponseFragment extends ListBaseFragment {
    /**
     * Created by setupListeners in both constructors, so it exists before any lifecycle callback
     * calls setRefreshing.
     */
    private TickTimer refreshTimer;

    public BuyUnResponseFragment() {
        super();
        setupListeners();
    }

    public BuyUnResponseFragment(int index) {
        super(index);
        setupListeners();
    }

    @Override
    protected ArrayList<StockOrderStruct> parseResult(String operation,
            BaseRes baseRes) {
        if (RequestInfo.S_BUY_UNRESPONSE.getOperationType().equals(operation)) {
            BuyUnResponseOrders bo = (BuyUnResponseOrders) baseRes;
            if ((bo.records != null)
                    && (bo.error_code == NetworkResultInfo.SUCCESS.getValue())) {
                ArrayList<StockOrderStruct> result = new ArrayList<StockOrderStruct>();
                StockOrderStruct s = null;
                for (BuyUnResponseOrders.UnResponseOrder u : bo.records) {
                    s = new StockOrderStruct();
                    s.id = u.id;
                    s.pno = u.pno;
                    s.cur_price = u.cur_price;
                    s.start_time = u.start_time;
                    s.state = u.state;
                    s.code = u.code;
                    s.fund = u.fund;
                    s.amount = u.amount;
                    s.start_price = u.start_price;
                    s.deal_way = u.buy_way;
                    s.stock_name = u.stock_name;
                    s.sub_type = u.sub_type;
                    s.invester_id = u.invester_id;
                    s.state_name = u.state_name;
                    result.add(s);
                }
                return result;
            }
        }
        return null;
    }

    @Override
    protected void requestList(int limit, int start_pos, int start_id) {
        BuyUnResponseOrders.Params params = new BuyUnResponseOrders.Params();
        params.start_id = start_id;
        params.limit = limit;
        BuyUnResponseOrders.doRequest(params, this);
    }

    @Override
    public void onResponse(String operation, BaseRes baseRes, String reqTag) {
        // The base class is called first so that list replies still reach parseResult; only quote
        // replies are handled below.
        super.onResponse(operation, baseRes, reqTag);
        if (RequestInfo.GET_HQ.getOperationType().equals(operation)) {
            GetHQInfo hq = (GetHQInfo) baseRes;
            if (hq.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                applyQuotes(hq.records);
            }
        }
    }
    
    private void applyQuotes(ArrayList<GetHQInfo.HQInfo> hqRecords) {
        // Only the first price for a code is kept, so if the reply lists a code twice the later
        // entry is ignored.
        HashMap<String, Float> priceMap = new HashMap<String, Float>();
        for (GetHQInfo.HQInfo hi : hqRecords) {
            if (!priceMap.containsKey(hi.stockcode)) {
                priceMap.put(hi.stockcode, hi.New);
            }
        }
        // The window runs from one row before the first visible position to the last visible one,
        // capped at the list size. With positions 3 to 7 visible, rows 2 to 7 are updated; rows
        // off screen keep their old price.
        if (!orderList.isEmpty()) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            if (start > 0) {
                start--;
            }
            String code;
            StockOrderStruct s;
            while (start <= end && start < orderList.size()) {
                s = (StockOrderStruct) orderList.get(start);            
                code = s.code;
                if (priceMap.containsKey(code)) {
                    s.cur_price = priceMap.get(code);
                }
                start++;
            }
            // Called only when the list is non-empty, even if no code matched.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateEmptyState() {
        // The empty-list text is set before the base class updates its empty state.
        showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_unresponse),
                true);
        super.updateEmptyState();
    }

    @Override
    protected void initAdapter() {
        adapter = new StockUnResponseAdapter(getActivity());
    }
    
    /**
     * Public and called from both constructors; it only builds the timer and does not start it.
     */
    public void setupListeners() {
        refreshTimer = new TickTimer(new TickTimer.Listener() {

            @Override
            public void onTick() {
                requestQuotes();
            }
        }, 3000);
    }

    private String buildStockCodes() {
        StringBuffer buff = new StringBuffer("");
        // Uses the same row window as applyQuotes, so quotes are asked for exactly the rows that
        // will receive them.
        if (!orderList.isEmpty()) {
            int start = listView.getFirstVisiblePosition();
            int end = listView.getLastVisiblePosition();

            if (start > 0) {
                start--;
            }
            String code;
            StockOrderStruct s;
            while (start <= end && start < orderList.size()) {
                s = (StockOrderStruct) orderList.get(start);            
                code = s.code;
                // Duplicates are skipped by searching the text built so far. Rows with codes
                // 600000, 000001, 600000 give "600000;000001;", and the last separator is then
                // removed.
                if (buff.indexOf(code) == -1) {
                    buff.append(code).append(";");
                }
                start++;
            }
            // drop the trailing separator
            if (buff.length() > 0) {
                buff.deleteCharAt(buff.length() - 1);
            }
        }
        return buff.toString();
    }

    private void requestQuotes() {
        // An empty string means there are no rows, so no request is sent. The string is rebuilt
        // for the request itself.
        if (!buildStockCodes().isEmpty()) {
            GetHQInfo.doRequest(buildStockCodes(), this);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still receives onResume, so the timer starts only when it is actually
        // shown.
        if (!isHidden()) {
            setRefreshing(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the timer and showing starts it again, keeping quote traffic to the visible
        // tab.
        setRefreshing(!hidden);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        setRefreshing(false);
    }

    private void setRefreshing(boolean refresh) {
        // The isRunning checks keep a running timer from being started twice and an idle one from
        // being stopped.
        if (null != refreshTimer) {
            if (refresh) {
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
}
