/*
 * Lists failed subscription orders, one row each with time, name, amount with a bullish or bearish
 * icon, and state name. An empty list still yields one row, which shows the empty note instead of
 * the item fields. Each row keeps a holder in its view tag, so the child lookups run only when a
 * row is first inflated.
 */
package com.renvevan.qfgj.product.auag.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.comm.OrderStructBase;

import java.util.HashMap;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

/**
 * 申购失败列表的adapter
 * 
 */
public class AuagFailAdapter extends ArrayListAdapter<OrderStructBase> {

    /**
     * Fixed labels by state code; codes 521 and 2 map to the same text.
     */
    private final static HashMap<Integer, String> STATE_TEXT = new HashMap<Integer, String>();
    static {
        STATE_TEXT.put(521, "委托超时");
        STATE_TEXT.put(0, "通讯故障");
        STATE_TEXT.put(2, "委托超时");
        STATE_TEXT.put(4, "冻结失败");
        STATE_TEXT.put(5, "开户失败");
        STATE_TEXT.put(6, "支付失败");
        STATE_TEXT.put(7, "触发失败");
    }

    /**
     * Loaded in the field initializer, which runs before the constructor body sets its bounds.
     */
    private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
    private Drawable mBearish;

    public AuagFailAdapter(Context ctx) {
        super(ctx);
        // Bounds are set to the intrinsic size because setCompoundDrawables draws with the
        // drawable's own bounds.
        mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
        mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
        mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
    }

    @Override
    public int getCount() {
        // Reports one row when the data is empty: 0 items gives 1, and 3 items gives 3.
        return super.getCount() == 0 ? 1 : super.getCount();
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        FailItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated against the parent without attaching it, so the row's layout parameters
            // come from the parent type.
            convertView = inflater.inflate(R.layout.buy_fail_item, parent, false);
            holder = new FailItemHolder();
            holder.itemContainer = convertView.findViewById(R.id.item_container);
            holder.emptyNote = convertView.findViewById(R.id.empty_note);
            holder.buyTimeText = (TextView) convertView.findViewById(R.id.buy_time);
            holder.buyNameText = (TextView) convertView.findViewById(R.id.buy_name);
            holder.buyAmountText = (TextView) convertView.findViewById(R.id.buy_amount);
            holder.buyStateText = (TextView) convertView.findViewById(R.id.buy_state);
            convertView.setTag(holder);
        } else {
            holder = (FailItemHolder) convertView.getTag();
        }

        // Checks the real item count, since getCount never returns 0; the single row of an empty
        // list is given a null item.
        if (super.getCount() == 0) {
            assignItemView(holder, null);
        } else {
            assignItemView(holder, (AuagOrderStruct) getItem(position));
        }

        return convertView;
    }

    private void assignItemView(FailItemHolder holder, AuagOrderStruct item) {
        if (holder == null)
            return;

        // Both visibilities are set on every bind because a recycled row may come from the other
        // case.
        if (item == null) {
            holder.emptyNote.setVisibility(View.VISIBLE);
            holder.itemContainer.setVisibility(View.GONE);
        } else {
            holder.emptyNote.setVisibility(View.GONE);
            holder.itemContainer.setVisibility(View.VISIBLE);

            holder.buyTimeText.setText(DateFormats.formatTime(item.start_time));
            holder.buyNameText.setText(item.stock_name);
            holder.buyAmountText.setText(item.amount + "手");
            // Direction 1 picks the bullish icon and any other value the bearish one; the icon
            // goes to the right of the amount.
            holder.buyAmountText.setCompoundDrawables(null, null, item.operation_direction == 1 ? mBullish : mBearish, null);
            holder.buyStateText.setText(item.state_name);
        }
    }

    /**
     * Cached child views of one row; created only in getItemView.
     */
    static class FailItemHolder {
        public View itemContainer;
        public View emptyNote;
        public TextView buyTimeText;
        public TextView buyNameText;
        public TextView buyAmountText;
        public TextView buyStateText;

        private FailItemHolder() {}
    }
}
