/*
 * Lists failed stock orders and shows a single placeholder row when there are none. getCount
 * reports 1 for an empty list. getItemView then checks the real count from the superclass and
 * passes null to assignItemView, which shows the empty note instead of order details. Non-empty
 * lists bind each StockOrderStruct's time, name, money amount and state name.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.stock.StockOrderStruct;

import java.util.HashMap;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class StockFailAdapter extends ArrayListAdapter<OrderStructBase> {

    static class StockFailViewHolder {
        public View itemContainer;
        public View emptyNote;
        public TextView timeView;
        public TextView nameView;
        public TextView amountView;
        public TextView stateView;
    }

    private Drawable mMoreDays = ResourceUtils
            .getDrawable(R.drawable.more_day_ind);

    private static final HashMap<Integer, String> STATE_TEXT = new HashMap<Integer, String>();
    static {
        STATE_TEXT.put(521, "委托超时");
        STATE_TEXT.put(0, "通讯故障");
        STATE_TEXT.put(2, "委托超时");
        STATE_TEXT.put(4, "冻结失败");
        STATE_TEXT.put(5, "开户失败");
        STATE_TEXT.put(6, "支付失败");
        STATE_TEXT.put(7, "触发失败");
    }

    public StockFailAdapter(Context context) {
        super(context);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(),
                mMoreDays.getIntrinsicHeight());
    }

    /**
     * A null order means the list is empty; it switches the row to the empty note and hides the
     * details container.
     */
    private void assignItemView(StockFailViewHolder holder,
            StockOrderStruct order) {
        // Nothing is done without a holder.
        if (holder != null) {
            if (order == null) {
                holder.emptyNote.setVisibility(View.VISIBLE);
                holder.itemContainer.setVisibility(View.GONE);
            } else {
                // Both visibilities are set again for real orders, so a row that once showed the
                // empty note is restored when reused.
                holder.emptyNote.setVisibility(View.GONE);
                holder.itemContainer.setVisibility(View.VISIBLE);
                holder.timeView.setText(DateFormats.formatHourMinute(order.start_time));
                holder.nameView.setText(order.stock_name);
                holder.amountView.setText(ResourceUtils.formatMoney(order.fund));
                holder.stateView.setText(order.state_name);
            }
        }
    }

    /**
     * Reports at least one row so the list can show the empty placeholder, for example 0 orders
     * gives 1 row and 3 orders give 3 rows.
     */
    @Override
    public int getCount() {
        int count = super.getCount();
        return 0 == count ? 1 : super.getCount();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        StockFailViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against parent without attaching keeps the row's layout parameters.
            convertView = inflater.inflate(R.layout.buy_fail_item, parent,
                    false);
            holder = new StockFailViewHolder();
            holder.itemContainer = convertView.findViewById(R.id.item_container); // item 内容容器
            holder.emptyNote = convertView.findViewById(R.id.empty_note); // 空文字
            holder.timeView = (TextView) convertView.findViewById(R.id.buy_time);
            holder.nameView = (TextView) convertView.findViewById(R.id.buy_name);
            holder.amountView = (TextView) convertView.findViewById(R.id.buy_amount);
            holder.stateView = (TextView) convertView.findViewById(R.id.buy_state);
            convertView.setTag(holder);
        } else {
            holder = (StockFailViewHolder) convertView.getTag();
        }

        // The superclass count is checked because this class's getCount never returns 0, so
        // position 0 has no real item when the list is empty.
        if (super.getCount() == 0) { // 列表是空的
            assignItemView(holder, null);
        } else {
            // The cast requires every item to be a StockOrderStruct.
            assignItemView(holder, (StockOrderStruct) getItem(position));
        }
        return convertView;
    }
}
