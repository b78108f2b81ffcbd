/*
 * Lists futures orders waiting to be sold, using ListBaseFragment paging through requestList and
 * parseResult. While the fragment is shown and resumed, a 3-second timer requests the latest state
 * for the orders around the visible rows. onRawResponse parses those replies from raw JSON, and
 * updateOrderStates copies them into the matching list items by id before redrawing the list once.
 */
package com.renvevan.qfgj.product.future.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderState;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrderStateParse;
import com.renvevan.qfgj.mode.product.future.FutureToDoOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.future.FutureOrderStruct;
import com.renvevan.qfgj.product.future.adapter.FutureSellAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResourceUtils;
import unnamed.TickTimer;

/**
 * 待卖
 */
public class FutureSellFragment extends ListBaseFragment {

    public FutureSellFragment() {
    }

    public FutureSellFragment(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Created with the fragment, so polling can start in onResume without waiting for a view. Each
     * tick asks for states only if there are ids to send.
     */
    private TickTimer refreshTimer = new TickTimer(new TickTimer.Listener() {

        @Override
        public void onTick() {
            requestOrderStates();
        }
    }, 3000);

    /**
     * States are matched to list items by id through findInsertIndex. An entry whose second slot
     * is -1 has no matching item and is skipped. The list is redrawn once after all matches are
     * copied, and the whole step is skipped when the list is empty.
     */
    private void updateOrderStates(ArrayList<FutureToDoOrderState.OrderState> stateList) {
        if (!orderList.isEmpty()) {
            FutureToDoOrders.ToDoOrder orderItem;
            int[] positionPair;
            for (FutureToDoOrderState.OrderState item : stateList) {
                positionPair = findInsertIndex(item.id);
                if (positionPair[1] != -1) {
                    orderItem = (FutureToDoOrders.ToDoOrder) orderList.get(positionPair[1]);
                    // 均价
                    orderItem.buy_deal_price_avg = item.buy_deal_price_avg;
                    // 状态
                    orderItem.state = item.state;
                    orderItem.state_name = item.state_name;
                    // 当前价 / 涨跌幅
                    orderItem.cur_price = item.cur_price;
                    orderItem.profit = item.profit;
                    // 昨结
                    orderItem.y_close = item.y_close;
                    // 申报 / 均价
                    orderItem.sell_start_price = item.sell_start_price;
                    orderItem.sell_deal_price_avg = item.sell_deal_price_avg;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The isRunning checks keep repeated lifecycle and visibility calls from starting or stopping
     * the timer twice.
     */
    private void toggleRefreshTimer(boolean switchOn) {
        if (refreshTimer != null) {
            if (switchOn) {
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

    /**
     * The id string is built twice: once to test for emptiness and once for the params, each from
     * the current visible positions.
     */
    private void requestOrderStates() {
        if (!collectVisibleOrderIds().isEmpty()) {
            FutureToDoOrderState.Params params = new FutureToDoOrderState.Params();
            params.p_id_arr = collectVisibleOrderIds();
            FutureToDoOrderState.doRequest(params, this);
        }
    }

    /**
     * Starts one row above the first visible position, when there is one, and stops at the last
     * visible row or the end of the list. Example: visible rows 3 to 7 collect ids at 2 through 7,
     * giving "id2,...,id7".
     */
    private String collectVisibleOrderIds() {
        StringBuffer buffer = new StringBuffer("");
        if (!orderList.isEmpty()) {
            int fromIndex = listView.getFirstVisiblePosition();
            int toIndex = listView.getLastVisiblePosition();
            fromIndex = fromIndex > 0 ? (fromIndex - 1) : fromIndex;
            for (int i = fromIndex; i <= toIndex && i < orderList.size(); i++) {
                buffer.append(orderList.get(i).id);
                buffer.append(",");
            }
            // This removes the trailing comma, giving "a,b,c". It only runs when the list is
            // non-empty. If the visible range yields no ids, the buffer is empty and is left
            // as it is.
            if (buffer.length() > 0) {
                buffer.deleteCharAt(buffer.length() - 1);
            }
        }
        return buffer.toString();
    }

    @Override
    protected ArrayList<? extends FutureOrderStruct> parseResult(String operate_type, BaseRes parsed) {
        if (RequestInfo.F_TODO_ORDERS.getOperationType().equals(operate_type)) {
            FutureToDoOrders result = (FutureToDoOrders) parsed;
            if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                return result.records;
            }
        }
        return null;
    }

    @Override
    protected void updateEmptyState() {
        showEmptyMessage(ResourceUtils.getString(R.string.empty_sell_list), true);
        super.updateEmptyState();
    }

    @Override
    protected void initAdapter() {
        adapter = new FutureSellAdapter(getActivity());
    }

    /**
     * The base class supplies limit, offset and start id for each page.
     */
    @Override
    protected void requestList(int limit, int offset, int startId) {
        FutureToDoOrders.Params params = new FutureToDoOrders.Params();
        params.start_id = startId;
        params.limit = limit;
        params.offset = offset;
        FutureToDoOrders.doRequest(params, this);
    }

    @Override
    public void onRawResponse(String operate_type, String rawData, String extra) {
        if (RequestInfo.F_TODO_ORDER_STATE.getOperationType().equals(operate_type)) {
            FutureToDoOrderStateParse parseStrategy = new FutureToDoOrderStateParse();
            try {
                FutureToDoOrderState result = (FutureToDoOrderState) parseStrategy.parse(new JSONObject(rawData));
                if (result.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                    updateOrderStates(result.records);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        toggleRefreshTimer(!hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        toggleRefreshTimer(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            toggleRefreshTimer(true);
        }
    }

}
