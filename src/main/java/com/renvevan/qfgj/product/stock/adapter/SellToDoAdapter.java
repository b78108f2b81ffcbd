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
import com.renvevan.qfgj.mode.product.stock.SellToDoOrders;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.activity.SellMainOtherActivity;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;

import java.util.List;

import unnamed.ResourceUtils;

public class SellToDoAdapter extends ArrayListAdapter<OrderStructBase> {

    /**
     * Caches the row's child views so a recycled row is not searched again with findViewById.
     */
    static class SellToDoViewHolder {
        public ImageView limitTypeView;
        public TextView sellButton;
        public TextView stateView;
        public TextView stockNameView;
        public TextView amountView;
        public TextView fundView;
        public TextView stopLossView;
        public TextView profitView;
        public TextView buyPriceView;
        public TextView currentPriceView;
        public View triggerPriceContainer;
        public TextView triggerPriceView;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            SellToDoOrders.ToDoOrder order = (SellToDoOrders.ToDoOrder) getItem((Integer) v
                    .getTag(R.id.key_2));

            if (v.getId() == R.id.sell_operation_btn) {
                intent.setClass(mContext, SellMainOtherActivity.class);
                StockOrderStruct struct = new StockOrderStruct();
                struct.id = order.id;
                struct.pno = order.pno;
                struct.start_time = order.start_time;
                struct.state = order.state;
                struct.state_name = order.state_name;
                struct.code = order.code;
                struct.fund = order.fund;
                struct.amount = order.amount;
                struct.start_price = order.start_price;
                struct.sell_start_price = order.sell_start_price;
                // The struct's deal_way is filled from the order's buy_way.
                struct.deal_way = order.buy_way;
                struct.stock_name = order.stock_name;
                struct.buy_deal_price_avg = order.buy_deal_price_avg;
                struct.profit = order.profit;
                struct.sub_type = order.sub_type;
                struct.defered_times = order.defered_times;
                struct.defered_today = order.defered_today;
                struct.invester_name = order.invester_name;
                struct.invester_id = order.invester_id;
                struct.long_stock_code = order.long_stock_code;
                intent.putExtra("order_struct", struct);
            } else if (v.getId() == R.id.sell_todo_item) {
                intent.setClass(mContext, TradeDetailActivity.class);
                // The id is widened to long before it is put into the intent as "p_id".
                intent.putExtra("p_id", (long) order.id);
            }

            mContext.startActivity(intent);
        }

    };

    private Drawable mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);

    public SellToDoAdapter(Context context) {
        super(context);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(),
                mMoreDays.getIntrinsicHeight());
    }

    public SellToDoAdapter(Context context, List<OrderStructBase> list) {
        super(context, list);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(),
                mMoreDays.getIntrinsicHeight());
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SellToDoViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.sell_todo_list_item, null);
            holder = new SellToDoViewHolder();
            holder.stockNameView = (TextView) convertView.findViewById(R.id.order_limit); // 名称
            holder.limitTypeView = (ImageView) convertView
                    .findViewById(R.id.order_position_limit_type);
            holder.sellButton = (TextView) convertView
                    .findViewById(R.id.sell_operation_btn);
            holder.stateView = (TextView) convertView.findViewById(R.id.order_state);
            holder.amountView = (TextView) convertView
                    .findViewById(R.id.order_amount_guaranteed);
            holder.fundView = (TextView) convertView
                    .findViewById(R.id.order_target_name);
            holder.stopLossView = (TextView) convertView
                    .findViewById(R.id.order_target_amount);
            holder.profitView = (TextView) convertView
                    .findViewById(R.id.order_target_profit);
            holder.buyPriceView = (TextView) convertView.findViewById(R.id.price_start);
            holder.currentPriceView = (TextView) convertView.findViewById(R.id.price_end);

            holder.triggerPriceContainer = convertView
                    .findViewById(R.id.trigger_price_container);
            holder.triggerPriceView = (TextView) convertView.findViewById(R.id.trigger_price);

            // The holder is stored under key_1 because key_2 on the same view holds the row
            // position.
            convertView.setTag(R.id.key_1, holder);
        } else {
            holder = (SellToDoViewHolder) convertView.getTag(R.id.key_1);
        }
        SellToDoOrders.ToDoOrder order = (SellToDoOrders.ToDoOrder) getItem(position);

        // Profit is formatted with grouping and two decimals, for example 1234.5 becomes
        // "1,234.50", and then passed through withSign; its color is taken from that signed
        // string.
        String incomeStr = ResourceUtils.withSign(ResourceUtils.formatNumber(
                "###,##0.00", order.profit));
        int incomeBgColor = ResourceUtils.getSignColor(incomeStr);
        
        holder.stockNameView.setText(order.stock_name);
        // Views are recycled, so the limit-type icon is set to INVISIBLE or VISIBLE on every bind;
        // sub_type 0 hides it.
        holder.limitTypeView
                .setVisibility(order.sub_type == 0 ? View.INVISIBLE
                        : View.VISIBLE);
        holder.amountView.setText(ResourceUtils.formatNumber("0", order.amount) + "股");
        holder.fundView.setText(ResourceUtils.formatMoney(order.fund));
        holder.stopLossView.setText("止损" + ResourceUtils.formatNumber("0", order.bid_bond));
        // State -1 replaces profit, buy price and current price with "--".
        holder.profitView.setText(order.state == -1 ?"--":incomeStr);
        holder.profitView.setTextColor(incomeBgColor);
        holder.buyPriceView.setText(order.state == -1 ?"--":ResourceUtils.formatPrice(order.buy_deal_price_avg));

        // States above 7, except 18, show the average sell deal price; every other state shows the
        // live price. For example, state 9 shows sell_deal_price_avg, while states 3 and 18 show
        // cur_price.
        float sellPrice = (order.state > 7 && order.state != 18) ? order.sell_deal_price_avg
                : order.cur_price;
        String price = ResourceUtils.formatPrice(sellPrice);
        holder.currentPriceView.setText(order.state == -1 ? "--" : price);

        // The color follows the sign of cur_price minus y_close, such as 10.5 - 10.0 giving "0.5";
        // state -1 uses "0".
        String cPriceStr = order.state == -1 ? "0" : (order.cur_price - order.y_close) + "";
        int cPriceBgColor = ResourceUtils.getSignColor(cPriceStr);
        holder.currentPriceView.setTextColor(cPriceBgColor);

        // The trigger-price block appears only in state 18, showing sell_start_price, and is
        // removed from layout otherwise.
        if (order.state == 18) {
            holder.triggerPriceContainer.setVisibility(View.VISIBLE);
            holder.triggerPriceView.setText(ResourceUtils.formatPrice(order.sell_start_price));
        } else {
            holder.triggerPriceContainer.setVisibility(View.GONE);
        }

        // The sell button is offered only in states 3 and 18; any other state shows state_name in
        // its place.
        boolean canOperate = order.state == 3
                || order.state == 18;

        if (!canOperate) {
            holder.sellButton.setVisibility(View.INVISIBLE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(order.state_name);
        } else {
            holder.stateView.setVisibility(View.GONE);
            holder.sellButton.setVisibility(View.VISIBLE);
            holder.sellButton.setOnClickListener(mClickListener);
            // The position is refreshed on every bind so a recycled button opens the order now
            // shown, not the one it showed before.
            holder.sellButton.setTag(R.id.key_2, position);
        }

        convertView.setTag(R.id.key_2, position);
        // Rows in states 2, 3 and 18 open trade details when tapped. Other rows get a null
        // listener so a recycled view does not keep an earlier listener.
        if (order.state == 3
                || order.state == 2
                || order.state == 18) {
            convertView.setOnClickListener(mClickListener);
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }
}
