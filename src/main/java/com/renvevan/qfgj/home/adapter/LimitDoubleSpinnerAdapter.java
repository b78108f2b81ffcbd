/*
 * Fills a searchable broker list whose rows and database query both depend on one type code: 0
 * broker name, 1 province, 2 city, 3 department. runQuery overrides the SearchAdapter hook that
 * turns the typed constraint into a Cursor from the broker DBHelper, and getItemView shows the
 * matching DBBrokerRes field for each item. Row taps go to an optional ItemClickListener.
 * setQueryString with a type switches the field first, so the query and the shown column stay in
 * step.
 */
package com.renvevan.qfgj.home.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.mode.comm.sqlite.DBBrokerRes;
import com.renvevan.qfgj.product.stock.adapter.SearchAdapter;

import unnamed.AppLog;
import unnamed.ResourceUtils;

public class LimitDoubleSpinnerAdapter extends SearchAdapter<DBBrokerRes> {
    private static final String Tag = "LimitDoubleSpinnerAdapter";

    private LayoutInflater mInflater;

    /**
     * Receives the clicked row's shown text and its list position.
     */
    public interface ItemClickListener {
        void onItemClick(String name, int position);
    }

    private ItemClickListener mListener;

    /**
     * Chooses both the field getName shows and the query runQuery runs; a value outside 0–3 shows
     * empty text but still queries by broker name.
     */
    private int type = 0;

    private String name;

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        BrokerViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.limit_double_stock_broker_item, null);
            holder = new BrokerViewHolder();
            holder.brokerName = (TextView) convertView.findViewById(R.id.broker_name);
            convertView.setTag(holder);
        } else {
            holder = (BrokerViewHolder) convertView.getTag();
        }

        // This field is overwritten by whichever row rendered last, so the click handler below
        // calls getName(position) again rather than reading it.
        name = getName(position);
        AppLog.error(Tag, "type=" + type);
        AppLog.error(Tag, "name=" + name);
        AppLog.error(Tag, "position=" + position);
        holder.brokerName.setText(name);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Looked up at click time, so a type changed after rendering is reflected in
                    // the reported name.
                    mListener.onItemClick(getName(position), position);
                }
            }
        });

        return convertView;
    }

    /**
     * For example, with type 2 a row returns its city, and with type 5 it falls to default and
     * returns "".
     */
    private String getName(int position) {
        String name = "";
        switch (type) {
            case 0:
                name = getItem(position).name;
                break;
            case 1:
                name = getItem(position).province;
                break;
            case 2:
                name = getItem(position).city;
                break;
            case 3:
                name = getItem(position).department;
                break;

            default:
                break;
        }
        return name;
    }

    @Override
    public Cursor runQuery(CharSequence constraint) {
        // When ResourceUtils.isEmpty reports the constraint empty, this returns a null cursor
        // instead of querying.
        if (ResourceUtils.isEmpty(constraint)) {
            return null;
        } else {
            String query = constraint.toString();
            Cursor cursor = null;
            switch (type) {
                case 0:
                    cursor = DBManager.getInstance().getDBHelperBroker().brokerQuery(query);
                    break;
                case 1:
                    cursor = DBManager.getInstance().getDBHelperBroker().provinceQuery(query);
                    break;
                case 2:
                    cursor = DBManager.getInstance().getDBHelperBroker().cityQuery(query);
                    break;
                case 3:
                    cursor = DBManager.getInstance().getDBHelperBroker().departmentQuery(query);
                    break;

                // Unknown types fall back to the broker-name query, unlike getName, which gives
                // empty text for them.
                default:
                    cursor = DBManager.getInstance().getDBHelperBroker().brokerQuery(query);
                    break;
            }
            return cursor;
        }
    }

    public LimitDoubleSpinnerAdapter(Context context, int type) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
    }

    public void setListener(ItemClickListener listener) {
        this.mListener = listener;
    }

    /**
     * The type is stored before delegating, so any query or row render that follows uses the new
     * field.
     */
    public void setQueryString(String queryString, int type) {
        this.type = type;
        setQueryString(queryString);
    }

    static class BrokerViewHolder {
        public TextView brokerName;

        private BrokerViewHolder() {}
    }
}
