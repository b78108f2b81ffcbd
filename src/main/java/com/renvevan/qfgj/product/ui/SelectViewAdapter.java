/*
 * Turns a list of strings into SelectView cells, with subclasses building or reusing each cell in
 * bindView. Every newly built cell is tied to the adapter's identifier. All cells it produces
 * therefore share one ViewManager and behave as one single-choice group.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.renvevan.qfgj.comm.ArrayListAdapter;

import java.util.List;

public abstract class SelectViewAdapter extends ArrayListAdapter<String> {

	private IIdentifier mIdentifier;

	public SelectViewAdapter(IIdentifier identifier, Context context) {
		super(context);
		this.mIdentifier = identifier;
	}

	public SelectViewAdapter(IIdentifier identifier, Context context,
			List<String> list) {
		super(context, list);
		this.mIdentifier = identifier;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		SelectView view = bindView(position, convertView, parent);
		// Runs only for newly created views; a recycled convertView is already tied.
		if (view != convertView) {
			view.setIdentifier(mIdentifier);
		}
		return view;
	}

	/**
	 * May return convertView for reuse or a new SelectView; only a new one gets the identifier.
	 */
	public abstract SelectView bindView(int position, View convertView,
			ViewGroup parent);

}
