/*
 * Check box whose checked and unchecked images are given as resource ids; each setter rebuilds the
 * button drawable from both ids.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box whose unchecked and checked images are set from code.
 */
public class CCheckBox extends CheckBox {
	private int checkBox;
	private int checkBoxChecked;

	public CCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCheck_box(int resId) {
		checkBox = resId;
		updateButton();
	}

	public void setCheck_box_checked(int resId) {
		checkBoxChecked = resId;
		updateButton();
	}

	/**
	 * The checked state is added first because StateListDrawable uses the first matching entry,
	 * and the empty state set matches every state. A zero id is skipped, so while one id is unset
	 * its image is missing.
	 */
	private void updateButton() {
		StateListDrawable drawable = new StateListDrawable();
		if (checkBoxChecked != 0) {
			drawable.addState(new int[] { android.R.attr.state_checked }, getResources().getDrawable(checkBoxChecked));
		}
		if (checkBox != 0) {
			drawable.addState(new int[0], getResources().getDrawable(checkBox));
		}
		setButtonDrawable(drawable);
	}
}
