/*
 * Binds agreement records to list rows that show the name, the signing date and a signed or
 * unsigned label, and makes each row open the agreement detail page in WebActivity. Rows are
 * recycled through a ProtocolViewHolder kept in the view tag. The click target is rebuilt from the
 * current list each time a row is tapped.
 */
package com.renvevan.qfgj.settings.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.settings.ProtocolList;

import java.util.List;

import unnamed.DateFormats;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class ProtocolAdapter extends ArrayListAdapter<ProtocolList.ResData> {
    protected static final String Tag = "ProtocolAdapter";
    public ProtocolAdapter(Context context) {
        super(context);
    }

    public ProtocolAdapter(Context context, List<ProtocolList.ResData> datas) {
        super(context, datas);
    }

    /**
     * A sign_time of 0 counts as unsigned: the date is cleared and the unsigned text and
     * font_007aff_10 style are applied. Any other value is formatted as the signing date.
     * data.name must not be null, since it is trimmed.
     */
    private void assignItemView(ProtocolViewHolder holder, ProtocolList.ResData data) {
        if((null!=data)) {
            holder.nameView.setText(data.name.trim());
            if(data.sign_time != 0L && !TextUtils.isEmpty(data.sign_time+"")) {
                holder.timeView.setText(DateFormats.formatDate(data.sign_time));
                holder.signStateView.setText(R.string.setting_protocol_sign);
                holder.signStateView.setTextAppearance(mContext, R.style.font_848484_10);
            } else {
                holder.timeView.setText("");
                holder.signStateView.setText(R.string.setting_protocol_unsign);
                holder.signStateView.setTextAppearance(mContext, R.style.font_007aff_10);
            }
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ProtocolViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.protocol_list_item, null);
            holder = new ProtocolViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_protocol_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_protocol_time);
            holder.signStateView = (TextView) convertView.findViewById(R.id.tv_protocol_sign_state);
            convertView.setTag(holder);
        } else {
            holder = (ProtocolViewHolder) convertView.getTag();
        }

        if (null != getList() && getList().size() > 0) {
            assignItemView(holder, getList().get(position));
        } else {
            assignItemView(holder, null);
        }

        // A fresh listener is set on every bind, so a recycled row opens the agreement at its
        // current position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read again at click time, so the entry used is whatever sits at that
                // position then.
                if (null != getList() && getList().size() != 0) {
                    String agreementName = ResourceUtils.nullToEmpty(getList().get(position).name);
                    String agreementVersion = ResourceUtils.nullToEmpty(getList().get(position).version);
                    long create_time = getList().get(position).create_time;
                    int agreementId = getList().get(position).id;
                    String session_id = UserPrefs.getInstance(mContext).getSessionId();
                    // The query is built by plain concatenation. For name "A", version "1",
                    // create_time 100, id 7 and no stored session it ends
                    // "?name=A&version=1&time=100&agreementId=7&session_id=0"; the "0" comes from
                    // the getSessionId default.
                    jumpUrl("协议详情", ResourceUtils.getString(R.string.service_h5)
                            + RequestInfo.H5_AGREEMENT_DETAIL.getOperationType()
                            + "?name=" + agreementName + "&version=" + agreementVersion
                            + "&time=" + create_time +"&agreementId=" + agreementId + "&session_id=" + session_id);
                }
            }
        });
        return convertView;
    }

    /**
     * Passes the title and the URL to WebActivity as the "title" and "url" extras.
     */
    public void jumpUrl(String title, String url) {
        Intent i = new Intent(mContext, WebActivity.class);
        i.putExtra("title", title);
        i.putExtra("url", url);
        mContext.startActivity(i);
    }

    public static class ProtocolViewHolder {
        public TextView nameView;
        public TextView timeView;
        public TextView signStateView;
    }
}
