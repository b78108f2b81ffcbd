/*
 * Holds a two-page pager, with a market-price page and a trigger-price page, between left and
 * right arrow images. After inflation it finds the arrows and the pager, adds both pages, and
 * attaches a decimal-limiting watcher to the trigger page's price field. Arrow clicks scroll the
 * pager, and each committed page switch sets the deal way and turns the price field and the arrows
 * on or off. Callers read the result through getDealWay and getTriggerPrice.
 */
package com.renvevan.qfgj.product.ui;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;

public class PageViewContainer extends LinearLayout implements View.OnClickListener,
        PageView.PageSwitchListener {
    /**
     * 0 for the market page (index 0) and 1 for the trigger page (any other index), set in
     * onPageSwitch.
     */
    private int mDealWay; // 报价类型
    private EditText mEditPrice;
    private PageView mPageView;
    private ImageView mSnapLeft;
    private ImageView mSnapRight;

    /**
     * Limits the digits after the decimal point; the two earlier callbacks record the text and the
     * dot's position, and afterTextChanged checks them.
     */
    private TextWatcher mWatcher = new TextWatcher() {

        private int mDotPosition;
        private CharSequence mText;

        @Override
        public void afterTextChanged(Editable s) {
            // limit the number of digits after the decimal point
            int selectionStart = mEditPrice.getSelectionStart();
            int selectionEnd = mEditPrice.getSelectionEnd();

            if (mDotPosition != -1) {
                String lastStr = mText.subSequence(mDotPosition + 1, mText.length()).toString();
                // Three decimals are allowed when the product type is "stf", and two otherwise.
                int length = App.getProductType().equals("stf") ? 3 : 2;
                if (lastStr.length() > length) {
                    // Deletes the character just before the cursor, which is the one just typed.
                    // With two decimals allowed, typing 4 at the end of "1.23" removes range 4..5,
                    // restores "1.23" and puts the cursor at 4. The setText runs the watcher
                    // again, which then finds only two decimals.
                    s.delete(selectionStart - 1, selectionEnd);
                    mEditPrice.setText(s);
                    mEditPrice.setSelection(Math.min(selectionStart - 1, mEditPrice.length()));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            mDotPosition = s.toString().indexOf(".");
            mText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mText = s;
            mDotPosition = s.toString().indexOf(".");
        }
    };

    public PageViewContainer(Context context) {
        super(context);
    }

    public PageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void enabledBtn(boolean left, boolean right) {
        mSnapLeft.setEnabled(left);
        mSnapRight.setEnabled(right);
    }

    /**
     * Pages are inflated without a parent, so their layout params are given here; the market page
     * must stay at index 0 and the trigger page at 1 to match onPageSwitch.
     */
    private void initPage() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View page = null;
        // page 1: market price
        page = inflater.inflate(R.layout.buy_by_market_price, null);
        mPageView.addView(page, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // page 2: trigger price
        View pageTrigger = inflater.inflate(R.layout.buy_by_trigger_price, null);
        mPageView.addView(pageTrigger, 1, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // Both arrows start enabled; when the pager's first layout makes page 0 current,
        // onPageSwitch disables the left one.
        enabledBtn(true, true);
        mEditPrice = (EditText) pageTrigger.findViewById(R.id.buy_price_edit);
        mEditPrice.addTextChangedListener(mWatcher);
        // Registered after both pages and mEditPrice exist, so the first notification can use the
        // field.
        mPageView.setPageSwitchListener(this);
    }

    public int getDealWay() {
        return mDealWay;
    }

    /**
     * Returns the field's raw text, which may be empty or end with a dot.
     */
    public String getTriggerPrice() {
        return mEditPrice.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.snap_left:
                mPageView.scrollLeft();
                break;
            case R.id.snap_right:
                mPageView.scrollRight();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects the layout to contain snap_left, snap_right and page_view; nothing is wired up
        // in the layout editor.
        if (!isInEditMode()) {
            mSnapLeft = (ImageView) findViewById(R.id.snap_left);
            mSnapLeft.setOnClickListener(this);
            mSnapRight = (ImageView) findViewById(R.id.snap_right);
            mSnapRight.setOnClickListener(this);
            mPageView = (PageView) findViewById(R.id.page_view);

            initPage();
        }
    }

    @Override
    public void onPageSwitch(View page, int index) {
        Log.v("tracer", "onPageSwitch = " + index);
        if (!isInEditMode()) {
            switch (index) {
                // Hides the keyboard, sets the input type to none so no price can be typed, and
                // leaves only the right arrow enabled.
                case 0:
                    // market
                    mDealWay = 0;
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditPrice.getWindowToken(), 0);
                    mEditPrice.setInputType(InputType.TYPE_NULL);
                    enabledBtn(false, true);
                    break;
                // Any other index counts as the trigger page: decimal number input, focus on the
                // field, and only the left arrow enabled.
                default:
                    // trigger
                    mDealWay = 1;
                    mEditPrice.setInputType(InputType.TYPE_CLASS_NUMBER
                            | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                    mEditPrice.requestFocus();
                    mEditPrice.setFocusable(true);
                    enabledBtn(true, false);
                    break;
            }
        }
    }

    public void setTriggerPrice(CharSequence s) {
        mEditPrice.setText(s);
    }
}
