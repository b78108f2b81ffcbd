/*
 * Keeps a single checked RadioButton among buttons found anywhere under the group, with mCheckedId
 * as the record of which one it is. After inflation the tree is walked once and a shared listener
 * is attached to each button. A tap on a button then goes through check(), which unchecks the old
 * id, checks the new one and notifies the group listener. mProtectFromCheckedChange mutes the
 * shared listener while the group toggles buttons itself, so these changes do not re-enter
 * check(). Only buttons present at inflation are bound.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import unnamed.ResourceIds;

/**
 * RadioGroup whose RadioButtons may sit at any depth inside it. One button is checked at a time;
 * check(id) and a tap on a button both report the new id to the listener.
 */
public class CRadioGroup extends LinearLayout {
	/**
	 * NO_ID means nothing is checked; the checkedButton attribute seeds this value, but a button
	 * inflated already checked overrides it in bindButtons.
	 */
	private int mCheckedId = View.NO_ID;
	private boolean mProtectFromCheckedChange;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	/**
	 * Reacts only to a button turning on; check() itself turns the old button off.
	 */
	private CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!mProtectFromCheckedChange && isChecked) {
				check(buttonView.getId());
			}
		}
	};

	public CRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.CRadioGroup);
		mCheckedId = a.getResourceId(ResourceIds.StyleableIds.CRadioGroup_checkedButton, View.NO_ID);
		setOrientation(a.getInt(ResourceIds.StyleableIds.CRadioGroup_orientation, getOrientation()));
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding comes first, so a button checked in XML (the last one found wins) replaces the
		// attribute's id; the id is then applied with the guard on, and the group listener is not
		// called during inflation.
		bindButtons(this);
		setButtonChecked(mCheckedId, true);
	}

	private void bindButtons(ViewGroup parent) {
		// Depth-first walk: a RadioButton is bound but not descended into, and any other ViewGroup
		// is searched in turn.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener(mChildListener);
				if (((RadioButton) child).isChecked()) {
					mCheckedId = child.getId();
				}
			} else if (child instanceof ViewGroup) {
				bindButtons((ViewGroup) child);
			}
		}
	}

	private void setButtonChecked(int id, boolean checked) {
		// findViewById searches this group's whole subtree, which matches the nesting bindButtons
		// accepts; NO_ID is skipped without a lookup.
		View button = id == View.NO_ID ? null : findViewById(id);
		if (button instanceof CompoundButton) {
			// Without the flag, checking the new button would make the shared listener call
			// check() again, and the group listener would fire twice for one change.
			mProtectFromCheckedChange = true;
			((CompoundButton) button).setChecked(checked);
			mProtectFromCheckedChange = false;
		}
	}

	public void check(int id) {
		// Checking the id that is already current returns without notifying; check(NO_ID) always
		// passes, clears the selection and notifies with NO_ID.
		if (id != View.NO_ID && id == mCheckedId) {
			return;
		}
		// Unchecks before checking, so two buttons are never on at the same time.
		setButtonChecked(mCheckedId, false);
		setButtonChecked(id, true);
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(CRadioGroup group, int checkedId);
	}
}
