/*
 * Lists settled orders, showing for each the money amount, share count, stock name, income, signed
 * user profit and a profit-or-loss label. Each row, when tapped, opens the trade detail screen for
 * that order's p_id. The view holder is stored as the row's tag at the end of every bind.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.stock.SettlementOrders;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public class SettlementAdapter extends
        ArrayListAdapter<SettlementOrders.Settlement> {
    private static final String Tag = SettlementAdapter.class.getSimpleName();

    static class SettlementViewHolder {
        public ImageView subTypeView;
        public TextView fundView;
        public TextView amountView;
        public TextView stockNameView;
        public TextView incomeView;
        public TextView userProfitView;
        public TextView profitStatusView;
    }

    public SettlementAdapter(Context context) {
        super(context);
    }

    public SettlementAdapter(Context context, ArrayList<SettlementOrders.Settlement> list) {
        super(context, list);
    }

    /**
     * Copies one settlement into the cached views without inflating or looking up anything.
     */
    private void assignItemView(SettlementViewHolder holder, SettlementOrders.Settlement order) {

        holder.fundView.setText(ResourceUtils.formatMoney(order.fund));
        holder.amountView.setText(order.amount + ResourceUtils.getString(R.string.trade_detail_stock_unit));
        // A non-zero sub_type shows the limit-type icon; 0 hides it but keeps its space.
        holder.subTypeView.setVisibility(order.sub_type != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.stockNameView.setText(order.stock_name);

        holder.incomeView.setText(ResourceUtils.formatNumber("###,##0.00", order.profit));

        // The color is derived by comparing user_profit with 0, and the text is formatted with two
        // decimals and passed through withSign.
        holder.userProfitView.setTextColor(ResourceUtils.getValueColor(order.user_profit, 0));
        holder.userProfitView.setText(ResourceUtils.withSign(ResourceUtils.formatNumber("###,##0.00", order.user_profit)));// 用户收益（负数处理）
        // A user_profit of exactly 0 is labelled as profit, not loss.
        holder.profitStatusView.setText(order.user_profit >= 0 ?ResourceUtils.getString(R.string.settlement_profit) :ResourceUtils.getString(R.string.settlement_loss));

    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SettlementViewHolder holder;
        // A fresh view has no tag yet, so its holder is attached by setTag at the end of this
        // method.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.settlement_list_item, null);
            holder = new SettlementViewHolder();
            holder.subTypeView = (ImageView) convertView.findViewById(R.id.order_position_limit_type);
            holder.fundView = (TextView) convertView.findViewById(R.id.order_limit);
            holder.amountView = (TextView) convertView.findViewById(R.id.order_amount);
            holder.stockNameView = (TextView) convertView.findViewById(R.id.order_stock_name);
            holder.incomeView = (TextView) convertView.findViewById(R.id.order_stock_income);
            holder.userProfitView = (TextView) convertView.findViewById(R.id.order_stock_profit);
            holder.profitStatusView = (TextView) convertView.findViewById(R.id.order_stock_profit_status); //盈利/亏损
        } else {
            holder = (SettlementViewHolder) convertView.getTag();
        }

        // Binding is skipped when the list is null or empty, leaving the row's texts unchanged.
        if(getList()!=null && getList().size() > 0){
            SettlementOrders.Settlement order = getList().get(position);
            assignItemView(holder, order);
        }

        // A new listener is created on every bind and captures this position; the order is looked
        // up again only when the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, TradeDetailActivity.class);
                // The p_id is read from the list as it is at tap time, not when the row was bound.
                intent.putExtra("p_id", getList().get(position).p_id);
                mContext.startActivity(intent);
            }

        });
        // Calling setTag on every pass also attaches the holder to newly inflated rows.
        convertView.setTag(holder);
        return convertView;

    }
}
