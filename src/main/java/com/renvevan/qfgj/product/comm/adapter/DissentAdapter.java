/*
 * Lists dissent records, one row each, showing the product number split over two lines, the point
 * name, the status and a correction label. Each row layout is inflated once and its text views are
 * cached in a ViewHolder kept as the view's tag, so recycled rows skip the lookups. States map as
 * on the detail screen: 0 and unknown values mean waiting and 1 means in process, both with "--"
 * in black; 2 and 3 mean finished, with a red or green correction label. Tapping a row opens
 * DissentDetailMessageActivity with the record under "detail", the key that screen reads.
 */
package com.renvevan.qfgj.product.comm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.comm.DissentOrders;
import com.renvevan.qfgj.product.comm.activity.DissentDetailMessageActivity;
import com.renvevan.qfgj.product.stock.activity.TradeDetailActivity;

import java.util.ArrayList;

import unnamed.ResourceUtils;

public class DissentAdapter extends ArrayListAdapter<DissentOrders.DissentDetail> {

    public DissentAdapter(Context context) {
        super(context);
    }

    public DissentAdapter(Context context, ArrayList<DissentOrders.DissentDetail> list) {
        super(context, list);
    }

    /**
     * A null item leaves the row's views as they were.
     */
    private void assignItemView(ViewHolder holder, DissentOrders.DissentDetail item) {
        if (item != null) {
        	String pno = "";
        	// Breaks the number after its first eight characters, so "ABCDEFGHIJ" shows as
        	// "ABCDEFGH" above "IJ"; a null or shorter number makes substring throw, the trace is
        	// printed, and an empty string is shown.
        	try {
        		pno = item.pno.substring(0, 8) + "\n" + item.pno.substring(8);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            holder.pid.setText(pno);
            holder.point.setText(item.point_name);
            String result = "", isCorrect = "--";
            // Reset on every bind because a recycled row may still carry the red or green color of
            // the item it showed before.
            holder.needCorrect.setTextColor(ResourceUtils.getColor(R.color.text_color_000000));
            switch(item.state) {
                case 0:
                    result = ResourceUtils.getString(R.string.dissent_state_wait);
                    break;
                case 1:
                    result = ResourceUtils.getString(R.string.dissent_state_process);
                    break;
                case 2:
                    result = ResourceUtils.getString(R.string.dissent_state_finish);
                    isCorrect = ResourceUtils.getString(R.string.dissent_state_correct_n);
                    holder.needCorrect.setTextColor(ResourceUtils.getColor(R.color.profit_gain_red));
                    break;
                case 3:
                    result = ResourceUtils.getString(R.string.dissent_state_finish);
                    isCorrect = ResourceUtils.getString(R.string.dissent_state_correct_y);
                    holder.needCorrect.setTextColor(ResourceUtils.getColor(R.color.profit_loss_green));
                    break;
                default:
                    result = ResourceUtils.getString(R.string.dissent_state_wait);
                    break;
            }
            holder.result.setText(result);
            holder.needCorrect.setText(isCorrect);
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup rootView) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dissent_list_item, null);
            holder = new ViewHolder();
            holder.pid = (TextView) convertView.findViewById(R.id.tv_dissent_pid);
            holder.point = (TextView) convertView.findViewById(R.id.tv_dissent_point);
            holder.result = (TextView) convertView.findViewById(R.id.tv_dissent_result);
            holder.needCorrect = (TextView) convertView.findViewById(R.id.tv_dissent_need_correct);
        } else {
            // A recycled view already holds the ViewHolder that was stored at the end of an
            // earlier call.
            holder = (ViewHolder) convertView.getTag();
        }
        if (getList() != null && getList().size() > 0) {
            DissentOrders.DissentDetail item = getList().get(position);
            assignItemView(holder, item);
        }
        // A new listener is set on each bind, so it captures this row's current position and reads
        // the item only when clicked.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getList() != null && getList().size() > 0) {
                    DissentOrders.DissentDetail item = getList().get(position);
                    Intent intent = new Intent(mContext, DissentDetailMessageActivity.class);
                    intent.putExtra("detail", item);
                    mContext.startActivity(intent);
                }
            }
        });
        // Tagging after the lookups lets the next reuse of this view find its holder.
        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolder {
        public TextView pid;
        public TextView point;
        public TextView result;
        public TextView needCorrect;

        /**
         * The private constructor limits creation to the enclosing adapter.
         */
        private ViewHolder() {}
    }

    private View.OnClickListener mOperation = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(mContext, com.renvevan.qfgj.product.stock.activity.TradeDetailActivity.class);
            mContext.startActivity(intent);
        }
    };

}
