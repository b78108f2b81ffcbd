/*
 * Lists messages with a bracketed type label, title, content and short timestamp, styled by read
 * state. Tapping a row builds an H5 message-detail URL from that message's title, creation time
 * and id plus the current uid and session id, opens it in WebActivity through jumpUrl, and records
 * the row's position in readList. Later renders of a recorded position use the grey read styling
 * even while the message's read_status is still 0, until clearReadList empties the record.
 */
package com.renvevan.qfgj.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.home.MsgList.Msg;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserPrefs;
import unnamed.DateFormats;
import unnamed.ResourceUtils;

public class MsgAdapter extends ArrayListAdapter<Msg> {
    protected static final String Tag = "MsgAdapter";
    /**
     * Holds positions, not msg_id values, so after the list changes an entry applies to whatever
     * message now sits at that position; clearReadList resets it.
     */
    private List<Integer> readList = new ArrayList<Integer>();

    public MsgAdapter(Context context, List<Msg> list) {
        super(context, list);
    }

    public MsgAdapter(Context context) {
        this(context, null);
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        MsgViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater
                    .inflate(R.layout.msg_item, null);
            holder = new MsgViewHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_msg_type);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
        } else {
            holder = (MsgViewHolder) convertView.getTag();
        }

        // With a null or empty list, assignItemView receives null and leaves the views as they
        // are.
        if (getList() != null && getList().size() > 0) {
            // The int position is autoboxed to Integer, so contains matches by value.
            if (readList.contains(position)) {
                assignItemView(holder, getList().get(position), true);
            } else {
                assignItemView(holder, getList().get(position));
            }
        } else {
            assignItemView(holder, null);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early if the list has been emptied between rendering and the tap.
                if (getList() == null || getList().size() == 0){
                    return;
                }
                // Only the title goes through ResourceUtils.toUrlParam; the other parameters are
                // numbers or the session id and are appended unchanged.
                String title = ResourceUtils.toUrlParam(getList().get(position).message_title);
                long create_time = getList().get(position).create_time;
                long msg_id = getList().get(position).msg_id;
                long uid = App.userPrefs.getUid();
                String session_id = UserPrefs.getInstance(mContext).getSessionId();
                // The URL is the service_h5 string plus the operation type plus
                // "?name=…&time=…&msgId=…&uid=…&session_id=…"; for example, msg_id 42 adds
                // "&msgId=42".
                jumpUrl("消息详情",
                        ResourceUtils.getString(R.string.service_h5)
                                + RequestInfo.H5_MESSAGE_DETAIL.getOperationType()
                                + "?name=" + title
                                + "&time=" + create_time
                                + "&msgId=" + msg_id
                                + "&uid=" + uid
                                + "&session_id=" + session_id);
                // Added after the page is launched, and it only shows on the next render of this
                // row; repeated taps add duplicate entries, which contains still matches.
                readList.add(position);
            }
        });
        convertView.setTag(holder);

        return convertView;
    }

    /**
     * msg_type values outside 0–2 keep the fallback bracketed label. The two text appearances
     * change only for read_status 0 or 1; any other value leaves the appearances the recycled view
     * already had.
     */
    private void assignItemView(MsgViewHolder holder, Msg item) {
        if (item != null) {
            String type = "[提醒]";
            switch (item.msg_type) {
                case 0:
                    type = "[公告]";
                    break;
                case 1:
                    type = "[通知]";
                    break;
                case 2:
                    type = "[活动]";
                    break;
                default:
                    break;
            }

            switch (item.read_status) {
                case 0:
                    holder.typeView.setTextAppearance(mContext, R.style.font_007aff_15);
                    holder.titleView.setTextAppearance(mContext, R.style.font_222222_15);
                    break;
                case 1:
                    holder.typeView.setTextAppearance(mContext, R.style.font_848484_15);
                    holder.titleView.setTextAppearance(mContext, R.style.font_848484_15);
                    break;
                default:
                    break;
            }

            holder.typeView.setText(type);
            holder.titleView.setText(item.message_title);
            holder.contentView.setText(item.Msg_content);
            // The numeric create_time is shown through DateFormats.formatShortDateTime.
            holder.timeView.setText(DateFormats.formatShortDateTime(item.create_time));
        }

    }

    /**
     * 用于判断点击后设置已读样式
     *
     * @param holder
     * @param item
     */
    private void assignItemView(MsgViewHolder holder, Msg item, boolean isRead) {
        // With isRead false nothing is set at all; with true, the row renders normally and both
        // appearances are then set to grey whatever read_status says.
        if (isRead) {
            assignItemView(holder, item);
            holder.typeView.setTextAppearance(mContext, R.style.font_848484_15);
            holder.titleView.setTextAppearance(mContext, R.style.font_848484_15);
        }
    }

    public static class MsgViewHolder {
        public TextView typeView;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
    }

    /**
     * Needed when the list is replaced, so stored positions do not carry read styling onto other
     * messages.
     */
    public void clearReadList() {
        readList.clear();
    }

    /**
     * Starts WebActivity with "title" and "url" extras using mContext.
     */
    public void jumpUrl(String title, String url) {
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        mContext.startActivity(intent);
    }
}
