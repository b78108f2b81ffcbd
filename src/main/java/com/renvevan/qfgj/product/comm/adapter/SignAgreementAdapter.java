/*
 * Lists agreements the user hasn't signed yet, showing each name with its version and its publish
 * time. The row layout is inflated once, its views are cached under the R.id.key_1 tag, and the
 * row's position is stored under R.id.key_2 on each bind. A click reads the position back from the
 * clicked view, builds a Bundle with the agreement's id, name and the signing fragment's id, and
 * passes it to the ItemClickListener given at construction.
 */
package com.renvevan.qfgj.product.comm.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;

import unnamed.DateFormats;

public class SignAgreementAdapter extends ArrayListAdapter<UnsignAgreement.Agreement> {
    /**
     * May be null, in which case clicks on rows do nothing.
     */
    private ItemClickListener mListener;

    public SignAgreementAdapter(Context context, ItemClickListener listener) {
        super(context);
        mListener = listener;
    }

    private void assignItemView(ViewHolder viewHolder, UnsignAgreement.Agreement agreement) {
        if (agreement != null) {
            // Name and version are joined with no separator, so name "Service" with version "V2"
            // shows as "ServiceV2".
            viewHolder.name.setText(agreement.name + agreement.version);
            viewHolder.time.setText(DateFormats.formatDate(agreement.publish_time));
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup rootView) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.protocol_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_protocol_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_protocol_time);
            // Keyed tags let the holder under key_1 and the position under key_2 live on the same
            // view.
            convertView.setTag(R.id.key_1, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(R.id.key_1);
        }

        // With an empty list a null agreement is passed, which leaves the views unchanged.
        if (getCount() > 0) {
            assignItemView(viewHolder, getList().get(position));
        } else {
            assignItemView(viewHolder, null);
        }

        // Stored again on every bind because a recycled view may now stand for a different
        // position.
        convertView.setTag(R.id.key_2, position);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the clicked view at click time rather than taken from
                // the bind call.
                int position = (Integer) v.getTag(R.id.key_2);
                if (mListener != null) {
                    UnsignAgreement.Agreement agreement = (UnsignAgreement.Agreement) getItem(position);
                    Bundle arg = new Bundle();
                    arg.putInt("article_id", agreement.id);
                    arg.putString("article_name", agreement.name);
                    // Always the signing list's id, telling the receiver which fragment the click
                    // came from.
                    arg.putInt("switch_id", R.id.sign_agreement_fragment);
                    mListener.onItemClick(v, arg);
                }
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        public TextView name;
        public TextView time;
    }

    public static interface ItemClickListener {
        /**
         * Called when an agreement row is clicked.
         * 
         * @param v the clicked row
         * @param arg the article id, name and switch id of the clicked agreement
         */
        public void onItemClick(View v, Bundle arg);
    }
}
