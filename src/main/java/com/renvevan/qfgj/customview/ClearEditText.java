/*
 * Extends EditText with a clear button drawn as the right compound drawable and an optional search
 * icon kept as the left one. A TextWatcher and a focus listener rebuild the compound drawables so
 * the clear button shows only while the text is non-empty. A touch released over the right edge
 * empties the field and brings up the keyboard. The hint is stored in the view's tag during setup
 * and reapplied after the constructor requests focus.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.renvevan.qfgj.R;

import unnamed.ResourceUtils;

/**
 * EditText内携带清理按钮, <br/>
 * 聚焦后该按钮即出现，点击即清空输入内容.
 * 
 */
public class ClearEditText extends EditText {

	/**
	 * In dp; used as the gap between the text and its drawables and as the fallback right padding.
	 */
	private static final int DRAWABLE_PADDING = 14;
	private static final int PADDING = 5;

	/* 右侧的清除按钮 */
	private Drawable mClearDrawable;
	/* 左侧的搜索标记 */
	private Drawable mSearchSyambol;

	/**
	 * Starts true and is only ever assigned true, so the clear button's visibility depends on the
	 * text length alone.
	 */
	private boolean mHasFocus = true;

	private final TextWatcher mTextWatcher = new ClearEditTextWatcher();
	private final OnFocusChangeListener mFocusListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			mHasFocus = true;
			setDrawableVisible(true, mHasFocus && getText().length() > 0); // 控制清除按钮的显示
		}
	};
	private InputMethodManager mImm;

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		init(context);
		// The hint is taken from the tag, which init() set from the layout hint. This carries the
		// hint through; a layout without a hint leaves the tag, and so the hint, null.
		requestFocus();

		setHint((String) getTag());
	}

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	/** 获取compound drawable */
	private Drawable getCompoundDrawable(int which) {
		// Indices follow getCompoundDrawables order: 0 left, 1 top, 2 right, 3 bottom.
		if (which < 0 || which > 3)
			throw new IllegalArgumentException("getCompoundDrawable() who invaild!");

		return getCompoundDrawables()[which];
	}

	/** 初始化 */
	@SuppressWarnings("deprecation")
	private void init(Context context) {
		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		// A zero right padding takes the left padding, and if that is also zero, 14dp, leaving
		// room for the clear button; e.g. left 8px and right 0 give right 8px.
		if (paddingRight == 0)
			paddingRight = paddingLeft;
		if (paddingRight == 0)
			paddingRight = ResourceUtils.dpToPx(DRAWABLE_PADDING);

		// 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
		mClearDrawable = getCompoundDrawable(2);
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.btn_clear);
		}
		// Bounds must be set because setCompoundDrawables, unlike the intrinsic-bounds variant,
		// draws a drawable with whatever bounds it already has.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());

		// get search drawable, when setted from layout
		mSearchSyambol = getCompoundDrawable(0);
		if (mSearchSyambol != null) {
			mSearchSyambol.setBounds(0, 0, mSearchSyambol.getIntrinsicWidth(), mSearchSyambol.getIntrinsicHeight());
		}

		setCompoundDrawablePadding(ResourceUtils.dpToPx(DRAWABLE_PADDING));

		// 设置文本的边距
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

		// 默认隐藏清除按钮
		setDrawableVisible(true, false);

		setOnFocusChangeListener(mFocusListener);
		addTextChangedListener(mTextWatcher);

		setTag(getHint() == null ? null : getHint().toString());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only a release counts, and only while the right drawable is present, which is while the
		// clear button is shown.
		if (((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) && getCompoundDrawable(2) != null) {
			float touchableX = event.getX();// 点击位置 X坐标
			// The hit strip is the last drawable-padding plus compound-right-padding pixels of the
			// width; e.g. width 400, padding 28 and compound right padding 60 accept x between 312
			// and 400.
			boolean isInnerWidth = touchableX < getWidth() && touchableX > getWidth() - getCompoundDrawablePadding()
					- getCompoundPaddingRight();

			if (isInnerWidth) {
				requestFocusFromTouch();
				setText("");
				// The keyboard is forced up only when the input method is not active; the event is
				// then consumed so the EditText does not also handle this release.
				if (!mImm.isActive()) {
					mImm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
				}
				setPressed(false);
				return true;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void setDrawableVisible(boolean showSearch, boolean showClear) {
		Drawable left = showSearch ? mSearchSyambol : null;
		Drawable right = showClear ? mClearDrawable : null;
		// Top and bottom drawables are read back and kept, so only the left and right slots
		// change.
		setCompoundDrawables(left, getCompoundDrawable(1), right, getCompoundDrawable(3));
	}

	/**
	 * Edittext content watcher
	 */
	public class ClearEditTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			setDrawableVisible(true, mHasFocus && s.length() > 0);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

}
