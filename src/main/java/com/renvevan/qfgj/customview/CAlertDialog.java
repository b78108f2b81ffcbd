/*
 * Builds and shows a confirm-style dialog with a title, an icon, a message and up to three
 * buttons. Builder methods only record values in a Params object; create() makes the dialog with
 * the chosen theme, and Params.apply copies those values into the dialog's fields. The views do
 * not exist until onCreate inflates R.layout.c_alert_dialog, so initView must run before
 * buildView, which pushes the stored fields into the views and decides the button layout. Public
 * setters called after that also write straight to the views. A click on any button, or on the
 * icon, dismisses the dialog before calling the matching listener.
 */
package com.renvevan.qfgj.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvevan.qfgj.R;

public class CAlertDialog extends Dialog {
    /**
     * Default for mIconId, meaning it was never set; setIconId leaves the icon alone for negative
     * values.
     */
    private static final int INVAILD_ID = -1;

    private TextView mTitleView;
    private ImageView mIconView;
    private TextView mMessageView;
    private Button mButtonPositive;
    private Button mButtonNegative;
    private Button mButtonClose;

    private Drawable mIcon;
    private Drawable mDrawableLeft;
    private int mIconId = INVAILD_ID;
    private int mTitleId;
    private CharSequence mTitle;
    private CharSequence mMessage;
    private int mMessageId;    
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonCloseText;
    
    /**
     * Text for the lone button when neither positive nor negative text was given; initView fills
     * it in.
     */
    private CharSequence mDefaultButtonText;
    
    private onPositiveListener mPositiveListener;
    private onNegativeListener mNegativeListener;
    private onCloseListener mCloseListener;
    
    /**
     * One handler is shared by the icon and all three buttons and is routed by view id. Each
     * branch dismisses first and then calls its listener only if one was set, so a null listener
     * just closes the dialog.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button1:
				dismiss();
				if (null != mPositiveListener) {
					mPositiveListener.onPositive();
				}
				break;
			case R.id.button2:
				dismiss();
				if (null != mNegativeListener) {
					mNegativeListener.onNegative();
				}
				break;
			// Tapping the icon behaves exactly like the close button.
			case R.id.icon:
			case R.id.button3:
				dismiss();
				if (null != mCloseListener) {
					mCloseListener.onClose();
				}
				break;
			default:
				break;
			}
		}
	};
    
    /**
     * Both constructors are private, so instances come only from Builder.create, which uses this
     * themed one.
     */
    private CAlertDialog(Context context, int theme) {
        super(context, theme);
    }
    
    private CAlertDialog(Context context) {
        super(context);
    }

    /**
     * 适用于对话框有两个按钮，一个关闭按钮的布局。当1/3按钮有文字时则显示差不多的布局
     */
    private void adjustButtons(){
    	// There are three cases. If all three texts are set, all buttons show their texts. If
    	// positive and negative are set but close is not, the close button is hidden. Anything
    	// else collapses to one positive button.
    	if (mButtonPositiveText != null && mButtonNegativeText != null
        		&& mButtonCloseText != null) {
    		mButtonPositive.setText(mButtonPositiveText);
    		mButtonNegative.setText(mButtonNegativeText);
    		mButtonClose.setText(mButtonCloseText);
        } else if (mButtonPositiveText != null && mButtonNegativeText != null
        		&& mButtonCloseText == null) {
    		mButtonClose.setVisibility(View.GONE);
    		mButtonPositive.setText(mButtonPositiveText);
    		mButtonNegative.setText(mButtonNegativeText);
        } else {
        	// In the single-button case the positive text wins, then the negative text moved onto
        	// the positive button, then the default. Example: with only negative "Cancel" and
        	// close "X" set, one button reads "Cancel" and its click still fires the positive
        	// listener.
        	if (mButtonPositiveText != null) {
            	
            } else if (mButtonNegativeText != null) {
            	mButtonPositiveText = mButtonNegativeText;
        	} else {
            	mButtonPositiveText = mDefaultButtonText;
			}
        	mButtonNegative.setVisibility(View.GONE);
        	mButtonClose.setVisibility(View.GONE);
    		mButtonPositive.setText(mButtonPositiveText);
    		
    		// 必须修改layout所使用的控件的layout更参数。直接在LinearLayout.LayoutParams
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mButtonPositive.getLayoutParams();
    		// The cast requires the button's parent to be a LinearLayout, or it throws
    		// ClassCastException; setLayoutParams is what makes the changed weight take effect.
    		params.weight = 0.5f;
    		mButtonPositive.setLayoutParams(params);
		}
    }
    
    /**
     * Runs once from onCreate, after initView, and copies every stored field into the views. A
     * null mIcon keeps whatever image the layout declares. adjustButtons runs last because it may
     * hide buttons and overwrite mButtonPositiveText.
     */
    private void buildView() {
    	mIconView.setOnClickListener(mClickListener);
        mButtonPositive.setOnClickListener(mClickListener);
        mButtonNegative.setOnClickListener(mClickListener);
        mButtonClose.setOnClickListener(mClickListener);
        
        if (null != mIcon) {
			mIconView.setImageDrawable(mIcon);
		}
        mTitleView.setText(mTitle);
        mMessageView.setText(mMessage);
        // A null mDrawableLeft clears any left drawable, so the message has no image unless one
        // was set.
        mMessageView.setCompoundDrawablesWithIntrinsicBounds(mDrawableLeft, null, null, null);
        adjustButtons();
    }
    
    /**
     * Every lookup here depends on setContentView having run; before onCreate these fields stay
     * null.
     */
    private void initView() {
    	mTitleView =(TextView) findViewById(R.id.title);
    	mIconView = (ImageView) findViewById(R.id.icon);
    	mMessageView = (TextView) findViewById(R.id.message);
    	mButtonPositive = (Button) findViewById(R.id.button1);
    	mButtonNegative = (Button) findViewById(R.id.button2);
    	mButtonClose =  (Button) findViewById(R.id.button3);
    	
    	mDefaultButtonText = "确定";
    }
    
    /**
     * These three setters are private and reached only through Params.apply. They only store text,
     * which matters only before onCreate, when adjustButtons reads it.
     */
    private void setButtonCloseText(CharSequence buttonCloseText) {
		mButtonCloseText = buttonCloseText;
	}
    
    private void setButtonNegativeText(CharSequence buttonNegativeText) {
		mButtonNegativeText = buttonNegativeText;
	}
    
    private void setButtonPositiveText(CharSequence buttonPositiveText) {
		mButtonPositiveText = buttonPositiveText;
	}
    
    /**
     * These getters return null until onCreate has run, because the buttons are looked up in
     * initView.
     */
    public Button getmButtonCLose() {
		return mButtonClose;
	}
    
    public Button getmButtonNegative() {
		return mButtonNegative;
	}
    
    public Button getmButtonPositive() {
		return mButtonPositive;
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order is fixed: the layout must be set before initView looks up views, and initView
		// must run before buildView uses them.
		setContentView(R.layout.c_alert_dialog);
		initView();
		buildView();
	}
    
    public void setCloseListener(onCloseListener closeListener) {
		this.mCloseListener = closeListener;
	}
    
    public void setDrawableLeft(Drawable drawableLeft) {
		this.mDrawableLeft = drawableLeft;
	}
       
    public void setDrawableLeftId(int resID) {
        // The drawable is resolved immediately, but like setDrawableLeft it is only stored, so it
        // shows only if set before onCreate runs buildView.
        setDrawableLeft(getContext().getResources().getDrawable(resID));
    }
    
    public void setIcon(Drawable icon) {
    	this.mIcon = icon;
    	// Before onCreate only mIcon is stored and buildView applies it; afterwards the view
    	// changes at once. A null icon is stored but never clears an image already shown.
    	if (null != mIconView && null != this.mIcon) {
    		mIconView.setImageDrawable(mIcon);
		}
	}
    
    /**
     * 如果大于0说明资源存在，0就影藏图标。负数未设置状态。
     */
    public void setIconId(int iconId) {
    	// The id is applied only when the icon view already exists, after onCreate; otherwise it
    	// is only kept in mIconId. Example: setIconId(0) after show() hides the icon, and
    	// setIconId(-1) changes nothing.
    	this.mIconId = iconId;
		if (null != mIconView) {
			if (mIconId > 0) {
				mIconView.setImageResource(iconId);
			} else if (mIconId == 0) {
				mIconView.setVisibility(View.GONE);
			}
		}
	}
    
    public void setMessage(CharSequence message) {
		this.mMessage = message;
		// The view is updated at once if it exists; before onCreate the text waits in mMessage for
		// buildView.
		if (null != mMessageView) {
			mMessageView.setText(message);
		}
	}
    
    public void setMessageId(int messageId) {
		this.mMessageId = messageId;
		// Takes effect only when the message view already exists, after onCreate.
		if (null != mMessageView) {
			mMessageView.setText(messageId);
		}
	}

    public void setNegativeListener(onNegativeListener negativeListener) {
		this.mNegativeListener = negativeListener;
	}
    
    public void setPositiveListener(onPositiveListener positiveListener) {
		this.mPositiveListener = positiveListener;
	}
    
    @Override
    public void setTitle(CharSequence title) {
    	// Overrides Dialog.setTitle so the text goes to the custom title view instead of the
    	// window title; before onCreate it is kept in mTitle for buildView.
    	this.mTitle = title;
		if (null != mTitleView) {
			mTitleView.setText(title);
		}
	}
    
    public void setTitleId(int titleId) {
		this.mTitleId = titleId;
		// As with setMessageId, the title changes only once the view exists.
		if (null != mTitleView) {
			mTitleView.setText(titleId);
		}
	}
    
    /**
     * Holds everything a Builder collects until create() makes the dialog. Null fields mean "not
     * set" and apply skips them, so the dialog keeps its own defaults.
     */
    static class Params {
    	
    	private Drawable mIcon;
    	private Drawable mDrawableLeft;
    	private CharSequence mTitle;
    	private CharSequence mMessage;

    	private CharSequence mButtonNegativeText;
    	private CharSequence mButtonPositiveText;
    	private CharSequence mButtonCloseText;
    	private onPositiveListener mPositiveListener;
        private onNegativeListener mNegativeListener;
        private onCloseListener mCloseListener;
    	
        private Params() {
        }
    	
		/**
		 * Called by create() before the dialog is shown, so the private text setters run before
		 * onCreate and adjustButtons sees their values. Listeners are copied even when null,
		 * because the click handler checks for null.
		 */
		public void apply(CAlertDialog dialog) {
			if (null != mIcon) {
				dialog.setIcon(mIcon);
			}
			if (null != mDrawableLeft) {
				dialog.setDrawableLeft(mDrawableLeft);
			}
			if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
			
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }

            if (mButtonNegativeText != null) {
                dialog.setButtonNegativeText(mButtonNegativeText);
            }
            if (mButtonPositiveText != null) {
                dialog.setButtonPositiveText(mButtonPositiveText);
            }
            if (mButtonCloseText != null) {
                dialog.setButtonCloseText(mButtonCloseText);
            }
            
            dialog.setPositiveListener(mPositiveListener);
            dialog.setNegativeListener(mNegativeListener);
            dialog.setCloseListener(mCloseListener);
		}
    	
    }
    
    /**
     * Collects dialog settings through chained calls, and each setter returns this. The int
     * overloads resolve resources through mContext at call time, so Params holds only resolved
     * text and drawables.
     */
    public static class Builder {

        private Params mParams;
        private Context mContext;
        private int mTheme;
        
        public Builder(Context context) {
            mParams = new Params();
            mContext = context;
            // Without a theme argument the dialog uses R.style.DialogStyle.
            mTheme = R.style.DialogStyle;
        }
        
        public Builder(Context context, int theme) {
        	mParams = new Params();
            mContext = context;
            mTheme = theme;
        }

        /**
         * Each call makes a new dialog from the same Params, so one Builder can produce several
         * dialogs with the same settings.
         */
        public CAlertDialog create() {
        	CAlertDialog dialog = new CAlertDialog(mContext, mTheme);
        	mParams.apply(dialog);
            return dialog;
        }
        
        public Builder setButtonCloseText(int buttonCloseTextId) {
            mParams.mButtonCloseText = mContext.getText(buttonCloseTextId);
            return this;
        }
        
        public Builder setButtonCloseText(CharSequence buttonCloseText) {
            mParams.mButtonCloseText = buttonCloseText;
            return this;
        }
         
        public Builder setButtonNegativeText(int buttonNegativeTextId) {
            mParams.mButtonNegativeText = mContext.getText(buttonNegativeTextId);
            return this;
        }
        
        public Builder setButtonNegativeText(CharSequence buttonNegativeText) {
            mParams.mButtonNegativeText = buttonNegativeText;
            return this;
        }
        
        public Builder setButtonPositiveText(int buttonPositiveTextId) {
            mParams.mButtonPositiveText = mContext.getText(buttonPositiveTextId);
            return this;
        }
        
        public Builder setButtonPositiveText(CharSequence buttonPositiveText) {
            mParams.mButtonPositiveText = buttonPositiveText;
            return this;
        }
        
        public Builder setCloseListener(onCloseListener closeListener) {
            mParams.mCloseListener = closeListener;
            return this;
        }
        
        public Builder setDrawableLeft(int resID) {
        	mParams.mDrawableLeft = mContext.getResources().getDrawable(resID);
            return this;
        }
        
        public Builder setDrawableLeft(Drawable drawableLeft) {
        	mParams.mDrawableLeft = drawableLeft;
            return this;
        }
        
        public Builder setIcon(int resID) {
        	mParams.mIcon = mContext.getResources().getDrawable(resID);
            return this;
        }
        
        public Builder setIcon(Drawable icon) {
        	mParams.mIcon = icon;
            return this;
        }
        
        public Builder setMessage(int messageId) {
        	mParams.mMessage =mContext.getText(messageId);
        	return this;
		}
        
        public Builder setMessage(CharSequence message) {
        	mParams.mMessage = message;
        	return this;
		}
        
        public Builder setNegativeListener(onNegativeListener negativeListener) {
        	mParams.mNegativeListener = negativeListener;
        	return this;
		}
        
        public Builder setPositiveListener(onPositiveListener positiveListener) {
        	mParams.mPositiveListener = positiveListener;
        	return this;
		}
        
        public Builder setTitle(int titleId) {
        	mParams.mTitle =mContext.getText(titleId);
        	return this;
		}
        
        public Builder setTitle(CharSequence title) {
        	mParams.mTitle = title;
        	return this;
        }
        
        public CAlertDialog show() {
            CAlertDialog dialog = create();
            // Dialog.show runs onCreate on first display, which inflates the layout and applies
            // the stored settings.
            dialog.show();
            return dialog;
        }
    }

    /**
     * Each listener is called after the matching click has dismissed the dialog.
     */
    public interface onCloseListener {
        void onClose();
    }

    public interface onNegativeListener {
        void onNegative();
    }
    
    public interface onPositiveListener {
        void onPositive();
    }
}
