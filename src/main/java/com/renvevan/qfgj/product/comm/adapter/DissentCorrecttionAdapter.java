/*
 * Lists dissent correction records, one row each, showing the product number split after eight
 * characters, the payer and payee types, and the profit difference as an unsigned amount. A row
 * shows a pay label when its state is 0 and the state name in every other case. Views are cached
 * in a ViewHolder kept as the row's tag. Tapping a row opens DissentCorrectionDetailActivity with
 * the record under "DissentCorrectionDetail".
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
import com.renvevan.qfgj.mode.product.comm.DissentCorrectionOrders;
import com.renvevan.qfgj.product.comm.activity.DissentCorrectionDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.ResourceUtils;

public class DissentCorrecttionAdapter extends ArrayListAdapter<DissentCorrectionOrders.DissentCorrectionDetail> {
    public DissentCorrecttionAdapter(Context context, ArrayList<DissentCorrectionOrders.DissentCorrectionDetail> list) {
        super(context, list);
    }

    public DissentCorrecttionAdapter(Context context) {
        super(context);
    }

    private void assignItemView(ViewHolder viewHolder, DissentCorrectionOrders.DissentCorrectionDetail item) {
        if (item != null) {
        	String pno = "";
        	try {
        		// Same split as in DissentAdapter: the first eight characters, a line break, then
        		// the rest; a null or shorter number shows as an empty string.
        		pno = item.pno.substring(0, 8) + "\n" + item.pno.substring(8);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            viewHolder.pid.setText(pno);
            viewHolder.payer.setText(item.payer_type);
            viewHolder.payee.setText(item.payee_type);
            // The sign is dropped, so -1234.5 and 1234.5 both show as "1,234.50", and the color is
            // picked from this magnitude against 0.
            double cof = Math.abs(item.delta_profit);
            int color = ResourceUtils.getValueColor(cof, 0);

            viewHolder.cover.setTextColor(color);
            viewHolder.cover.setText(ResourceUtils.formatNumber("###,##0.00", cof));
            // Pay and operation are never shown together: state 0 shows pay, any other state shows
            // the operation text; both are set on each bind so a recycled row doesn't keep the old
            // choice.
            viewHolder.pay.setVisibility(item.state == 0 ? View.VISIBLE : View.GONE);
            viewHolder.operation.setVisibility(item.state != 0 ? View.VISIBLE : View.GONE);
            viewHolder.operation.setText(item.state_name);
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup rootView) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.dissent_correction_list_item, null);
            viewHolder = new ViewHolder();

            viewHolder.pid = (TextView) convertView.findViewById(R.id.tv_dissent_pid);
            viewHolder.payer = (TextView) convertView.findViewById(R.id.tv_dissent_correct_payer);
            viewHolder.payee = (TextView) convertView.findViewById(R.id.tv_dissent_correct_payee);
            viewHolder.cover = (TextView) convertView.findViewById(R.id.tv_dissent_cover);
            viewHolder.pay = (TextView) convertView.findViewById(R.id.tv_dissent_pay);
            viewHolder.operation = (TextView) convertView.findViewById(R.id.tv_dissent_operation);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (getList() != null && getList().size() > 0) {
            DissentCorrectionOrders.DissentCorrectionDetail item = getList().get(position);
            assignItemView(viewHolder, item);
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(mContext, DissentCorrectionDetailActivity.class);
                // The item is read by position at click time, and the cast requires the detail
                // type to be Serializable so it can travel in the intent.
                intent.putExtra("DissentCorrectionDetail", (Serializable) getList().get(position));
                mContext.startActivity(intent);
            }
        });

        convertView.setTag(viewHolder);
        return convertView;
    }

    static class ViewHolder {
        public TextView pid;// 产品代码
        public TextView payer;// 支付方
        public TextView payee;// 收款方
        public TextView cover;// 平仓
        public TextView pay;// 支付
        public TextView operation;// 操作

        private ViewHolder() {}
    }

}
