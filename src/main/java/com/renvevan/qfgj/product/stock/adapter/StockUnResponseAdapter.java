/*
 * Lists stock orders with the fields shown for each row: limit-type icon, stock name, money
 * amount, share count, live price, trigger price and state name. Each row's child views are cached
 * in a holder stored as the view's tag. The limit, amount and divider views are made visible once
 * when the row is inflated. The trigger price is hidden for immediate orders.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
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

import unnamed.ResourceUtils;

public class StockUnResponseAdapter extends ArrayListAdapter<OrderStructBase> {

    /**
     * Caches the row's child views so a recycled view needs no lookups.
     */
    static class StockUnResponseViewHolder {
        public ImageView limitTypeView;
        public TextView newPriceView; ///< TargeNewPrice
        public TextView triggerPriceView; ///< TargeTriggerPrice
        public TextView fundView; ///< TargeFund
        public TextView nameView; ///< TargeName
        public TextView stateView; ///< State
        public TextView limitView;
        public TextView amountView;
        public TextView dividerView;
    }

    private Drawable mMoreDays = ResourceUtils
            .getDrawable(R.drawable.more_day_ind);

    public StockUnResponseAdapter(Context context) {
        super(context);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(),
                mMoreDays.getIntrinsicHeight());
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        StockUnResponseViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.buy_unresponse_item, parent,
                    false);
            holder = new StockUnResponseViewHolder();

            holder.limitTypeView = (ImageView) convertView.findViewById(R.id.limit_type);
            holder.nameView = (TextView) convertView.findViewById(R.id.buy_name);
            holder.fundView = (TextView) convertView.findViewById(R.id.buy_fund);
            holder.newPriceView = (TextView) convertView.findViewById(R.id.buy_new_price);
            holder.triggerPriceView = (TextView) convertView.findViewById(R.id.buy_trigger_price);
            holder.stateView = (TextView) convertView.findViewById(R.id.state);

            holder.limitView = (TextView) convertView.findViewById(R.id.order_limit);
            holder.amountView = (TextView) convertView.findViewById(R.id.order_amount);
            holder.dividerView = (TextView) convertView.findViewById(R.id.order_divider);
            // These three views are made visible only at inflation and never hidden later, so they
            // stay visible when rows are recycled.
            holder.limitView.setVisibility(View.VISIBLE);
            holder.amountView.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.VISIBLE);
            
            convertView.setTag(holder);
        } else {
            holder = (StockUnResponseViewHolder) convertView.getTag();
        }

        // The cast requires every item to be a StockOrderStruct.
        StockOrderStruct order = (StockOrderStruct) getItem(position);
        // sub_type 0 hides the limit-type icon but keeps its space.
        holder.limitTypeView.setVisibility(order.sub_type == 0 ? View.INVISIBLE
                : View.VISIBLE);
        holder.nameView.setText(order.stock_name);
       
        // The view named limitView shows the order's fund formatted as money, and amountView shows
        // the share count with its unit string.
        holder.limitView.setText(ResourceUtils.formatMoney(order.fund));
        holder.amountView.setText(order.amount + ResourceUtils.getString(R.string.trade_detail_stock_unit));
        
        holder.newPriceView.setText(ResourceUtils.formatPrice(order.cur_price));
        // The trigger price is shown from start_price with a fixed label in front.
        holder.triggerPriceView.setText("触发价"+ResourceUtils.formatPrice(order.start_price));
        // deal_way 0 removes the trigger price from layout; any other value shows it. Visibility
        // is set on each bind because rows are recycled.
        holder.triggerPriceView.setVisibility(0==order.deal_way?View.GONE:View.VISIBLE);
        holder.stateView.setText(order.state_name);

        return convertView;
    }
}
