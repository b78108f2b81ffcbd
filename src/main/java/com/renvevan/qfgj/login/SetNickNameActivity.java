/*
 * Runs the set-nickname screen. A confirm tap trims the input, requires 2 to 6 characters, and
 * sends a SET_NICKNAME request; a "Y" result opens the product home with isNeedUpdateUserInfo set
 * and closes this screen.
 */
package com.renvevan.qfgj.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.mode.login.Nickname;
import com.renvevan.qfgj.product.SuperActivity;

public class SetNickNameActivity extends SuperActivity {

	private EditText nicknameEdit;
	private TextView confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		initViews();
		setListeners();
	}

	private void initViews() {
		nicknameEdit = (EditText) findViewById(R.id.et_nickname);
		confirmButton = (TextView) findViewById(R.id.tv_ensure);
	}

	private void setListeners() {
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming comes first, so "  ab " is checked as "ab" (length 2, accepted), while
				// "abcdefg" (length 7) is rejected.
				String content = nicknameEdit.getText().toString().trim();
				if (TextUtils.isEmpty(content)) {
					Toast.makeText(SetNickNameActivity.this, "昵称不能为空！", Toast.LENGTH_SHORT)
						.show();
				} else if (content.length() < 2 || content.length() > 6) {
					Toast.makeText(SetNickNameActivity.this, "昵称应是2~6位汉字!", Toast.LENGTH_SHORT)
						.show();
				} else {
					Nickname.Params params = new Nickname.Params();
					params.nickname = content;
					showWaitDialog("", RequestInfo.SET_NICKNAME.getOperationType());
					Nickname.doRequest(params, SetNickNameActivity.this);
				}
			}
		});
	}

	/**
	 * Back simply closes this screen.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Left-click handling is overridden with an empty body, so the title bar's left button does
	 * nothing here.
	 */
	@Override
	public void onLeftClick(View v) {
	}

	/**
	 * Error types 1 and 2 map to the network and server messages, and any other type shows the
	 * server's description. The return value is 1 for all of them.
	 */
	@Override
	public int netErr(String operation, int errorType, String errorDesc, String action) {
		if (errorType == 1)
			networkResultErr(getString(R.string.net_unusual));
		else if (errorType == 2)
			networkResultErr(getString(R.string.server_unusual));
		else {
			networkResultErr(errorDesc);
		}
		return 1;
	}

	@Override
	public void netFinishOk(String operation, BaseRes bean, String action) {
		// The base class handles the reply first. Navigation happens only when the result is "Y";
		// any other result leaves the user on this screen.
		super.netFinishOk(operation, bean, action);
		if (RequestInfo.SET_NICKNAME.getOperationType().equals(operation)) {
			if (((Nickname) bean).result.equals("Y")) {
				Intent intent = new Intent(this, ProductHome.class);
				intent.putExtra("isNeedUpdateUserInfo", true);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("设置昵称");
	}

}
