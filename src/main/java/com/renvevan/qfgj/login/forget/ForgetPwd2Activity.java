/*
 * Second step of password recovery: the user types the SMS code sent for the mobile number passed
 * in by the previous screen. The code, that mobile and the device's open UDID go out as a
 * FORGET_MOBILE_CHECK request, and the result comes back to this activity's netFinishOk or netErr.
 * A "Y" reply forwards the same mobile to ForgetPwdResetActivity and finishes this screen.
 */
package com.renvevan.qfgj.login.forget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.mode.login.forget.ForgetMoblieCheck;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * 忘记密码第1-1步
 * 
 * @explain 进入界面需要传入的参数为手机号码，key=mobile
 */
public class ForgetPwd2Activity extends SuperActivity {

	/**
	 * 界面控件定义
	 */
	private EditText codeEdit;
	private Button commitButton;

	/**
	 * 传递参数
	 */
	private String mobile;

	private CAlertDialog alertDialog;

	private void initViews() {
		codeEdit = (EditText) findViewById(R.id.et_verify);
		commitButton = (Button) findViewById(R.id.bt_commit);
	}

	/**
	 * 显示错误信息弹框
	 * 
	 * @param msg
	 */
	private void showErrorDialog(String msg) {
		alertDialog = new CAlertDialog.Builder(ForgetPwd2Activity.this)
				.setTitle(R.string.dialog_title_text).setMessage(msg)
				.setDrawableLeft(R.drawable.alert_fail)
				.setButtonPositiveText("确 定").create();
		alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {

			@Override
			public void onPositive() {
				alertDialog.dismiss();

			}
		});
		alertDialog.show();
		alertDialog.setIconId(0);
	}

	private void bindListeners() {
		codeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enabling is recomputed from the whole field text on every edit, not from the
				// change arguments, so typing, pasting, deleting and clearing all follow one rule.
				// A disabled button delivers no clicks, which keeps submitMobileCheck from sending
				// a code that isSmsCodeValid rejects.
				commitButton.setEnabled(ResourceUtils.isSmsCodeValid(codeEdit.getText().toString()));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {		

			}
		});
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitMobileCheck();
			}

		});
	}

	/**
	 * 提交校验验证码
	 */
	private void submitMobileCheck() {
		ForgetMoblieCheck.Params params = new ForgetMoblieCheck.Params();
		// mobile comes only from the launching intent, so if the "mobile" extra was missing, null
		// is sent here.
		params.mobile = mobile;
		params.code = codeEdit.getText().toString();
		UserPrefs userSession = UserPrefs.getInstance(this);
		// The same UUID from getOpenUdid is sent by the code request and the image request on the
		// previous screen, so the server can match this check to them.
		params.UUID = userSession.getOpenUdid();

		ForgetMoblieCheck.doRequest(params, this);
		showWaitDialog(null, RequestInfo.FORGET_MOBILE_CHECK.getOperationType());
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("忘记密码");
		getTitleBar().setLeftImage(R.drawable.btn_back);

	}

	@Override
	public int netErr(String type, int arg0, String arg1, String arg2) {
		// Returns 2 only when a failed check is shown in this screen's own dialog, and 1
		// otherwise. For example, arg0 = 1 gives the network text and returns 1, while a check
		// failure with arg0 = 0 shows arg1 in the dialog and returns 2. The status codes are
		// tested first, so a network failure of the check still takes the generic path.
		int ret = 1;

		// 1: 网络异常, 2: 服务器数据异常
		if (arg0 == 1) {
			networkResultErr(getString(R.string.net_unusual));
		} else if (arg0 == 2) {
			networkResultErr(getString(R.string.server_unusual));
		} else if (RequestInfo.FORGET_MOBILE_CHECK.getOperationType().equals(
				type)) {
			showErrorDialog(arg1);
			ret = 2;

		} else {
			networkResultErr(arg1);
		}

		hideWaitDialog(type);
		return ret;
	}

	@Override
	public void netFinishOk(String type, BaseRes res, String strInfo) {
		super.netFinishOk(type, res, strInfo);
		if (RequestInfo.FORGET_MOBILE_CHECK.getOperationType().equals(type)) {
			ForgetMoblieCheck rs = (ForgetMoblieCheck) res;
			// Any result other than "Y" leaves the user on this screen, and nothing more happens
			// here.
			if (rs.result.equals("Y")) {
				Intent intent = new Intent(this, ForgetPwdResetActivity.class);
				intent.putExtra("mobile", mobile);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back and the title-bar button both just finish. The first step finished itself when it
		// opened this screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd2);
		if (getIntent() != null) {
			mobile = getIntent().getStringExtra("mobile");
		}
		initViews();
		bindListeners();
	}
	

	@Override
	public void onLeftClick(android.view.View v) {
		super.onLeftClick(v);
		finish();
	}
}
