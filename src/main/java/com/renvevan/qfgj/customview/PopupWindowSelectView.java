/*
 * Shows a full-width single-choice list in a popup and remembers the tapped row in
 * mCurrentPosition. Both setContent overloads turn their values into display strings and pass
 * them, together with the raw lists, to fill. fill installs an adapter that disables rows whose
 * value is not enabled, and then re-checks the remembered row. To preselect a row, callers set the
 * position before setContent; when the commit click reaches their listener, they read the position
 * and the type back.
 */
package com.renvevan.qfgj.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.stock.AmountAndRatio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ResourceUtils;

/**
 * Bottom picker. It lists every value of a full list; values missing from the enabled list show
 * greyed out and cannot be picked. The position is one in the full list; close_popup_window and
 * commit_popup_window go to the given listener.
 */
public class PopupWindowSelectView extends PopupWindow {
	private TextView mTitle;
	private ListView mList;
	/**
	 * Not reset by setContent, so a position from an earlier, longer list carries over unless the
	 * caller sets it again.
	 */
	private int mCurrentPosition;
	/**
	 * Records the type passed to the last setContent; getCurrentType returns it.
	 */
	private int mCurrentType;

	public PopupWindowSelectView(Activity context, View.OnClickListener onClickListener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_window_select_view, null);
		view.findViewById(R.id.close_popup_window).setOnClickListener(onClickListener);
		view.findViewById(R.id.commit_popup_window).setOnClickListener(onClickListener);
		mTitle = (TextView) view.findViewById(R.id.title);
		mList = (ListView) view.findViewById(R.id.list);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Only enabled rows get here, because the ListView does not perform item clicks on
				// rows the adapter reports as disabled.
				mCurrentPosition = position;
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setTitle(int resId) {
		mTitle.setText(resId);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setCurrentPosition(int position) {
		mCurrentPosition = position;
	}

	public int getCurrentPosition() {
		return mCurrentPosition;
	}

	public int getCurrentType() {
		return mCurrentType;
	}

	/**
	 * type 1 lists rule types (shown by name); the other types list plain numbers.
	 */
	public void setContent(List<Integer> all, List<Integer> enabled, int type) {
		List<String> names = new ArrayList<String>();
		for (Integer value : all) {
			// With type 2 and all = [5, 10], the rows read "5" and "10"; with type 1 each value is
			// shown by the name getRuleTypeName returns.
			names.add(type == 1 ? ResourceUtils.getRuleTypeName(value) : String.valueOf(value));
		}
		fill(names, all, enabled, type);
	}

	/**
	 * Funds, each shown with its share count and ratio when info holds them.
	 */
	public void setContent(List<String> all, List<String> enabled, HashMap<String, AmountAndRatio.Info> info, int type) {
		List<String> names = new ArrayList<String>();
		for (String fund : all) {
			// A null map, or a fund with no entry in it, shows just the fund name.
			AmountAndRatio.Info ai = info == null ? null : info.get(fund);
			// With amount 100 and percent 2.5, the row reads the fund name, two spaces, then
			// 100股(2.5%).
			names.add(ai == null ? fund : fund + "  " + ai.amount + "股(" + ai.percent + "%)");
		}
		fill(names, all, enabled, type);
	}

	private void fill(List<String> names, final List<?> all, final List<?> enabled, int type) {
		// Set here so both overloads record the type the same way.
		mCurrentType = type;
		mList.setAdapter(new ArrayAdapter<String>(mList.getContext(), android.R.layout.simple_list_item_single_choice, names) {
			@Override
			public boolean isEnabled(int position) {
				// contains compares raw values with equals, so names and all must stay
				// index-aligned, as both overloads build them.
				return enabled.contains(all.get(position));
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// isEnabled on its own only blocks clicks; setEnabled on the row view is what
				// greys it out.
				view.setEnabled(isEnabled(position));
				return view;
			}
		});
		// Checks the remembered position in the new adapter so the preselected row shows as
		// chosen.
		mList.setItemChecked(mCurrentPosition, true);
	}
}
