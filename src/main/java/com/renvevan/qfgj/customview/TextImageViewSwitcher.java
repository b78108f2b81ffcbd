/*
 * Cycles a ViewSwitcher through a list of text-and-background resource pairs on a timer.
 * setResourceId installs a factory that inflates the given layout for both child views and tags
 * each child with a ViewHolder holding its tv and iv children. addTextImageView queues pairs and
 * paints the first one into the current view. start posts a delayed message; its handler writes
 * the next pair into the hidden view, flips to it and posts again, until stop removes the message.
 * setResourceId must come before addTextImageView and start, because both read the ViewHolder
 * tags.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renvevan.qfgj.R;

import java.util.ArrayList;
import java.util.List;

public class TextImageViewSwitcher extends ViewSwitcher{
	
	/**
	 * Index in mHolderList of the pair now on screen; it also picks the delay from mSeparates.
	 */
	private int mTimeIndex;
	private List< Holder > mHolderList  = new ArrayList< Holder >();
	private boolean mEnableAnim = true;
	/**
	 * Bound to the Looper of the thread that builds the view, so each step runs there. Each
	 * message fills getNextView() before showNext(), so the incoming view already holds the new
	 * pair when it slides in.
	 */
	private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	mTimeIndex++;
        	// The index wraps by the number of pairs, so every pair is shown in turn. The
        	// interval for each step is picked by the index modulo the number of intervals.
        	mTimeIndex = mTimeIndex % mHolderList.size();
        	
        	View vNext = getNextView();
            Holder holder = mHolderList.get(mTimeIndex); 
            ((ViewHolder)vNext.getTag()).tv.setText(holder.textResId);
            ((ViewHolder)vNext.getTag()).iv.setBackgroundResource(holder.resId);
            showNext();
            // Example: with pairs A, B, C and mSeparates {2000, 5000}, the step after B waits 5000
            // ms, the step after C waits 2000 (2 % 2 = 0), and the step after A waits 2000.
            mHandler.sendEmptyMessageDelayed(0, mSeparates[mTimeIndex % mSeparates.length]);
        }
    };
	
	static class TextImageViewFactory implements ViewFactory{
		
		private Context 	mContext;
		private ViewGroup 	mRoot;
		private int 		mResource;
		
		public TextImageViewFactory(Context c,int resource,ViewGroup root) {
			mContext = c;
			mRoot = root;
			mResource = resource;
		}

		@Override
		public View makeView() {
			LayoutInflater factory = LayoutInflater.from(mContext);
			// With a null root, inflate returns the layout's own root view without attaching it
			// anywhere; ViewSwitcher calls makeView once for each of its two children.
			View v = factory.inflate(mResource, mRoot);
			return v;
		}
	}
	
	static class Holder {
		
		int resId;
		
		int textResId;
		
		/**
		 * The text resource comes first and the background resource second, the reverse of the
		 * field order.
		 */
		public Holder (int tresId,int resId) {
			this.textResId = tresId;
			this.resId = resId;
		}
		
	}
	
	static class ViewHolder {
		
		/**文字视图*/
		TextView tv;
		
		/**背景视图*/
		ImageView iv;
		
		private ViewHolder() {}
		
	}
	
	private int[] mSeparates ;

	public TextImageViewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		// One 2000 ms interval by default, so every step waits two seconds until setSeparate
		// replaces the array.
		mSeparates = new int[]{2000};
	}

	public void addTextImageView(int textId,int resId) {
		//初始化
		mHolderList.add(new Holder(textId,resId));
		
		// Only the first pair is written straight into the visible view, so something shows before
		// start; later pairs appear only through the handler.
		if (mHolderList.size() == 1) {
			View vCurrent = getCurrentView();
			((ViewHolder)vCurrent.getTag()).tv.setText(textId);
			((ViewHolder)vCurrent.getTag()).iv.setBackgroundResource(resId);
		}
	}

	public void setAnim(boolean enableAnim) {
		mEnableAnim = enableAnim;
	}

	public TextImageViewSwitcher(Context context) {
		super(context);
		mSeparates = new int[]{2000};
	}

	public void setResourceId(int resId) {
		setFactory(new TextImageViewFactory(getContext(), resId, null));
		
		View vCurrent = getCurrentView();
		
		ViewHolder vh = new ViewHolder();
		vh.tv = (TextView) vCurrent.findViewById(R.id.tv);
		vh.iv = (ImageView) vCurrent.findViewById(R.id.iv);
		vCurrent.setTag(vh);
		
		View vNext = getNextView();
		
		ViewHolder vh2 = new ViewHolder();
		vh2.tv = (TextView) vNext.findViewById(R.id.tv);
		vh2.iv = (ImageView) vNext.findViewById(R.id.iv);
		vNext.setTag(vh2);
	}
	
	
	public void setSeparate(int[] separate){
		mSeparates = separate;
	}
	
	/**
	 * The out animation moves the current view up by its own height while the in animation brings
	 * the next one up from one height below, each over 300 ms; with setAnim(false) no animations
	 * are set here.
	 */
	public void start(){
		if ( mEnableAnim ){
			TranslateAnimation translate = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			translate.setDuration(300);
			setOutAnimation(translate);
			
			TranslateAnimation translate2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			translate2.setDuration(300);
			setInAnimation(translate2);
		}
		
		// The first flip uses the interval for the current index, e.g. mSeparates[0] on a fresh
		// start.
		mHandler.sendEmptyMessageDelayed(0, mSeparates[mTimeIndex % mSeparates.length]);
	}
	
	public void stop() {
		// Clearing both animations means a later start with animations disabled flips instantly.
		// Removing message 0 ends the loop, and mTimeIndex is kept, so a restart resumes from the
		// pair on screen.
		setOutAnimation(null);
		setInAnimation(null);
		mHandler.removeMessages(0);
	}
	
}
