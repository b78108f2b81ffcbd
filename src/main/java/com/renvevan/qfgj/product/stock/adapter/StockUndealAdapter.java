/*
 * Shows each order as one row of buy_undeal_item, with its name, amount, limit, current price,
 * trigger price and either a state label or an operation button. Row views are reused: the first
 * bind looks up the child views into a ViewHolder stored in the row's tag, and later binds read it
 * back. One click listener serves every row; it reads the row position from the button's tag,
 * which getItemView sets only for state 1 rows, and opens InstructModifyActivity with that order.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.activity.InstructModifyActivity;

import unnamed.ResourceUtils;

/**
 * 委托未成交
 */
public class StockUndealAdapter extends ArrayListAdapter<OrderStructBase> {

    /**
     * Holds the looked-up child views of one row, so a recycled row is rebound without another
     * round of findViewById calls.
     */
    static class ViewHolder {
        public ImageView limitType;
        public TextView name;
        public TextView fund;
        public TextView newPrice;
        public TextView triggerPrice;
        public TextView state;
        public TextView operationBtn;
        public TextView orderLimit;
        public TextView orderAmount;
        public TextView orderDivider;

        private ViewHolder() {}
    }

    private Drawable mMoreDays;
    public StockUndealAdapter(Context context) {
        super(context);
        // Loaded once per adapter rather than per row. Bounds are set to the intrinsic size
        // because a Drawable has zero bounds until set, and setCompoundDrawables draws it at its
        // bounds.
        mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(), mMoreDays.getIntrinsicHeight());
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.buy_undeal_item, parent, false);
            holder = new ViewHolder();
            holder.limitType = (ImageView) convertView.findViewById(R.id.limit_type);
            holder.name = (TextView) convertView.findViewById(R.id.buy_name);
            holder.fund = (TextView) convertView.findViewById(R.id.buy_fund);
            holder.newPrice = (TextView) convertView.findViewById(R.id.buy_new_price);
            holder.triggerPrice = (TextView) convertView.findViewById(R.id.buy_trigger_price);
            holder.state = (TextView) convertView.findViewById(R.id.state);
            holder.operationBtn = (TextView) convertView.findViewById(R.id.operation_btn);
            holder.orderLimit = (TextView) convertView.findViewById(R.id.order_limit);
            holder.orderAmount = (TextView) convertView.findViewById(R.id.order_amount);
            holder.orderDivider = (TextView) convertView.findViewById(R.id.order_divider);

            // These three views are made visible only when the row is inflated; no later bind
            // hides them, so recycled rows keep them shown.
            holder.orderLimit.setVisibility(View.VISIBLE);
            holder.orderAmount.setVisibility(View.VISIBLE);
            holder.orderDivider.setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast requires every item in the list to be a StockOrderStruct; any other
        // OrderStructBase would throw ClassCastException here.
        StockOrderStruct order = (StockOrderStruct) getItem(position);
        // INVISIBLE rather than GONE keeps the icon's space, so rows with and without it lay out
        // the same.
        holder.limitType.setVisibility(order.sub_type != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.name.setText(order.stock_name);

        holder.orderLimit.setText(ResourceUtils.formatMoney(order.fund));
        // The unit string is appended to the raw amount, so an amount of 100 shows as "100"
        // followed by that unit.
        holder.orderAmount.setText(order.amount + ResourceUtils.getString(R.string.trade_detail_stock_unit));

        holder.newPrice.setText(ResourceUtils.formatPrice(order.cur_price));
        holder.triggerPrice.setText("触发价" + ResourceUtils.formatPrice(order.start_price));
        holder.state.setText(order.state_name);

        // Every branch sets both views' visibility and the listener because rows are recycled: a
        // view last bound to a state 1 row would otherwise keep its button and listener. Only
        // state 1 gets a live button; the position is stored in the tag for the shared listener.
        if (order.state == 1) {
            holder.operationBtn.setVisibility(View.VISIBLE);
            holder.state.setVisibility(View.GONE);
            holder.operationBtn.setOnClickListener(mOPBtnListener);
            holder.operationBtn.setTag(position);
        } else if (order.state == 2) {
            holder.operationBtn.setVisibility(View.INVISIBLE);
            holder.state.setVisibility(View.VISIBLE);
            holder.operationBtn.setOnClickListener(null);
        } else {
            holder.operationBtn.setVisibility(View.INVISIBLE);
            holder.state.setVisibility(View.VISIBLE);
            holder.operationBtn.setOnClickListener(null);
        }
        return convertView;
    }

    /**
     * Shared by all rows. It is only attached in the state 1 branch, so the tag it reads is always
     * the Integer position set there.
     */
    private View.OnClickListener mOPBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer stored by setTag(position); looking up the order by position
            // means it reads whatever item is at that index when the click happens.
            int pos = (Integer) v.getTag();
            Intent intent = new Intent(mContext, InstructModifyActivity.class);
            intent.putExtra("operation_direction", true);
            StockOrderStruct order = (StockOrderStruct) getItem(pos);
            intent.putExtra("order_struct", order);
            mContext.startActivity(intent);
        }
    };
}
