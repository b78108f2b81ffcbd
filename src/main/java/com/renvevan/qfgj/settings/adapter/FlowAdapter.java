/*
 * Binds account flow records to list rows: each row shows the formatted time, the remark, the
 * signed amount coloured by its sign and the resulting balance. getItemView inflates a row only
 * when no recycled view is given. It caches the row's four TextViews in a FlowViewHolder stored as
 * the view tag.
 */
package com.renvevan.qfgj.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.settings.AccountFlowList;

import java.util.List;

import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class FlowAdapter extends ArrayListAdapter<AccountFlowList.ResData> {
    protected static final String Tag = "JfAdapter";

    public FlowAdapter(Context context) {
        super(context);
    }

    public FlowAdapter(Context context, List<AccountFlowList.ResData> datas) {
        super(context, datas);
    }

    private void assignItemView(FlowViewHolder holder, AccountFlowList.ResData data) {
        if((null!=data)) {
            holder.timeView.setText(DateFormats.formatDateMinute(data.create_time));
            holder.remarkView.setText("备注:" + ResourceUtils.nullToEmpty(data.usefor));
            getDisplayFlow(holder, data.amount);
            holder.amountView.setText("余额:" + data.amount_result);
        }
    }

    /**
     * Parses amount as a double to pick the style. Below zero, the amount is shown as given with
     * text_color_1bc07d; zero or more gets a "+" prefix and text_color_fc4653, so "30" shows "+30"
     * and "-12.5" shows "-12.5". A non-numeric amount throws NumberFormatException. The return
     * value is always null; the output goes into the holder.
     */
    public String getDisplayFlow(FlowViewHolder holder, String amount) {
        if (Double.parseDouble(amount) < 0) {
            holder.flowView.setText("" + amount);
            holder.flowView.setTextColor(mContext.getResources().getColor(R.color.text_color_1bc07d));
        } else {
            holder.flowView.setText("+" + amount);
            holder.flowView.setTextColor(mContext.getResources().getColor(R.color.text_color_fc4653));
        }
        return null;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        FlowViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.flow_item, null);
            holder = new FlowViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_jf_time);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_jf_remark);
            holder.flowView = (TextView) convertView.findViewById(R.id.tv_jf_flow);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_jf_amount);
            convertView.setTag(holder);
        } else {
            holder = (FlowViewHolder) convertView.getTag();
        }

        // With a null or empty list the holder is left as it was, so a recycled row keeps its
        // previous text.
        if (null != getList() && getList().size() > 0) {
            assignItemView(holder, getList().get(position));
        } else {
            assignItemView(holder, null);
        }

        return convertView;
    }

    public static class FlowViewHolder {
        public TextView timeView;
        public TextView remarkView;
        public TextView flowView;
        public TextView amountView;
    }
}
