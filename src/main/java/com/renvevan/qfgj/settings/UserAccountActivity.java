/*
 * Shows the jf and sp balances for the current uid, which are fetched once on create. Tapping
 * either row opens AccountFlowActivity, and the account_type extra tells that screen which account
 * to show.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.settings.AccountInfo;
import com.renvevan.qfgj.product.SuperActivity;

public class UserAccountActivity extends SuperActivity implements View.OnClickListener {
	private RelativeLayout jfBar, spBar;
	private TextView jfAccountView, spAccountView;

	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("我的账户");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	private void loadAccountInfo() {
		AccountInfo.Params params = new AccountInfo.Params();
		// The uid comes from App.userPrefs, so the balances are those of whichever user is stored
		// there.
		params.uid = App.userPrefs.getUid();
		AccountInfo.doRequest(params, this);
		// The wait dialog key matches the operation type that netFinishOk checks to recognise the
		// balance reply.
		showWaitDialog(null, RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType());
	}

	private void bindViews() {
		jfBar = (RelativeLayout) findViewById(R.id.bar_jf);
		spBar = (RelativeLayout) findViewById(R.id.bar_sp);
		jfAccountView = (TextView) findViewById(R.id.tv_jf_account);
		spAccountView = (TextView) findViewById(R.id.tv_sp_account);
	}

	private void setListeners() {
		jfBar.setOnClickListener(this);
		spBar.setOnClickListener(this);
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
	public void netFinishOk(String url, BaseRes resData, String obj) {
		// Replies for any other operation are ignored, and a reply for this one fills both balance
		// views.
		if (RequestInfo.MYACCOUNT_MOUNT_URL.getOperationType().equals(url)) {
			AccountInfo result = (AccountInfo) resData;
			jfAccountView.setText(result.amount_jf);
			spAccountView.setText(result.amount_sp);
			if (isFinishing()) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_jf:
			Intent jfIntent = new Intent(this, AccountFlowActivity.class);
			// Both rows open the same activity and differ only in this extra, "jf" here and "sp"
			// below.
			jfIntent.putExtra("account_type", "jf");
			startActivity(jfIntent);
			break;

		case R.id.bar_sp:
			Intent spIntent = new Intent(this, AccountFlowActivity.class);
			spIntent.putExtra("account_type", "sp");
			startActivity(spIntent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useraccount);
		bindViews();
		setListeners();
		loadAccountInfo();
	}
}
