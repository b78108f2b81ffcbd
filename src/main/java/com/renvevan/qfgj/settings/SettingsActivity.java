/*
 * Shows a settings menu of five rows. Four rows open other screens, and the quit row logs the user
 * out. The logout request is sent, local user data is cleared at once, and the home screen is
 * started as the root of a new task. The reply to the logout request is ignored because
 * netFinishOk is empty.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.mode.settings.LogOut;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.GlobalInfo;

public class SettingsActivity extends SuperActivity implements View.OnClickListener {
	private RelativeLayout pwdBar, gestureBar, loginRecordsBar, aboutBar, quitBar;

	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("设置");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	private void bindViews() {
		pwdBar = (RelativeLayout) findViewById(R.id.bar_pwd);
		gestureBar = (RelativeLayout) findViewById(R.id.bar_gesture);
		loginRecordsBar = (RelativeLayout) findViewById(R.id.bar_login_records);
		aboutBar = (RelativeLayout) findViewById(R.id.bar_about);
		quitBar = (RelativeLayout) findViewById(R.id.bar_quit);

	}

	private void setListeners() {
		pwdBar.setOnClickListener(this);
		gestureBar.setOnClickListener(this);
		loginRecordsBar.setOnClickListener(this);
		aboutBar.setOnClickListener(this);
		quitBar.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks are dispatched by view id, and all five rows share this one listener.
		switch (v.getId()) {
		case R.id.bar_pwd:
			startActivity(new Intent(SettingsActivity.this, ResetPwdActiviy.class));
			break;
		case R.id.bar_gesture:
			startActivity(new Intent(SettingsActivity.this, GestureSettingActiviy.class));
			break;
		case R.id.bar_login_records:
			startActivity(new Intent(SettingsActivity.this, LoginRecordsActiviy.class));
			break;
		case R.id.bar_about:
			startActivity(new Intent(SettingsActivity.this, AboutActiviy.class));
			break;
		case R.id.bar_quit:
			// The logout request is sent with null params, and the local logout runs right away
			// without waiting for a reply.
			LogOut.doRequest(null, this);
			logoutAndGoHome();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		bindViews();
		setListeners();
	}

	@Override
	public void netFinishOk(String url, BaseRes resData, String obj) {

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 登出并加载首页
	 * 
	 */
	private void logoutAndGoHome() {
		// User data is cleared before home is launched, so the home screen starts in the
		// logged-out state.
		GlobalInfo.clearUserData();
		Intent intent = new Intent(SettingsActivity.this, ProductHome.class);
		// NEW_TASK together with CLEAR_TASK removes every existing activity in the task, so the
		// back button cannot return to screens from the signed-in session.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
