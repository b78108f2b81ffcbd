/*
 * Lists orders that await a deal, refreshes the current price of the rows on screen every 3000 ms
 * while shown, and may show the app guide once. Each timer tick calls requestQuotes, which sends a
 * GetHQInfo request for the visible rows' codes; onResponse passes every reply to the base class
 * and then feeds quote replies to applyQuotes, which updates cur_price and refreshes the
 * StockUndealAdapter. onResume, onHiddenChanged and onPause start and stop the timer through
 * setRefreshing. onCreate checks the preferences and the fragment arguments to decide on the
 * guide.
 */
package com.renvevan.qfgj.product.stock.fragment;

import android.os.Bundle;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.stock.BuyUndealOrders;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.adapter.StockUndealAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * 委托待成交
 */

public class BuyUndealFragment extends ListBaseFragment {
    private TickTimer refreshTimer;

    public BuyUndealFragment() {
        super();
        // Both constructors build the same timer here, so it exists before any lifecycle call; it
        // is started only by setRefreshing.
        refreshTimer = new TickTimer(new TickTimer.Listener() {

            @Override
            public void onTick() {
                requestQuotes();
            }
        }, 3000);
    }
    
    public BuyUndealFragment(int index) {
        super(index);
        refreshTimer = new TickTimer(new TickTimer.Listener() {

            @Override
            public void onTick() {
                requestQuotes();
            }
        }, 3000);
    }

    @Override
    protected ArrayList<StockOrderStruct> parseResult(String operation,
            BaseRes baseRes) {
        if (RequestInfo.S_BUY_UNREPORT.getOperationType().equals(operation)) {
            BuyUndealOrders bo = (BuyUndealOrders) baseRes;
            // A reply with no records or with an error code other than SUCCESS returns null, as
            // does a reply for any other operation.
            if ((bo.records != null)
                    && (bo.error_code == NetworkResultInfo.SUCCESS.getValue())) {
                ArrayList<StockOrderStruct> result = new ArrayList<StockOrderStruct>();
                StockOrderStruct s = null;
                // Each record becomes a new StockOrderStruct in reply order; this fragment also
                // copies invester_name, which the adapter does not show.
                for (BuyUndealOrders.UndealOrder u : bo.records) {
                    s = new StockOrderStruct();
                    s.id = u.id;
                    s.pno = u.pno;
                    s.cur_price = u.cur_price;
                    s.start_time = u.start_time;
                    s.state = u.state;
                    s.state_name = u.state_name;
                    s.code = u.code;
                    s.fund = u.fund;
                    s.amount = u.amount;
                    s.start_price = u.start_price;
                    // The reply's buy_way is stored in the shared deal_way field.
                    s.deal_way = u.buy_way;
                    s.stock_name = u.stock_name;
                    s.sub_type = u.sub_type;
                    s.invester_id = u.invester_id;
                    s.invester_name = u.invester_name;
                    result.add(s);
                }
                return result;
            }
        }
        return null;
    }

    @Override
    protected void requestList(int limit, int start_pos, int start_id) {
        BuyUndealOrders.Params params = new BuyUndealOrders.Params();
        // Paging is by the id to start from and a row limit.
        params.start_id = start_id;
        params.limit = limit;
        BuyUndealOrders.doRequest(params, this);
    }
    
    @Override
    public void onResponse(String operation, BaseRes baseRes, String reqTag) {
        // The base class is called first so list replies still reach parseResult; quote replies
        // are then applied here.
        super.onResponse(operation, baseRes, reqTag);
        if (RequestInfo.GET_HQ.getOperationType().equals(operation)) {
            GetHQInfo hq = (GetHQInfo) baseRes;
            if (hq.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                applyQuotes(hq.records);
            }
        }
    }
    
    /**
     * For a code listed twice in the reply, only the first price is kept.
     */
    private void applyQuotes(ArrayList<GetHQInfo.HQInfo> hqRecords) {
        HashMap<String, Float> priceMap = new HashMap<String, Float>();
        for (GetHQInfo.HQInfo hi : hqRecords) {
            if (!priceMap.containsKey(hi.stockcode)) {
                priceMap.put(hi.stockcode, hi.New);
            }
        }
        // Updates rows from one before the first visible position through the last visible one,
        // capped at the list size. With positions 0 to 4 visible, start stays 0 and rows 0 to 4
        // are updated.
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
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateEmptyState() {
        // The empty-list text is set before the base class updates its empty state.
        showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_undeal), true);
        super.updateEmptyState();
    }

    @Override
    protected void initAdapter() {
        adapter = new StockUndealAdapter(getActivity());
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guide check runs here rather than in the constructor, because it needs the host
        // activity and the arguments.
        setupListeners();
    }
    
    // Shows the app guide once when opened from feedback
    private void setupListeners() {
        UserPrefs userPrefs = UserPrefs.getInstance(getActivity());
        boolean isShowGuide = userPrefs.isAppGuide();
        Bundle args = getArguments();
        // Requires arguments to have been set on the fragment: getArguments() returns null
        // otherwise, and this line would then throw.
        boolean isFromFeedback = args.getBoolean("from_feedback", false);
        if (!isShowGuide && isFromFeedback) {
            // The host activity must be a SuperActivity, or this cast fails.
            SuperActivity superActivity = (SuperActivity) getActivity();
            superActivity.showAppGuide();
            // Setting the flag after showing makes isAppGuide() return true next time, so the
            // guide is shown only once.
            userPrefs.setAppGuide(true);
        }
    }

    /**
     * Builds the codes from the same row window that applyQuotes updates. Rows with codes 600000,
     * 000001, 600000 give "600000;000001" once the trailing separator is dropped.
     */
    private String buildStockCodes() {
        StringBuffer buff = new StringBuffer("");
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
                // Duplicates are found by searching the text built so far rather than with a set.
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
        // Nothing is sent when the list is empty. The string is built a second time for the
        // request.
        if (!buildStockCodes().isEmpty()) {
            GetHQInfo.doRequest(buildStockCodes(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment still receives onResume, so the timer starts only if the fragment is
        // actually shown.
        if (!isHidden()) {
            setRefreshing(true);
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the quote timer and showing restarts it.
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
