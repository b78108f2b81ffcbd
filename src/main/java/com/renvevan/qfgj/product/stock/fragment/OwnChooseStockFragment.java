/*
 * Shows a stock list in one of three modes chosen by state: the user's own picks read from an
 * OwnChooseStockStore, and a hot list and a history list fetched from the server. In own mode a
 * 3-second TickTimer calls requestQuotes while the fragment is shown and resumed. The GET_HQ
 * answer feeds per-stock quotes into OwnChooseStockAdapter and fills the two index rows at the top
 * through findQuote and bindQuote. Hot and history modes share OwnChooseStockOtherAdapter, and
 * their raw JSON answers refill hotStocks or historyStocks in place before that adapter is
 * refreshed. The mode is picked in onViewCreated or by switchTab, and a clicked stock is handed to
 * the buy tab.
 */
package com.renvevan.qfgj.product.stock.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.FragmentBase;
import com.renvevan.qfgj.customview.CListView;
import com.renvevan.qfgj.mode.product.comm.GetHQInfo;
import com.renvevan.qfgj.mode.product.stock.HistoryStock;
import com.renvevan.qfgj.mode.product.stock.HistoryStockParse;
import com.renvevan.qfgj.mode.product.stock.HotStock;
import com.renvevan.qfgj.mode.product.stock.HotStockParse;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.product.stock.StockInfo;
import com.renvevan.qfgj.product.stock.activity.ChooseStockActivity;
import com.renvevan.qfgj.product.stock.adapter.OwnChooseStockAdapter;
import com.renvevan.qfgj.product.stock.adapter.OwnChooseStockOtherAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.OwnChooseStockStore;
import unnamed.DateFormats;
import unnamed.ResourceUtils;
import unnamed.TickTimer;

/**
 * Listens for clicks on its own views and for stock clicks from both adapters, and receives quote,
 * hot and history answers through the overridden onResponse, onRawResponse and onRequestError.
 */
public class OwnChooseStockFragment extends FragmentBase implements View.OnClickListener, OwnChooseStockAdapter.OnStockClickListener,
        OwnChooseStockOtherAdapter.OnStockClickListener {
    private byte state;// 0：自选列表，1：热门列表，2：历史列表
    private RelativeLayout searchLayout;
    public static View emptyView, emptyView2;
    private TextView emptyText2;
    private CListView listView;
    private OwnChooseStockAdapter adapter;
    private OwnChooseStockOtherAdapter otherAdapter;
    /**
     * Holds the stored own picks; loadTab reads each entry as a "name,code" string, and
     * getStockCodes supplies the codes for quote requests and for setOwnChooseStock on the other
     * adapter.
     */
    private OwnChooseStockStore userStocks;
    /**
     * Backing lists for the hot, history and own modes; they are final and are cleared and
     * refilled rather than replaced.
     */
    private final ArrayList<StockInfo> hotStocks = new ArrayList<StockInfo>();
    private final ArrayList<StockInfo> historyStocks = new ArrayList<StockInfo>();
    private final ArrayList<StockInfo> ownStocks = new ArrayList<StockInfo>();
    /**
     * Header holding the two index rows; only showOwnTab makes it visible.
     */
    private View szzsTitleContainer;
    private TextView szzsCurPrice;
    private TextView szzsAmount;
    private TextView szzsAmountRatio;
    private TextView szczCurPrice;
    private TextView szczAmount;
    private TextView szczAmountRatio;
    private View titleLayout;
    private View emptyNoteLayout;

    /**
     * Ticks every 3000 ms once started; it is created by initTimer and started or stopped only
     * through toggleTimer.
     */
    private TickTimer refreshTimer;

    public OwnChooseStockFragment() {
        // The default constructor uses R.id.tab_own_choose as the tab id.
        this(R.id.tab_own_choose);
        initTimer();
    }

    public OwnChooseStockFragment(int tabId) {
        super(tabId);
        initTimer();
    }

    /**
     * Returns the first quote whose stockcode equals the stock's code or whose stockname equals
     * its name, or null when nothing matches or quotes is empty; equals is called on the stock's
     * fields, so they must not be null.
     */
    private GetHQInfo.HQInfo findQuote(ArrayList<GetHQInfo.HQInfo> quotes, StockInfo stock) {
        GetHQInfo.HQInfo result = null;
        for (GetHQInfo.HQInfo item : quotes) {
            if (stock.stock_code.equals(item.stockcode) || stock.stock_name.equals(item.stockname)) {
                result = item;
                break;
            }
        }
        return result;
    }

    /**
     * A null quote or a New price of 0 or less shows "--" in the neutral color; onHiddenChanged
     * uses this to clear the index rows. Otherwise change is New minus YClose and percent is
     * change / YClose * 100: New 10.5 and YClose 10.0 give 0.5 and 5.0, shown signed (percent with
     * "%") in the color getSignColor returns for the change as text.
     */
    private void bindQuote(GetHQInfo.HQInfo quote, TextView curPrice, TextView amount, TextView amountRatio) {
        if (quote == null || quote.New <= 0) {
            curPrice.setText("--");
            curPrice.setTextColor(ResourceUtils.getColor(R.color.text_color_424242));
            amount.setText("--");
            amount.setTextColor(ResourceUtils.getColor(R.color.text_color_424242));
            amountRatio.setText("--");
            amountRatio.setTextColor(ResourceUtils.getColor(R.color.text_color_424242));
            return;
        }
        final float direction = quote.New - quote.YClose;
        final float ratio = direction / quote.YClose * 100;
        final int color = ResourceUtils.getSignColor(Float.toString(direction));
        curPrice.setText(ResourceUtils.formatPrice(quote.New));
        curPrice.setTextColor(color);
        amount.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(direction)));
        amount.setTextColor(color);
        amountRatio.setText(ResourceUtils.withSign(ResourceUtils.formatPrice(ratio)) + "%");
        amountRatio.setTextColor(color);

    }

    /**
     * Fills both index rows from one quote batch; an index missing from the batch falls back to
     * "--".
     */
    private void bindIndexQuotes(ArrayList<GetHQInfo.HQInfo> quotes) {
        bindQuote(findQuote(quotes, OwnChooseStockStore.SH_INDEX), szzsCurPrice, szzsAmount, szzsAmountRatio);
        bindQuote(findQuote(quotes, OwnChooseStockStore.SZ_INDEX), szczCurPrice, szczAmount, szczAmountRatio);
    }

    /* 按当前状态加载列表，界面刷新 */
    private void loadTab(byte state) {

        // Only own mode shows the loading wait; it stays up until onResponse or onPause hides it.
        if (state == 0) {
            ((SuperActivity) getActivity()).showLoadingWait();
        } else {
            ((SuperActivity) getActivity()).hideLoadingWait();
        }
        // Own mode rebuilds the list and a new adapter from the store on every call, so the
        // store's current entries are shown whenever the fragment resumes or is shown again.
        if (state == 0) {
            ownStocks.clear();
            adapter = new OwnChooseStockAdapter(getActivity());
            adapter.setListener(OwnChooseStockFragment.this);
            List<String> stocks = userStocks.getStockEntries();
            // Entries are read from last to first, so rows appear in reverse store order; each
            // entry must split at the comma into name, then code.
            for (int i = stocks.size() - 1; i >= 0; i--) {
                StockInfo stockInfo = new StockInfo();
                String[] info = stocks.get(i).split("\\,");
                stockInfo.stock_name = info[0];
                stockInfo.stock_code = info[1];
                ownStocks.add(stockInfo);
            }
            adapter.setList(ownStocks);
            listView.setAdapter(adapter);
            if (adapter.getCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            emptyView2.setVisibility(View.GONE);
            // Polls quotes for these picks; the hot and history branches stop the timer instead.
            toggleTimer(true);
        } else if (state == 1) {// 热门
            ((SuperActivity) getActivity()).hideLoadingWait();
            // Hot mode gets a new adapter over hotStocks, whose rows arrive later through
            // onRawResponse and showHotStocks; the current own-pick codes are passed in through
            // setOwnChooseStock.
            otherAdapter = new OwnChooseStockOtherAdapter(getActivity());
            otherAdapter.setListener(OwnChooseStockFragment.this);
            otherAdapter.setList(hotStocks);
            otherAdapter.setOwnChooseStock(userStocks.getStockCodes());
            listView.setAdapter(otherAdapter);
            toggleTimer(false);
        } else if (state == 2) {// 历史
            ((SuperActivity) getActivity()).hideLoadingWait();
            // History mode mirrors hot mode over historyStocks, filled later by showHistoryStocks.
            otherAdapter = new OwnChooseStockOtherAdapter(getActivity());
            otherAdapter.setListener(OwnChooseStockFragment.this);
            otherAdapter.setList(historyStocks);
            otherAdapter.setOwnChooseStock(userStocks.getStockCodes());
            listView.setAdapter(otherAdapter);
            toggleTimer(false);
        }

    }

    /**
     * Starts or stops refreshTimer only when its running state differs, so repeated calls from
     * onResume, onHiddenChanged and loadTab have no further effect.
     */
    private void toggleTimer(boolean control) {
        if (refreshTimer != null) {
            if (control) {
                if (!refreshTimer.isRunning()) {
                    refreshTimer.start();
                }
            } else if (refreshTimer.isRunning()) {
                refreshTimer.stop();
            }
        }
    }

    public void initTimer() {
        refreshTimer = new TickTimer(new TickTimer.Listener() {
            @Override
            public void onTick() {
                // Each tick sends one quote request for the indexes and all own picks.
                requestQuotes();
            }
        }, 3000);// 3s行情更新一次
    }

    /**
     * Replaces the contents of historyStocks and notifies otherAdapter. An empty result shows
     * emptyView2 with the no-history text, and the own-pick empty view is hidden either way.
     */
    private void showHistoryStocks(List<StockInfo> stockInfo) {
        historyStocks.clear();
        historyStocks.addAll(stockInfo);
        otherAdapter.notifyDataSetChanged();
        if (otherAdapter.getCount() <= 0) {
            emptyView2.setVisibility(View.VISIBLE);
            emptyText2.setText("暂无历史股");
        } else {
            emptyView2.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Same as showHistoryStocks, but for hotStocks and the no-hot-stocks text.
     */
    private void showHotStocks(List<StockInfo> stockInfo) {
        hotStocks.clear();
        hotStocks.addAll(stockInfo);
        otherAdapter.notifyDataSetChanged();
        if (otherAdapter.getCount() <= 0) {
            emptyView2.setVisibility(View.VISIBLE);
            emptyText2.setText("暂无热门股");
        } else {
            emptyView2.setVisibility(View.GONE);
        }
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Requests the hot list with fixed arguments; the answer comes back unparsed in onRawResponse.
     */
    private void requestHotStocks() {
        String param0 = "stock";
        String param1 = "1";
        String param2 = "5";
        HotStock.doRequest(param0, param1, param2, this);
    }

    /**
     * Requests the history list with fixed arguments; the answer is handled in onRawResponse.
     */
    private void requestHistoryStocks() {
        String param0 = "stock";
        String param1 = "30";
        HistoryStock.doRequest(param0, param1, this);
    }

    @Override
    public void onResponse(String operationType, BaseRes response, String error) {
        ((SuperActivity) getActivity()).hideLoadingWait();
        super.onResponse(operationType, response, error);
        // Any parsed answer hides the loading wait, but only a successful GET_HQ is used. adapter
        // exists only after own mode has loaded, hence the null check; the same records also feed
        // the index rows.
        if (RequestInfo.GET_HQ.getOperationType().equals(operationType)) {
            GetHQInfo qhinfo = (GetHQInfo) response;
            if (qhinfo.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                if (adapter != null) {
                    adapter.setInfo(qhinfo.records);
                    adapter.notifyDataSetChanged();
                }
                bindIndexQuotes(qhinfo.records);
            }
        }
    }

    @Override
    public void onRawResponse(String operationType, String result, String error) {
        // Hot and history answers are parsed here from the raw JSON. A JSONException or a failing
        // error_code leaves the current list as it was.
        if (RequestInfo.S_HOT_STOCK.getOperationType().equals(operationType)) {
            HotStockParse hotParse = new HotStockParse();
            try {
                HotStock hotStock = (HotStock) hotParse.parse(new JSONObject(result));
                if (hotStock.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    showHotStocks((List) hotStock.hot_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (RequestInfo.S_HISTORY_STOCK.getOperationType().equals(operationType)) {
            HistoryStockParse hisParse = new HistoryStockParse();
            try {
                HistoryStock hisStock = (HistoryStock) hisParse.parse(new JSONObject(result));
                if (hisStock.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    showHistoryStocks(hisStock.history_list);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Ends the pull-to-refresh state for every raw answer, matched or not.
        listView.onRefreshComplete();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens ChooseStockActivity through the host activity, so the result for request code
            // 1 goes to the activity's onActivityResult, not to this fragment; the empty-note case
            // does the same.
            case R.id.search_layout:
                Intent intent = new Intent(getActivity(), ChooseStockActivity.class);
                intent.putExtra("from_stock_activity", true);
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.anim_up, R.anim.anim_no);
                break;
            case R.id.szzs_container:
                // The index rows open the buy tab for the fixed index stocks, just like a list
                // row.
                onStockClick(OwnChooseStockStore.SH_INDEX);
                break;
            case R.id.szcz_container:
                onStockClick(OwnChooseStockStore.SZ_INDEX);
                break;
            case R.id.empty_note_layout:
                Intent intent1 = new Intent(getActivity(), ChooseStockActivity.class);
                intent1.putExtra("from_stock_activity", true);
                getActivity().startActivityForResult(intent1, 1);
                getActivity().overridePendingTransition(R.anim.anim_up, R.anim.anim_no);
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_own_choose_stock, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Timer follows visibility; the list is reloaded (and own picks poll again) only when shown.
        toggleTimer(!hidden);
        if (!hidden) {
            loadTab(state);
            // The index rows show "--" until the next quote answer fills them.
            bindQuote(null, szzsCurPrice, szzsAmount, szzsAmountRatio);
            bindQuote(null, szczCurPrice, szczAmount, szczAmountRatio);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling and drops the loading wait while the page is not in front.
        toggleTimer(false);
        ((SuperActivity) getActivity()).hideLoadingWait();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment keeps the timer stopped. Otherwise polling restarts and the current
        // mode is reloaded; for hot or history, loadTab stops the timer again.
        if (!isHidden()) {
            toggleTimer(true);
            loadTab(state);
        }

    }

    @Override
    public void onStockClick(StockInfo stockInfo) {
        // Saves the chosen stock in App.userPrefs before the fragment callback switches to the buy
        // tab, passing the stock and a fromOwnChoose value of 1 in the bundle.
        App.userPrefs.setStockInfo(stockInfo);
        App.userPrefs.commit();
        Bundle b = new Bundle();
        b.putSerializable("stock_info", stockInfo);
        b.putInt("fromOwnChoose", 1);
        getFragmentCallback().onFragmentChange(R.id.tab_buy, b);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        szzsTitleContainer = view.findViewById(R.id.szzs_szcz_title_container);
        view.findViewById(R.id.szzs_container).setOnClickListener(this);
        view.findViewById(R.id.szcz_container).setOnClickListener(this);
        szzsCurPrice = (TextView) view.findViewById(R.id.szzs_cur_price);
        szzsAmount = (TextView) view.findViewById(R.id.szzs_amount);
        szzsAmountRatio = (TextView) view.findViewById(R.id.szzs_amount_ratio);
        szczCurPrice = (TextView) view.findViewById(R.id.szcz_cur_price);
        szczAmount = (TextView) view.findViewById(R.id.szcz_amount);
        szczAmountRatio = (TextView) view.findViewById(R.id.szcz_amount_ratio);

        // The store is created here, so loadTab, requestQuotes and switchTab depend on
        // onViewCreated having run.
        userStocks = new OwnChooseStockStore(getActivity());
        listView = (CListView) view.findViewById(R.id.own_choose_stock_list);
        listView.setAddRefreshCurrentTime(true);
        listView.setMoreEnable(false);
        listView.setRefreshEnable(true);

        // A first other-adapter exists before any mode loads; loadTab replaces it for hot and
        // history.
        otherAdapter = new OwnChooseStockOtherAdapter(getActivity());
        otherAdapter.setListener(this);
        setupRefresh();

        titleLayout = (LinearLayout) view.findViewById(R.id.list_title);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
        searchLayout.setOnClickListener(this);

        emptyView = view.findViewById(R.id.list_empty);
        emptyNoteLayout = (LinearLayout) view.findViewById(R.id.empty_note_layout);
        emptyNoteLayout.setOnClickListener(this);
        emptyView2 = view.findViewById(R.id.list_empty_2);
        emptyText2 = (TextView) view.findViewById(R.id.list_empty_2_text);

        // Opens in own mode when any picks are stored, otherwise in hot mode.
        if (userStocks.getStockEntries().size() > 0) {
            showOwnTab();
        } else {
            showHotTab();
        }

    }

    /**
     * Builds one code string: two fixed index codes, then each own code, each ending in ";". With
     * own codes A and B the request is "sh.999999;399001;A;B;".
     */
    private void requestQuotes() {
        List<String> ownCodes = userStocks.getStockCodes();
        String param0 = "";
        param0 += "sh.999999;";
        param0 += "399001;";
        for (int i = 0; i < ownCodes.size(); i++) {
            param0 += ownCodes.get(i) + ";";
        }
        GetHQInfo.doRequest(param0, this);
    }

    /**
     * Each show*Tab method sets the header and title visibility, hides both empty views, sets
     * state and reloads; the hot and history versions also send a new server request.
     */
    private void showOwnTab() {
        szzsTitleContainer.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);
        state = 0;
        loadTab(state);
    }

    private void showHotTab() {
        szzsTitleContainer.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);
        state = 1;
        loadTab(state);
        requestHotStocks();
    }

    private void showHistoryTab() {
        szzsTitleContainer.setVisibility(View.GONE);
        titleLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyView2.setVisibility(View.GONE);
        state = 2;
        loadTab(state);
        requestHistoryStocks();
    }

    private void setupRefresh() {
        // Pull-to-refresh completes at once. Own mode only shows the current time in a toast,
        // since quotes are already polled by the timer. Hot and history re-request their lists,
        // and their raw answers call onRefreshComplete again.
        listView.setonRefreshListener(new CListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listView.setMoreEnable(false);
                listView.onRefreshComplete();
                if (state == 0) {
                    Toast.makeText(getActivity(), "行情更新时间：" + DateFormats.formatTime(System.currentTimeMillis()), Toast.LENGTH_SHORT).show();
                } else if (state == 1) {
                    requestHotStocks();
                } else if (state == 2) {
                    requestHistoryStocks();
                }

            }
        });
    }

    public void switchTab(int type) {
        // Type 1 shows own picks, 2 shows hot and 3 shows history; any other value does nothing.
        switch (type) {
            case 1:
                showOwnTab();
                break;
            case 2:
                showHotTab();
                break;
            case 3:
                // History needs a logged-in user. After login the store is recreated and history
                // is shown; cancelling keeps the current mode.
                if (App.isLogin()) {
                    showHistoryTab();
                } else {
                    BaseActivity activity = (BaseActivity) getActivity();
                    activity.showLoginActivity(new BaseActivity.LoginCallback() {
                        @Override
                        public void onLoginSuccess() {
                            userStocks = new OwnChooseStockStore(getActivity());
                            showHistoryTab();
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });

                }

                break;
        }
    }

    @Override
    public int onRequestError(String operationType, int needLoginFlag, String leftStr, String rightStr) {
        // Failed requests also end the pull-to-refresh state before the base handling runs, and
        // its result is returned.
        listView.onRefreshComplete();
        return super.onRequestError(operationType, needLoginFlag, leftStr, rightStr);
    }

}
