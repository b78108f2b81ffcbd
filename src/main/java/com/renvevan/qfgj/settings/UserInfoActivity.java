/*
 * Shows the phone number, nick name and creation date from the user info stored in App.userPrefs,
 * without any network request. The views are refreshed in onCreate and again in every onResume, so
 * changes saved elsewhere, such as on the phone-change screen, appear when the user returns. Only
 * the phone row responds to taps.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.ResourceUtils;

public class UserInfoActivity extends SuperActivity implements View.OnClickListener {
	private RelativeLayout phoneBar, nameBar, dateBar;
	private TextView phoneView, nickNameView, createDateView;

	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("我的信息");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	private void bindViews() {

		phoneBar = (RelativeLayout) findViewById(R.id.bar_phone);

		nameBar = (RelativeLayout) findViewById(R.id.bar_name);

		dateBar = (RelativeLayout) findViewById(R.id.bar_date);

		phoneView = (TextView) findViewById(R.id.tv_phone_number);

		nickNameView = (TextView) findViewById(R.id.tv_nick_name);

		createDateView = (TextView) findViewById(R.id.tv_create_date);
	}

	private void setListeners() {
		// The name and date rows are bound but get no listener, so only the phone row is tappable.
		phoneBar.setOnClickListener(this);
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
		switch (v.getId()) {
		case R.id.bar_phone:
			startActivity(new Intent(UserInfoActivity.this, ModifyPhoneActivity1.class));
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfo);
		bindViews();
		setListeners();
		refreshUserInfo();
	}

	private void refreshUserInfo() {
		UserInfo info = App.userPrefs.getUserInfo();

		// When no user info is stored, every view keeps its layout text.
		if (info != null) {
			phoneView.setText(info.bind_mobile);
			// A null create_time is shown as empty text, while bind_mobile is set as it is.
			createDateView.setText(ResourceUtils.nullToEmpty(info.create_time));
			// An empty nick name leaves the view's current text in place rather than blanking it.
			if (!TextUtils.isEmpty(info.prod_username)) {
				nickNameView.setText(info.prod_username);
			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On first start this runs right after onCreate's own refresh. Later it picks up a phone
		// number saved on ModifyPhoneActivity1 when the user comes back.
		refreshUserInfo();
	}
}
