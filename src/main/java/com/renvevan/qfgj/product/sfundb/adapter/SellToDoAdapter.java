package com.renvevan.qfgj.product.sfundb.adapter;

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
import com.renvevan.qfgj.mode.product.sfundb.SellToDoOrders.ToDoOrder;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.sfundb.SfundbOrderStruct;
import com.renvevan.qfgj.product.sfundb.activity.SellMainOtherActivity;
import com.renvevan.qfgj.product.sfundb.activity.TradeDetailActivity;

import java.util.List;

import unnamed.ResourceUtils;

/**
 * 我的卖出
 * 
 */
public class SellToDoAdapter extends ArrayListAdapter<OrderStructBase> {

    final private Drawable mMoreDays;
    /**
     * 我的卖出的ViewHolder
     */
    static class SellToDoViewHolder {

        /** 单子的限制 */
        public ImageView limitTypeIcon;

        public TextView operationBtn;

        public TextView orderLimit;

        public TextView orderState; // 订单状态

        public TextView amountGuaranteed;

        public TextView targetName;

        public TextView targetAmount;

        /** 盈亏 */
        public TextView targetProfit;

        /** 买入均价 */
        public TextView priceStart;

        /** 现价或者卖出均价 */
        public TextView priceEnd;

        /**
         * Shown only for state 18, and filled with sell_start_price.
         */
        public View triggerPriceContainer;

        public TextView triggerPrice;
    }

    public SellToDoAdapter(Context context) {
        super(context);
        mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(), mMoreDays.getIntrinsicHeight());
    }

    public SellToDoAdapter(Context context, List<OrderStructBase> list) {
        super(context, list);
        mMoreDays = ResourceUtils.getDrawable(R.drawable.more_day_ind);
        mMoreDays.setBounds(0, 0, mMoreDays.getIntrinsicWidth(), mMoreDays.getIntrinsicHeight());
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        SellToDoViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = li.inflate(R.layout.sell_todo_list_item, null);
            holder = new SellToDoViewHolder();

            holder.orderLimit = (TextView) convertView.findViewById(R.id.order_limit);
            holder.limitTypeIcon = (ImageView) convertView.findViewById(R.id.order_position_limit_type);
            holder.operationBtn = (TextView) convertView.findViewById(R.id.sell_operation_btn);
            holder.orderState = (TextView) convertView.findViewById(R.id.order_state);

            holder.amountGuaranteed = (TextView) convertView.findViewById(R.id.order_amount_guaranteed);
            holder.targetName = (TextView) convertView.findViewById(R.id.order_target_name);
            holder.targetAmount = (TextView) convertView.findViewById(R.id.order_target_amount);

            holder.targetProfit = (TextView) convertView.findViewById(R.id.order_target_profit);
            holder.priceStart = (TextView) convertView.findViewById(R.id.price_start);
            holder.priceEnd = (TextView) convertView.findViewById(R.id.price_end);

            holder.triggerPriceContainer = convertView.findViewById(R.id.trigger_price_container);
            holder.triggerPrice = (TextView) convertView.findViewById(R.id.trigger_price);

            // The holder is kept under key_1 because key_2 on the same view carries the row
            // position.
            convertView.setTag(R.id.key_1, holder);
        } else {
            holder = (SellToDoViewHolder) convertView.getTag(R.id.key_1);
        }

        OrderStructBase item = (OrderStructBase) getItem(position);

        // Profit is formatted to two decimals and passed through withSign, and the color is
        // derived from that signed text.
        String profit = ResourceUtils.formatNumber("###,##0.00", (double) ((ToDoOrder) item).profit);
        profit = ResourceUtils.withSign(profit);
        int color = ResourceUtils.getSignColor(profit);

        holder.orderLimit.setText(((ToDoOrder) item).stock_name.trim());

        // 是否有限定条件
        holder.limitTypeIcon.setVisibility(((ToDoOrder) item).sub_type != 0 ? View.VISIBLE : View.INVISIBLE);
        // Amounts use the "0" pattern, with no decimals.
        holder.amountGuaranteed.setText(ResourceUtils
                .formatNumber("0", ((ToDoOrder) item).amount) + "份");

        holder.targetName.setText(ResourceUtils.formatPrice(((ToDoOrder) item).fund));
        holder.targetAmount.setText("止损" + ResourceUtils.formatNumber("0", ((ToDoOrder) item).bid_bond));

        // State -1 shows "--" for profit and both prices, but the profit color is still set from
        // the real profit.
        holder.targetProfit.setText(((ToDoOrder) item).state == -1 ? "--" : profit);
        holder.targetProfit.setTextColor(color);

        holder.priceStart.setText(((ToDoOrder) item).state == -1 ? "--" : ResourceUtils
                .formatPrice(((ToDoOrder) item).buy_deal_price_avg));

        // States above 7, except 18, show the sell average. All other states show the current
        // price. For example, state 9 shows the sell average, while states 3 and 18 show
        // cur_price.
        float temPrice = ((ToDoOrder) item).state > 7 && ((ToDoOrder) item).state != 18 //已经成交的单子不用cur_price
                ? ((ToDoOrder) item).sell_deal_price_avg : ((ToDoOrder) item).cur_price;
        holder.priceEnd.setText((((ToDoOrder) item).state == -1) ? "--" : ResourceUtils
                .formatPrice(temPrice));
        // The end-price color always comes from cur_price minus y_close, even when the sell
        // average is displayed. State -1 uses "0".
        int priceEndColor = ResourceUtils.getSignColor(((ToDoOrder) item).state == -1 ? "0" : String.valueOf(
                (double) (((ToDoOrder) item).cur_price - ((ToDoOrder) item).y_close)));
        holder.priceEnd.setTextColor(priceEndColor);

        if (((ToDoOrder) item).state == 18) {
            holder.triggerPriceContainer.setVisibility(View.VISIBLE);
            holder.triggerPrice.setText(ResourceUtils.formatPrice(((ToDoOrder) item).sell_start_price));
        } else {
            holder.triggerPriceContainer.setVisibility(View.GONE);
        }

        // 状态3或18时显示操作按钮，否则显示状态名
        if (((ToDoOrder) item).state == 3 || ((ToDoOrder) item).state == 18) {
            holder.orderState.setVisibility(View.GONE);

            holder.operationBtn.setVisibility(View.VISIBLE);
            holder.operationBtn.setOnClickListener(mClickListener);
            // The button carries its own copy of the position, because the listener reads the tag
            // from whichever view was clicked.
            holder.operationBtn.setTag(R.id.key_2, position);
        } else {
            holder.operationBtn.setVisibility(View.INVISIBLE);
            holder.orderState.setVisibility(View.VISIBLE);
            holder.orderState.setText(((ToDoOrder) item).state_name);
        }

        // 记录位置
        convertView.setTag(R.id.key_2, position);
        // Only states 2, 3 and 18 make the row clickable. Setting null clears a listener left on a
        // recycled row.
        if (((ToDoOrder) item).state == 2 || ((ToDoOrder) item).state == 3 ||
                ((ToDoOrder) item).state == 18) {
            convertView.setOnClickListener(mClickListener);
        } else {
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    /**
     * 点击
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();

            // The position is read back from the key_2 tag and looked up in the current list, so
            // the order matches what was bound to that view.
            int itemIndex = (Integer) v.getTag(R.id.key_2);

            final ToDoOrder toSell = (ToDoOrder) getItem(itemIndex);
            if (v.getId() == R.id.sell_operation_btn) {

                // 跳到操作选项
                intent.setClass(mContext, SellMainOtherActivity.class);
                // The fields needed by the operation screen are copied into a SfundbOrderStruct,
                // with buy_way stored as deal_way.
                SfundbOrderStruct item = new SfundbOrderStruct();
                item.id = toSell.id;
                item.pno = toSell.pno;// 交易单号
                item.start_time = toSell.start_time;
                item.state = toSell.state;
                item.state_name = toSell.state_name;// 订单状态
                item.code = toSell.code;// 股票代码
                item.fund = toSell.fund;// 方向金额
                item.amount = toSell.amount;// 股票手数
                item.start_price = toSell.start_price;// 开始价
                item.sell_start_price = toSell.sell_start_price;
                item.deal_way = toSell.buy_way;// 成交方式
                item.stock_name = toSell.stock_name;// 股票简称
                item.buy_deal_price_avg = toSell.buy_deal_price_avg;// 买入均价
                item.profit = toSell.profit;// 本单现价盈亏
                item.sub_type = toSell.sub_type;// 订单子类型
                item.defered_times = toSell.defered_times;// 总递延天数
                item.defered_today = toSell.defered_today;// 今日递延天数
                item.invester_name = toSell.invester_name;
                item.invester_id = toSell.invester_id;
                item.long_stock_code = toSell.long_stock_code;// 沪深股票代码

                intent.putExtra("order_struct", item);

            } else if (v.getId() == R.id.sell_todo_item) {

                intent.setClass(mContext, TradeDetailActivity.class);
                // The id is sent as a long, matching the getLongExtra("p_id") read in
                // TradeDetailActivity.
                intent.putExtra("p_id", (long) toSell.id);
            }
            mContext.startActivity(intent);

        }
    };

}
