package com.renvevan.qfgj.product.auag.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.auag.AuagToDoOrders;
import com.renvevan.qfgj.product.auag.AuagOrderStruct;
import com.renvevan.qfgj.product.auag.activity.AuagSellMainActivity;
import com.renvevan.qfgj.product.auag.activity.TradeDetailActivity;
import com.renvevan.qfgj.product.comm.OrderStructBase;

import java.util.List;

import unnamed.ResourceUtils;

/**
 * 未完成或者待卖订单的adapter
 * 
 */
public class AuagSellAdapter extends ArrayListAdapter<OrderStructBase> {

    private Drawable mBullish = ResourceUtils.getDrawable(R.drawable.ind_bullish);
    private Drawable mBearish;

    /**
     * Both constructors size the two direction icons the same way, since setCompoundDrawables
     * needs bounds set.
     */
    public AuagSellAdapter(Context ctx) {
        super(ctx);
        mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
        mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
        mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
    }

    public AuagSellAdapter(Context ctx, List<OrderStructBase> list) {
        super(ctx, list);
        mBullish.setBounds(0, 0, mBullish.getIntrinsicWidth(), mBullish.getIntrinsicHeight());
        mBearish = ResourceUtils.getDrawable(R.drawable.ind_bearish);
        mBearish.setBounds(0, 0, mBearish.getIntrinsicWidth(), mBearish.getIntrinsicHeight());
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SellItemHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the root layout parameters in the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.future_todo_list_item, null);

            holder = new SellItemHolder();
            holder.positionLimitText = (TextView) convertView.findViewById(R.id.order_position_limit);
            holder.operationButton = (TextView) convertView.findViewById(R.id.sell_operation_btn);
            holder.orderStateText = (TextView) convertView.findViewById(R.id.order_state);
            holder.amountGuaranteedText = (TextView) convertView.findViewById(R.id.order_amount_guaranteed);
            holder.targetNameText = (TextView) convertView.findViewById(R.id.order_target_name);
            holder.targetAmountText = (TextView) convertView.findViewById(R.id.order_target_amount);
            holder.targetProfitText = (TextView) convertView.findViewById(R.id.order_target_profit);
            holder.priceStartText = (TextView) convertView.findViewById(R.id.price_start);
            holder.priceEndText = (TextView) convertView.findViewById(R.id.price_end);
            holder.triggerPriceContainer = convertView.findViewById(R.id.trigger_price_container);
            holder.triggerPriceText = (TextView) convertView.findViewById(R.id.trigger_price);
            // The holder is stored under key_1 so that key_2 stays free for the position tag.
            convertView.setTag(R.id.key_1, holder);
        } else {
            holder = (SellItemHolder) convertView.getTag(R.id.key_1);
        }

        AuagToDoOrders.ToDoOrder item = (AuagToDoOrders.ToDoOrder) getItem(position);
        // Profit is formatted and then signed, and the colour comes from the signed string; state
        // -1 shows -- but keeps that colour.
        String rate = ResourceUtils.formatNumber("###,##0.00", item.profit);
        String colorRate = ResourceUtils.withSign(rate);

        rate = colorRate;
        int rateColor = ResourceUtils.getSignColor(colorRate);

        holder.positionLimitText.setText(item.stock_name);
        holder.amountGuaranteedText.setText("止损" + ResourceUtils.formatNumber("0", item.bid_bond));

        holder.targetNameText.setText(item.code);
        holder.targetAmountText.setText(item.amount + "手");
        holder.targetAmountText.setCompoundDrawables(null, null, item.operation_direction == 1 ? mBullish : mBearish, null);
        holder.targetProfitText.setText(item.state == -1 ? "--" : rate);
        holder.targetProfitText.setTextColor(rateColor);

        // State -1 shows -- for the start and end prices and passes "0" as the change to the
        // colour lookup.
        holder.priceStartText.setText(item.state == -1 ? "--" : ResourceUtils.formatPrice(item.buy_deal_price_avg));
        // The end-price colour follows the price change, cur_price minus y_close, not the order's
        // profit.
        String last = item.state == -1 ? "0" : ("" + (item.cur_price - item.y_close));
        // States above 7, except 18, show the average sell price, and all others show the current
        // price. For example, state 9 shows sell_deal_price_avg, while 3 and 18 show cur_price.
        float price = ((item.state > 7 && item.state != 18) ? item.sell_deal_price_avg : item.cur_price);
        holder.priceEndText.setText(item.state == -1 ? "--" : ResourceUtils.formatPrice(price));
        holder.priceEndText.setTextColor(ResourceUtils.getSignColor(last));

        // state为18时显示触发价
        if (item.state == 18) {
            holder.triggerPriceContainer.setVisibility(View.VISIBLE);
            holder.triggerPriceText.setText(ResourceUtils.formatPrice(item.sell_start_price));
        } else {
            holder.triggerPriceContainer.setVisibility(View.GONE);
        }

        // Only states 3 and 18 get the sell button. Otherwise the button is made invisible but
        // keeps its space, and the state name is shown.
        if (item.state == 3 || item.state == 18) {
            holder.orderStateText.setVisibility(View.GONE);
            holder.operationButton.setVisibility(View.VISIBLE);
            holder.operationButton.setOnClickListener(mClickListener);
            holder.operationButton.setTag(R.id.key_2, position);
        } else {
            holder.operationButton.setVisibility(View.INVISIBLE);
            holder.orderStateText.setVisibility(View.VISIBLE);
            holder.orderStateText.setText(item.state_name);
        }

        // Set on every bind because a recycled row keeps the position tag of its previous item.
        convertView.setTag(R.id.key_2, position);

        // Rows in states 2, 3 and 18 open the detail screen; other rows get a null listener, so a
        // recycled row loses any earlier one.
        if (item.state == 2 || item.state == 3 || item.state == 18) {
            convertView.setOnClickListener(mClickListener);
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent it = new Intent();
            // The position comes from key_2, set in getItemView on both the button and the row.
            AuagToDoOrders.ToDoOrder item = (AuagToDoOrders.ToDoOrder) getItem((Integer) v.getTag(R.id.key_2));
            if (v.getId() == R.id.sell_operation_btn) {
                it.setClass(mContext, AuagSellMainActivity.class);

                AuagOrderStruct struct = new AuagOrderStruct();
                struct.id = item.id;
                struct.pno = item.pno;
                struct.start_time = item.start_time;
                struct.state = item.state;
                struct.state_name = item.state_name;
                struct.code = item.code;
                struct.fund = item.fund;
                struct.amount = item.amount;
                struct.start_price = item.start_price;
                struct.sell_start_price = item.sell_start_price;
                struct.deal_way = item.buy_way;
                // buy_way is carried over as deal_way.
                struct.stock_name = item.stock_name;
                struct.buy_deal_price_avg = item.buy_deal_price_avg;
                struct.profit = item.profit;
                struct.sub_type = item.sub_type;
                struct.invester_name = item.invester_name;
                struct.invester_id = item.invester_id;
                struct.operation_direction = item.operation_direction;
                it.putExtra("order_struct", struct);
            } else if (v.getId() == R.id.sell_todo_item) {
                it.setClass(mContext, TradeDetailActivity.class);
                // Cast to long because TradeDetailActivity reads this extra with getLongExtra,
                // which returns its default for an int extra.
                it.putExtra("p_id", (long) item.id);
            }

            mContext.startActivity(it);
        }
    };

    /**
     * Cached child views of one row, stored under key_1 on the row view.
     */
    static class SellItemHolder {
        public TextView operationButton;
        public TextView orderStateText;
        public TextView positionLimitText;
        public TextView amountGuaranteedText;
        public TextView targetNameText;
        public TextView targetAmountText;
        public TextView targetProfitText;
        public TextView priceStartText;
        public TextView priceEndText;
        public View triggerPriceContainer;
        public TextView triggerPriceText;

        private SellItemHolder() {}
    }
}
