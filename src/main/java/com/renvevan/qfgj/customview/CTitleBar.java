/*
 * Inflates the title_bar layout into this RelativeLayout and serves as a screen header with a left
 * control, an optional right control and one of three center modes: a SpinnerTitle, a row of three
 * selectable tabs, or a two-line title. The whole bar starts GONE, as do the right control, the
 * tab row and the two-line title. Each content setter first makes the bar visible, and choosing
 * one center mode hides the other two. Clicks on the side controls and tabs, and spinner
 * selections, are forwarded to a single Listener; while no Listener is set they are dropped.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import java.util.List;

public class CTitleBar extends RelativeLayout implements View.OnClickListener, com.renvevan.qfgj.customview.SpinnerTitle.Listener {

	/**
	 * Receives the bar's events. onControllerMenuClick fires for all three tabs with the tapped
	 * view, so a handler tells them apart by that view's id.
	 */
	public static interface Listener {
		public void onControllerMenuClick(View view);

		public void onLeftClick(View view);

		public void onRightClick(View view);

		public void onSpinnerSelect(int pos);
	}

	/**
	 * Null until setListener is called; every forwarding path checks it, so events before
	 * registration are ignored.
	 */
	private Listener mListener;
	private View mLeftController;
	private View mRightController;

	private ImageView mLeftImage;
	private ImageView mRightImage;
	private TextView mLeftText;
	private TextView mRightText;

	private SpinnerTitle mSpinnerTitle;
	private LinearLayout mTitleBarController;
	private TextView mTitleBarControllerMenu1;
	private TextView mTitleBarControllerMenu2;
	private TextView mTitleBarControllerMenu3;

	private LinearLayout mTitleBarDouble;
	private TextView mTitleFirst;
	private TextView mTitleSeconds;
	private ImageView mTitleFirstImage;

	public CTitleBar(Context context) {
		this(context, null);
	}

	public CTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inits CTitleBar.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflating with this as root attaches the layout's children directly to the bar, so the
		// findViewById calls below resolve against them.
		inflater.inflate(R.layout.title_bar, this);

		mLeftController = findViewById(R.id.titleBar_left);
		mRightController = findViewById(R.id.titleBar_right);
		// The right control stays hidden until setRightImage, setRightText or setRightVisibility
		// shows it; the left control is left as the layout defines it.
		mRightController.setVisibility(View.GONE);

		mLeftImage = (ImageView) findViewById(R.id.titleBar_left_image);
		mRightImage = (ImageView) findViewById(R.id.titleBar_right_image);

		mLeftText = (TextView) findViewById(R.id.titleBar_left_text);
		mRightText = (TextView) findViewById(R.id.titleBar_right_text);

		mSpinnerTitle = (SpinnerTitle) findViewById(R.id.titleBar_spinner);

		mTitleBarController = (LinearLayout) findViewById(R.id.titleBar_controller);
		mTitleBarController.setVisibility(View.GONE);

		mTitleBarControllerMenu1 = (TextView) findViewById(R.id.titleBar_controller_menu1);
		mTitleBarControllerMenu2 = (TextView) findViewById(R.id.titleBar_controller_menu2);
		mTitleBarControllerMenu3 = (TextView) findViewById(R.id.titleBar_controller_menu3);
		mTitleBarControllerMenu1.setOnClickListener(this);
		mTitleBarControllerMenu2.setOnClickListener(this);
		mTitleBarControllerMenu3.setOnClickListener(this);

		mTitleBarDouble = (LinearLayout) findViewById(R.id.titleBar_double);
		mTitleBarDouble.setVisibility(View.GONE);
		mTitleFirst = (TextView) findViewById(R.id.title_first);
		mTitleSeconds = (TextView) findViewById(R.id.title_seconds);
		mTitleFirstImage = (ImageView) findViewById(R.id.title_first_iv);

		mLeftController.setOnClickListener(this);
		mRightController.setOnClickListener(this);
		mSpinnerTitle.setListener(this);

		// The bar stays hidden as a whole until some setter runs; a screen that never calls one
		// shows no bar.
		setVisibility(View.GONE);
	}

	/**
	 * The getters hand out the inner views for styling beyond what the setters cover; changes made
	 * through them do not make the bar visible.
	 */
	public ImageView getLeftImage() {
		return mLeftImage;
	}

	public TextView getLeftText() {
		return mLeftText;
	}

	public ImageView getRightImage() {
		return mRightImage;
	}

	public TextView getRightText() {
		return mRightText;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by the clicked view's id to the matching Listener callback; any id other than
		// the five registered ones does nothing.
		switch (v.getId()) {
			case R.id.titleBar_left:
				if (mListener != null) {
					mListener.onLeftClick(v);
				}
				break;
			case R.id.titleBar_right:
				if (mListener != null) {
					mListener.onRightClick(v);
				}
				break;
			case R.id.titleBar_controller_menu1:
				if (mListener != null) {
					mListener.onControllerMenuClick(v);
				}
				break;
			case R.id.titleBar_controller_menu2:
				if (mListener != null) {
					mListener.onControllerMenuClick(v);
				}
				break;
			case R.id.titleBar_controller_menu3:
				if (mListener != null) {
					mListener.onControllerMenuClick(v);
				}
				break;
		}
	}

	/**
	 * Called by SpinnerTitle with the chosen position, which is passed on unchanged.
	 */
	@Override
	public void onSpinnerSelect(int pos) {
		if (mListener != null) {
			mListener.onSpinnerSelect(pos);
		}
	}

	/**
	 * Marks tab 1 selected with its own tab_menu1 background and clears the other two; passing 0
	 * to setBackgroundResource removes their background, so after the call only tab 1 is
	 * highlighted.
	 */
	public void selecteMenu1() {
		if (mTitleBarController != null) {
			mTitleBarControllerMenu1.setSelected(true);
			mTitleBarControllerMenu1.setBackgroundResource(R.drawable.tab_menu1);
			mTitleBarControllerMenu2.setSelected(false);
			mTitleBarControllerMenu3.setSelected(false);
			mTitleBarControllerMenu2.setBackgroundResource(0);
			mTitleBarControllerMenu3.setBackgroundResource(0);
		}
	}

	/**
	 * Same as selecteMenu1 for tab 2, using the tab_menu2 background.
	 */
	public void selecteMenu2() {
		if (mTitleBarController != null) {
			mTitleBarControllerMenu2.setSelected(true);
			mTitleBarControllerMenu2.setBackgroundResource(R.drawable.tab_menu2);
			mTitleBarControllerMenu1.setSelected(false);
			mTitleBarControllerMenu3.setSelected(false);
			mTitleBarControllerMenu1.setBackgroundResource(0);
			mTitleBarControllerMenu3.setBackgroundResource(0);
		}
	}

	/**
	 * Same as selecteMenu1 for tab 3, using the tab_menu3 background.
	 */
	public void selecteMenu3() {
		if (mTitleBarController != null) {
			mTitleBarControllerMenu3.setSelected(true);
			mTitleBarControllerMenu3.setBackgroundResource(R.drawable.tab_menu3);
			mTitleBarControllerMenu1.setSelected(false);
			mTitleBarControllerMenu2.setSelected(false);
			mTitleBarControllerMenu1.setBackgroundResource(0);
			mTitleBarControllerMenu2.setBackgroundResource(0);
		}
	}

	/**
	 * Sets center visibility.
	 *
	 * @param visibility the visibility
	 */
	public void setCenterVisibility(int visibility) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		// Only the spinner's visibility changes; the tab row and the two-line title keep whatever
		// state they had.
		mSpinnerTitle.setVisibility(visibility);
	}

	/**
	 * Sets left image resource.
	 *
	 * @param resId the res id
	 */
	public void setLeftImage(int resId) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mLeftImage.setImageResource(resId);
	}

	/**
	 * Sets left text.
	 *
	 * @param text the text
	 */
	public void setLeftText(CharSequence text) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mLeftText.setText(text);
	}

	/**
	 * Sets left visibility.
	 *
	 * @param visibility the visibility
	 */
	public void setLeftVisibility(int visibility) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mLeftController.setVisibility(visibility);
	}

	/**
	 * Sets listener.
	 *
	 * @param listener the listener
	 */
	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	/**
	 * Sets right image resource.
	 *
	 * @param resId the res id
	 */
	public void setRightImage(int resId) {
		// Goes through setRightVisibility because the right control starts GONE; without it the
		// image would be set on a hidden view.
		setRightVisibility(View.VISIBLE);

		mRightImage.setImageResource(resId);
	}

	/**
	 * Sets right text.
	 *
	 * @param text the text
	 */
	public void setRightText(CharSequence text) {
		// Like setRightImage, this shows the right control before setting its text.
		setRightVisibility(View.VISIBLE);

		mRightText.setText(text);
	}

	/**
	 * Sets right visibility.
	 *
	 * @param visibility the visibility
	 */
	public void setRightVisibility(int visibility) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mRightController.setVisibility(visibility);
	}

	/**
	 * Sets title.
	 *
	 * @param title the title
	 */
	public void setTitle(CharSequence title) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}

		// Switches to spinner mode by hiding the other two center modes, so only one occupies the
		// center.
		mTitleBarController.setVisibility(View.GONE);
		mTitleBarDouble.setVisibility(View.GONE);
		mSpinnerTitle.setVisibility(View.VISIBLE);
		mSpinnerTitle.setTitle(title);
	}

	/**
	 * Spinner mode with a list of SpinnerItem entries instead of a fixed title; selections come
	 * back through onSpinnerSelect.
	 */
	public void setTitle(List<SpinnerItem> items) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}

		mTitleBarController.setVisibility(View.GONE);
		mTitleBarDouble.setVisibility(View.GONE);
		mSpinnerTitle.setVisibility(View.VISIBLE);
		mSpinnerTitle.setTitle(items);
	}

	/**
	 * Tab mode. titlesList needs at least three entries, or get throws IndexOutOfBoundsException;
	 * extra entries are ignored. selectPosition is 1-based: 1 to 3 highlight that tab, and any
	 * other value, such as 0, leaves the current highlight unchanged.
	 */
	public void setTitle(List<String> titlesList, int selectPosition) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mSpinnerTitle.setVisibility(View.GONE);
		mTitleBarDouble.setVisibility(View.GONE);

		mTitleBarController.setVisibility(View.VISIBLE);

		mTitleBarControllerMenu1.setText(titlesList.get(0));
		mTitleBarControllerMenu2.setText(titlesList.get(1));
		mTitleBarControllerMenu3.setText(titlesList.get(2));
		switch (selectPosition) {
			case 1:
				selecteMenu1();
				break;
			case 2:
				selecteMenu2();
				break;
			case 3:
				selecteMenu3();
				break;

			default:
				break;
		}
	}

	/**
	 * Two-line mode: title1 and title2 go to the first and second text views of the double-title
	 * block, with the spinner and tab row hidden.
	 */
	public void setTitleDouble(String title1, String title2) {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		mSpinnerTitle.setVisibility(View.GONE);
		mTitleBarController.setVisibility(View.GONE);
		mTitleBarDouble.setVisibility(View.VISIBLE);
		mTitleFirst.setText(title1);
		mTitleSeconds.setText(title2);

	}

	/**
	 * Toggles the image in the double-title block; unlike the other setters it does not make the
	 * bar itself visible.
	 */
	public void showHighRisk(boolean isShow) {
		if (isShow) {
			mTitleFirstImage.setVisibility(View.VISIBLE);
		} else {
			mTitleFirstImage.setVisibility(View.GONE);
		}
	}

}
