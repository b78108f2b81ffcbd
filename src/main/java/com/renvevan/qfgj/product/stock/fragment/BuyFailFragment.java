/*
 * Lists failed orders. requestList sends a paged StockFailOrders request with this fragment as the
 * callback, and parseResult turns a successful S_FAIL_ORDER reply into StockOrderStruct rows for
 * the StockFailAdapter that initAdapter installs. A reply for any other operation, or one whose
 * error code is not SUCCESS, yields null instead of a list.
 */
package com.renvevan.qfgj.product.stock.fragment;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.product.stock.StockFailOrders;
import com.renvevan.qfgj.product.comm.fragment.ListBaseFragment;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.adapter.StockFailAdapter;

import java.util.ArrayList;

import unnamed.ResourceUtils;

/**
 * 委托失败
 */
public class BuyFailFragment extends ListBaseFragment {

    public BuyFailFragment() {
        super();
    }
    
    public BuyFailFragment(int index) {
        super(index);
    }
    
    @Override
    protected ArrayList<StockOrderStruct> parseResult(String operation,
            BaseRes baseRes) {
        // The operation check comes before the cast, so a reply of another type reaching this
        // method returns null rather than throwing.
        if (RequestInfo.S_FAIL_ORDER.getOperationType().equals(operation)) {
            StockFailOrders sfo = (StockFailOrders) baseRes;
            if (sfo.error_code == NetworkResultInfo.SUCCESS.getValue()) {
                ArrayList<StockOrderStruct> result = new ArrayList<StockOrderStruct>();
                StockOrderStruct s = null;
                // Each failed record becomes a new StockOrderStruct in reply order. Fields the
                // record does not carry, such as cur_price and sub_type, stay at their defaults.
                for (StockFailOrders.FailOrder f : sfo.records) {
                    s = new StockOrderStruct();
                    s.id = f.id;
                    s.pno = f.pno;
                    s.start_time = f.start_time;
                    s.state = f.state;
                    s.state_name = f.state_name;
                    s.code = f.code;
                    s.fund = f.fund;
                    s.amount = f.amount;
                    s.start_price = f.start_price;
                    // The reply's buy_way is stored in the shared deal_way field.
                    s.deal_way = f.buy_way;
                    s.stock_name = f.stock_name;
                    s.operation_direction = f.operation_direction;
                    result.add(s);
                }
                return result;
            }
        }
        return null;
    }

    @Override
    protected void requestList(int limit, int start_pos, int start_id) {
        StockFailOrders.Params params = new StockFailOrders.Params();
        // Paging is by the id to start from and a row limit.
        params.start_id = start_id;
        params.limit = limit;
        StockFailOrders.doRequest(params, this);
    }

    @Override
    protected void updateEmptyState() {
        // The empty-list text is set before the base class updates its empty state.
        showEmptyMessage(ResourceUtils.getString(R.string.empty_buy_list), true);
        super.updateEmptyState();
    }

    @Override
    protected void initAdapter() {
        adapter = new StockFailAdapter(getActivity());
    }
}
