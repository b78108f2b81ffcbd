/*
 * Builder gathers the title, left icon and button texts, and create copies them into a new dialog
 * themed DialogStyle. onCreate inflates the layout and applies those values, so the views, and the
 * getters that return them, are null until the dialog is first shown. The positive and negative
 * listeners are set on the dialog itself, and each button click calls only its own listener.
 */
package com.renvevan.qfgj.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.qfgj.R;

/**
 * Two-button dialog with a password field, built through Builder like CAlertDialog. The buttons
 * do not dismiss it; the listeners decide.
 */
public class CEditTextDialog extends Dialog {
    private TextView mTitleView;
    private EditText mEtPwd;
    private Button mButtonPositive;
    private Button mButtonNegative;

    private CharSequence mTitle;
    private Drawable mDrawableLeft;
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;

    private onPositiveListener mPositiveListener;
    private onNegativeListener mNegativeListener;

    /**
     * One listener serves both buttons and tells them apart by identity. A click on a button with
     * no listener does nothing, and the dialog stays open either way.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mButtonPositive && null != mPositiveListener) {
                mPositiveListener.onPositive();
            } else if (v == mButtonNegative && null != mNegativeListener) {
                mNegativeListener.onNegative();
            }
        }
    };

    /**
     * Private, so a dialog can only be made through Builder.create.
     */
    private CEditTextDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_edit_text_dialog);
        mTitleView = (TextView) findViewById(R.id.title);
        mEtPwd = (EditText) findViewById(R.id.et_pwd);
        mButtonPositive = (Button) findViewById(R.id.button1);
        mButtonNegative = (Button) findViewById(R.id.button2);

        // A title or button text that was never set is null, which TextView shows as empty. A null
        // mDrawableLeft shows no icon.
        mTitleView.setText(mTitle);
        mTitleView.setCompoundDrawablesWithIntrinsicBounds(mDrawableLeft, null, null, null);
        mButtonPositive.setText(mButtonPositiveText);
        mButtonNegative.setText(mButtonNegativeText);
        mButtonPositive.setOnClickListener(mClickListener);
        mButtonNegative.setOnClickListener(mClickListener);
    }

    /**
     * Null until onCreate has run.
     */
    public EditText getEt_pwd() {
        return mEtPwd;
    }

    public Button getmButtonPositive() {
        return mButtonPositive;
    }

    public void setNegativeListener(onNegativeListener negativeListener) {
        this.mNegativeListener = negativeListener;
    }

    public void setPositiveListener(onPositiveListener positiveListener) {
        this.mPositiveListener = positiveListener;
    }

    public static class Builder {
        private Context mContext;
        private CharSequence mTitle;
        private Drawable mDrawableLeft;
        private CharSequence mButtonPositiveText;
        private CharSequence mButtonNegativeText;

        public Builder(Context context) {
            mContext = context;
        }

        public CEditTextDialog create() {
            // The values are copied when create is called, so later changes to the builder do not
            // reach this dialog.
            CEditTextDialog dialog = new CEditTextDialog(mContext, R.style.DialogStyle);
            dialog.mTitle = mTitle;
            dialog.mDrawableLeft = mDrawableLeft;
            dialog.mButtonPositiveText = mButtonPositiveText;
            dialog.mButtonNegativeText = mButtonNegativeText;
            return dialog;
        }

        public Builder setButtonNegativeText(CharSequence buttonNegativeText) {
            mButtonNegativeText = buttonNegativeText;
            return this;
        }

        public Builder setButtonPositiveText(CharSequence buttonPositiveText) {
            mButtonPositiveText = buttonPositiveText;
            return this;
        }

        public Builder setDrawableLeft(int resID) {
            // The drawable is loaded right away with the builder's context.
            mDrawableLeft = mContext.getResources().getDrawable(resID);
            return this;
        }

        public Builder setTitle(int titleId) {
            // getText keeps any styling in the string resource.
            mTitle = mContext.getText(titleId);
            return this;
        }
    }

    /**
     * Lower-case interface names are used as they stand.
     */
    public interface onNegativeListener {
        void onNegative();
    }

    public interface onPositiveListener {
        void onPositive();
    }
}
