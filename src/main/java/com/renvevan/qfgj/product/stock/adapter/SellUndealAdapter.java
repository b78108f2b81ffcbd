/*
 * Shows unfinished sell instructions as list rows, each with its time, sell mode, amount and stock
 * name. Each row's operation button carries its position as a tag. A shared listener uses that
 * position to open the instruction-modify screen with the order.
 */
package com.renvevan.qfgj.product.stock.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.comm.OrderStructBase;
import com.renvevan.qfgj.product.stock.StockOrderStruct;
import com.renvevan.qfgj.product.stock.activity.InstructModifyActivity;

import java.util.ArrayList;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class SellUndealAdapter extends ArrayListAdapter<OrderStructBase> {

    static class SellUndealViewHolder {
        public TextView timeView;
        public TextView sellWayView;
        public TextView fundView; ///< TargeFund
        public TextView nameView; ///< TargeName
    }


    private LayoutInflater mInflater;
    private View.OnClickListener mOPBtnListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The position comes from the tag set on operation_btn in getItemView.
            int position = (Integer) v.getTag();
            Intent intent = new Intent(mContext,
                    InstructModifyActivity.class);
            // A false operation_direction is passed alongside the order to the modify screen.
            intent.putExtra("operation_direction", false);
            // The cast requires every item in the list to be a StockOrderStruct.
            intent.putExtra("order_struct",
                    (StockOrderStruct) getItem(position));
            mContext.startActivity(intent);
        }
    };

    public SellUndealAdapter(Context context) {
        super(context);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public SellUndealAdapter(Context context, ArrayList<OrderStructBase> list) {
        super(context, list);
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        SellUndealViewHolder holder = null;
        if (convertView == null) {
            // Inflating against parent without attaching keeps the layout parameters of the row's
            // root view.
            convertView = mInflater.inflate(
                    R.layout.stock_undeal_child_item, parent, false);
            holder = new SellUndealViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.order_targe_name);
            holder.fundView = (TextView) convertView.findViewById(R.id.order_fund);
            holder.timeView = (TextView) convertView.findViewById(R.id.targe_new);
            holder.sellWayView = (TextView) convertView.findViewById(R.id.targe_trigger_price);
            convertView.setTag(holder);
        } else {
            holder = (SellUndealViewHolder) convertView.getTag();
        }

        StockOrderStruct order = (StockOrderStruct) getItem(position);
        holder.timeView.setText(DateFormats.formatHourMinute(order.start_time));
        // deal_way 1 is labelled as a triggered sell, and every other value as an immediate sell.
        holder.sellWayView.setText(1 == order.deal_way ? "触发卖出" : "即时卖出");
        holder.fundView.setText(ResourceUtils.formatMoney(order.fund));
        holder.nameView.setText(order.stock_name);

        // The button is looked up on each bind instead of being cached in the holder, and its
        // listener and tag are reset every time.
        View buyCancelView = convertView.findViewById(R.id.operation_btn);
        buyCancelView.setOnClickListener(mOPBtnListener);
        buyCancelView.setTag(position);//获得列表的位置，从而能够获取该列表数据在列表里面的位置
        return convertView;
    }
}
