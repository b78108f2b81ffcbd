/*
 * Full-screen wait overlay drawn inside the activity's own view tree rather than in a separate
 * window. The constructor inflates R.layout.wait_popup and wraps it in a MyFrameLayout sized to
 * the screen. show adds that wrapper to the activity's layout root and starts the spin, dismiss
 * removes it, and isShowing tracks which of the two ran last. The wrapper swallows touches and
 * closes the overlay on a press outside the mask area.
 */
package com.renvevan.qfgj.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;

import unnamed.AppLog;

public class WaitPopup {

	public static final String Tag = "WaitPopup";

	private ImageView circleImg;
	private Animation animation;

	private LinearLayout selectL;
	private BaseActivity context;

	private RelativeLayout maskR;

	private boolean isShowing = false;
	
	private String  msg;

	private View m_vRoot;
	private MyFrameLayout m_popView;

	public class MyFrameLayout extends FrameLayout {

		public MyFrameLayout(Context context) {
			super(context);
		}

		public MyFrameLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public MyFrameLayout(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Returns true for every event that does not trigger a dismiss, so touches never reach the
		 * views underneath while the overlay is up.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			boolean res = true;
			int eventX = (int) event.getX();
			int eventY = (int) event.getY();
			AppLog.error(Tag, "action=" + event.getAction() + ",X="
					+ eventX + ",Y=" + eventY);
			AppLog.error(Tag, "w=" + maskR.getWidth()
					+ ",h=" + maskR.getMeasuredHeight()
					+ ",startY=" + maskR.getTop());
			// A press counts as outside when x falls off the mask's width, or y is above the
			// mask's top or at least one frame height below it. For example, with mask top 100 and
			// frame height 800, a press at y 50 or y 900 dismisses but one at y 500 does not.
			if (event.getAction() == MotionEvent.ACTION_DOWN
					&& (eventX < 0
					|| eventX >= maskR.getWidth() 
					|| eventY < maskR.getTop() 
					|| eventY >= maskR.getTop() + getHeight())) {
				AppLog.error(Tag, "dismiss");
				dismiss();

				// After dismissing, the result comes from FrameLayout's default handling rather
				// than the fixed true.
				res = super.onTouchEvent(event);
			}
			return res;
		}
	}

	public WaitPopup(BaseActivity context) {
		this.context = context;
		m_vRoot = context.getLayoutInflater().inflate(R.layout.wait_popup, null);
		initUI(m_vRoot);

		m_popView = new MyFrameLayout(context);
		// Sizing the content to the screen width and height from App makes the mask cover the
		// whole display.
		m_popView.addView(m_vRoot, App.getInstance().getScreenWidth(),
				App.getInstance().getScreenHeight());
		m_popView.setFocusable(true);
	
	}

	private static ViewGroup getRootView(BaseActivity context) {
		// The first child of android.R.id.content is the root of the activity's own layout, so
		// that root must be a ViewGroup for the cast to succeed.
		ViewGroup root = (ViewGroup) ((ViewGroup) context.findViewById(android.R.id.content))
				.getChildAt(0);
		return root;
	}

	// 初始化ui
	private void initUI(View view) {
		maskR = (RelativeLayout) view.findViewById(R.id.maskR);//遮罩层
		circleImg = (ImageView) view.findViewById(R.id.circleImg);
		selectL = (LinearLayout) view.findViewById(R.id.selectL);
		animation = AnimationUtils.loadAnimation(context, R.anim.wait_rotate); 
		circleImg.setAnimation(animation);
		//导航页面处理
		if(context.getClass().getName().equals(
				"com.renvevan.qfgj.transaction.NavigationActivity")){
			selectL.setVisibility(View.INVISIBLE);
		}else{
			selectL.setVisibility(View.GONE);
		}

	}
	private void showAnimation(){
		//动画效果的设定
		circleImg.setAnimation(animation);
	}

	public void dismiss() {
		// Removes the wrapper from the same root that show added it to, looked up again each time.
		getRootView(context).removeView(m_popView);
		circleImg.clearAnimation();
		isShowing = false;
	}

	public boolean isShowing() {
		return isShowing ;
	}
	
	public void setMsg(String s){
		msg = s;
	}
	
	public void show() {
		isShowing = true;
		// MATCH_PARENT on the wrapper stretches it over the whole root layout.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getRootView(context).addView(m_popView, lp);
		showAnimation();
	}
}
