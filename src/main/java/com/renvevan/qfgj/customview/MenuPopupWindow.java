/*
 * Wraps the menu_popup_window layout in a focusable PopupWindow sized to its content. Taps on all
 * three menu entries go to one listener supplied by the caller, which can tell them apart by view
 * id. setItemVisible changes entries in the same inflated view afterwards.
 */
package com.renvevan.qfgj.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvevan.qfgj.R;

/**
 * Drop-down menu of the product screens; taps on pop_menu_1..3 go to the given listener.
 */
public class MenuPopupWindow extends PopupWindow {
	private View mView;

	public MenuPopupWindow(Activity context, View.OnClickListener onClickListener) {
		super(context);
		// Inflated with no parent, because the PopupWindow hosts the view rather than a view tree.
		mView = LayoutInflater.from(context).inflate(R.layout.menu_popup_window, null);
		mView.findViewById(R.id.pop_menu_1).setOnClickListener(onClickListener);
		mView.findViewById(R.id.pop_menu_2).setOnClickListener(onClickListener);
		mView.findViewById(R.id.pop_menu_3).setOnClickListener(onClickListener);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Together with the non-null transparent background set next, focus lets a tap outside the
		// window or the back key dismiss it.
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
	}

	public void setItemVisible(int viewId, int visibility) {
		// viewId must exist in the menu layout; otherwise findViewById returns null and this call
		// throws.
		mView.findViewById(viewId).setVisibility(visibility);
	}
}
