/*
 * Wraps a ListView from the popup_spinner layout in a focusable PopupWindow with a caller-given
 * width and content height. Callers set the list's adapter here and show the window obtained from
 * getPopWindow().
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renvevan.qfgj.R;

public class SpinnerPopupWindow {

	public static final int TYPE_CITY=1;
	public static final int TYPE_DEPARTMENT=2;
	public static final int TYPE_PROVINCE=0;

	private Context mContext;
	private ListView spinner_list;
	private int spinnerType;
	private View m_vRoot;

	private PopupWindow m_popWindow;

	public SpinnerPopupWindow(Context mContext, int width) {
		this.mContext = mContext;
		m_vRoot = LayoutInflater.from(mContext).inflate(R.layout.popup_spinner, null);
		m_popWindow = new PopupWindow(m_vRoot, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty drawable background, together with outside-touchable and focusable, lets taps
		// outside the window and the back key dismiss it.
		m_popWindow.setBackgroundDrawable(new BitmapDrawable());
		m_popWindow.setOutsideTouchable(true);
		m_popWindow.setFocusable(true);
		if(m_popWindow.isShowing()){
			m_popWindow.dismiss();
		}
		initUI(m_vRoot);
	}
	
	public PopupWindow getPopWindow() {
		return m_popWindow;
	}

	private void initUI(View view){
		spinner_list=(ListView) view.findViewById(R.id.spinner_list);
	}

	public void dismiss() {
		m_popWindow.dismiss();
	}

	

	public void setAdapter(ListAdapter adapter) {
		spinner_list.setAdapter(adapter);
	}
}
