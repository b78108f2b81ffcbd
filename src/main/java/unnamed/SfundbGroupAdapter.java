/*
 * Shows each group title from groupList in the platform's simple expandable row, and the funds of
 * group i from childList.get(i) as "name code" rows. The two lists are parallel and indexed by
 * group position. The setters swap the lists without notifying, so the caller must call
 * notifyDataSetChanged afterwards for the list to redraw. Taps are reported to the listener read
 * at click time, so it may be set after binding.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.renvevan.qfgj.product.sfundb.SfundbInfo;

import java.util.ArrayList;

/**
 * Fund list grouped under titles; a tap on a fund row is passed to the listener.
 */
public class SfundbGroupAdapter extends BaseExpandableListAdapter {

	public interface OnSfundbClickListener {
		public void onStockChosen(SfundbInfo sfundbInfo);
	}

	private Context context;

	private ArrayList<String> groupList;

	private ArrayList<ArrayList<SfundbInfo>> childList;

	private OnSfundbClickListener listener;

	public SfundbGroupAdapter(Context context, ArrayList<String> groupList, ArrayList<ArrayList<SfundbInfo>> childList) {
		this.context = context;
		this.groupList = groupList;
		this.childList = childList;
	}

	public void setGroupList(ArrayList<String> groupList) {
		this.groupList = groupList;
	}

	public void setChildList(ArrayList<ArrayList<SfundbInfo>> childList) {
		this.childList = childList;
	}

	public void setOnSfundbClickListener(OnSfundbClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getGroupCount() {
		return groupList == null ? 0 : groupList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A childList shorter than groupList gives 0 for the groups it does not cover, so those
		// groups open empty instead of failing.
		return childList == null || childList.size() <= groupPosition ? 0 : childList.get(groupPosition).size();
	}

	@Override
	public String getGroup(int groupPosition) {
		// No bounds check; positions are expected to stay below the counts reported above.
		return groupList.get(groupPosition);
	}

	@Override
	public SfundbInfo getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the position within its group, so ids repeat across groups;
		// hasStableIds returns false to match.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Recycled rows are reused; the cast relies on the platform layout's root being a
		// TextView.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(
				android.R.layout.simple_expandable_list_item_1, parent, false));
		view.setText(getGroup(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context).inflate(
				android.R.layout.simple_list_item_1, parent, false));
		final SfundbInfo info = getChild(groupPosition, childPosition);
		view.setText(info.stock_name + " " + info.stock_code);
		// A new click listener is set on each bind, so a recycled row reports the fund it shows
		// now, not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStockChosen(info);
				}
			}
		});
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
