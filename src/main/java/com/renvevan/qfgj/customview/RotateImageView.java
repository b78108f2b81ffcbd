package com.renvevan.qfgj.customview;

import android.content.Context;
import android.widget.ImageView;

/**
 * Image that turns to a given angle, e.g. the spinner arrow (180 open, 360 closed).
 */
public class RotateImageView extends ImageView {

	public RotateImageView(Context context) {
		super(context);
	}

	/**
	 * degrees is an absolute angle, so going from 180 to 360 turns on forward rather than back.
	 */
	public void setOrientation(int degrees, boolean animation) {
		if (animation) {
			animate().rotation(degrees);
		} else {
			setRotation(degrees);
		}
	}
}
