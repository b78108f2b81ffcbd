/*
 * Modal wait dialog showing a rotating image and a message line. The layout is chosen at
 * construction and inflated in onCreate, which also finds the image and text and loads the
 * rotation. show reattaches the rotation once the dialog is up, and dismiss clears it. setIcon and
 * setMsg use views found in onCreate, so they need the dialog to have been shown first.
 */
package com.renvevan.qfgj.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;

public class WaitDialog extends Dialog{
	private Context context;
	private int id=0;
	private ImageView circleImg;
	private Animation animation;

	private TextView tv;
	
	private CharSequence msg;
	public WaitDialog(Context context, int id) {
		// 使用自定义样式
		super(context, R.style.wait_dialog);
		this.context = context;
		this.id = id;
	}
	public WaitDialog(Context context,int theme, int id) {
		super(context, theme);
		this.context = context;
		this.id = id;
	}
	public WaitDialog(Context context){
		// 使用自定义样式
		super(context, R.style.wait_dialog);
		this.context = context;
		// Without an explicit layout, this constructor falls back to R.layout.wait_dialog.
		this.id = R.layout.wait_dialog;
	}
	
	private void showAnimation(){
		//动画效果的设定
		circleImg.setAnimation(animation);
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// circleImg is set only once onCreate has run, so dismissing a dialog that was never shown
		// skips the clear.
		if (circleImg != null)
			circleImg.clearAnimation();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(id);
		
		circleImg = (ImageView) findViewById(R.id.circleImg);
		
		animation = AnimationUtils.loadAnimation(context, R.anim.wait_rotate); 
		circleImg.setAnimation(animation);
		
		tv = (TextView) findViewById(R.id.content);		

		// Touches outside the dialog do not close it.
		setCanceledOnTouchOutside(false);
		
	}
	
	public void setIcon(int resId){
		circleImg.setImageResource(resId);
	}
	
	public void setMsg(String s){
		// A null message leaves the current text as it is.
		if ( s != null)
			tv.setText(s);
	}
	
	@Override
	public void show() {
		super.show();
		// Reattaches the animation after super.show(), which runs onCreate on the first show.
		showAnimation();
	}
}
