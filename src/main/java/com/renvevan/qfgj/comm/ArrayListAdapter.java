package com.renvevan.qfgj.comm;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for list adapters backed by a list of T. The adapter keeps the list instance it is given,
 * which may be null (then it shows no rows); subclasses build each row in getItemView.
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	private List<T> mList;

	public ArrayListAdapter(Context context) {
		this(context, null);
	}

	public ArrayListAdapter(Context context, List<T> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		// Throws on a null list; getCount returns 0 then, so the list view asks for no item.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids move when rows are inserted or removed.
		return position;
	}

	public abstract View getItemView(int position, View convertView, ViewGroup parent);

	public List<T> getList() {
		return mList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	public void setList(List<T> list) {
		// The given instance is kept as is; later changes to it need another notifyDataSetChanged.
		mList = list;
		notifyDataSetChanged();
	}
}
