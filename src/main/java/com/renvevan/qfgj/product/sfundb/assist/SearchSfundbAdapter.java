/*
 * Binds SfundbInfo entries into search result rows that show a name, a code and a not-buyable
 * icon, and passes row clicks to an optional listener. Rows are recycled: the child views are
 * looked up once when a row is inflated and kept in a ViewHolder stored as the view tag, so later
 * binds only set text, colours and icon visibility. A stock_buy value of "0" draws the row in the
 * normal colour with the icon hidden; any other value greys the row and shows the icon.
 */
package com.renvevan.qfgj.product.sfundb.assist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.ArrayListAdapter;
import com.renvevan.qfgj.product.sfundb.SfundbInfo;

import unnamed.ResourceUtils;

public class SearchSfundbAdapter extends ArrayListAdapter<SfundbInfo>{
	
	private LayoutInflater mInflater;

	private OnItemClickListener mListener;
	
	public SearchSfundbAdapter(Context context) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row runs the findViewById lookups; the tag set here is what the
		// else branch casts back, so the two branches must stay in step.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_sfundb_list_item, null);

			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.search_Sfundb_name);
			holder.codeView = (TextView) convertView.findViewById(R.id.search_Sfundb_code);
			holder.noBuyIcon = (ImageView) convertView.findViewById(R.id.no_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final SfundbInfo info = (SfundbInfo) getItem(position);
		holder.codeView.setText(info.stock_code);
		holder.nameView.setText(info.stock_name);
		
		// A fresh listener is attached on every bind because a recycled row may now show another
		// entry; mListener is read at click time, so setListener can still be called after rows
		// exist.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onItemClick(info);
				}
			}
		});
		
		//0代表可买
		if(info.stock_buy.equals("0")){
			// Both branches set colour and icon state explicitly, since a recycled row may still
			// carry the other state.
			holder.nameView.setTextColor(ResourceUtils.getColor(R.color.text_color_424242));
			holder.codeView.setTextColor(ResourceUtils.getColor(R.color.text_color_424242));
			holder.noBuyIcon.setVisibility(View.GONE);
		}else{
			holder.nameView.setTextColor(ResourceUtils.getColor(R.color.text_color_999999));
			holder.codeView.setTextColor(ResourceUtils.getColor(R.color.text_color_999999));
			holder.noBuyIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	static class ViewHolder {
		public TextView nameView;
		public TextView codeView;
		public ImageView noBuyIcon;

		private ViewHolder() {
		}
	}

	public void setListener(OnItemClickListener clickListener) {
		mListener = clickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(SfundbInfo info);
	}
}
