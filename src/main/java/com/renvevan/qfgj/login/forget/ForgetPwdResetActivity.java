/*
 * Final step of password recovery: the user enters a new password twice. Once both pass the
 * on-screen checks, it is sent with the mobile from the launching intent as a ResetPwd request,
 * encrypted by CipherUtil when AppConstants.encryptEnabled is set. A "Y" reply shows a success
 * dialog whose confirm button calls loginAfterReset, which logs in with that mobile and password.
 * The login reply stores the session in UserPrefs, sends PrepareMsg and opens ProductHome.
 * Failures of either request show the fail dialog.
 */
package com.renvevan.qfgj.login.forget;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.ClearEditText;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.mode.home.PrepareMsg;
import com.renvevan.qfgj.mode.login.Login;
import com.renvevan.qfgj.mode.login.forget.ResetPwd;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppConstants;
import unnamed.CipherUtil;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * 忘记密码第2步
 * 
 * @explain 进入界面需要传入的参数为手机号码，key=mobile
 */
public class ForgetPwdResetActivity extends SuperActivity implements
		View.OnClickListener {

	/**
	 * 界面控件定义
	 */
	private ClearEditText newPwdEdit, repeatPwdEdit;
	private ImageView newPwdCheck, repeatPwdCheck;
	private Button commitButton;

	/**
	 * Reassigned from UserPrefs.getInstance before each use rather than set once.
	 */
	private UserPrefs userSession;
	private CAlertDialog alertDialog;

	private void initViews() {
		newPwdEdit = (ClearEditText) findViewById(R.id.clearEditTextNew);
		repeatPwdEdit = (ClearEditText) findViewById(R.id.clearEditTextRepeat);
		newPwdCheck = (ImageView) findViewById(R.id.iv_new_check);
		repeatPwdCheck = (ImageView) findViewById(R.id.iv_repeat_check);
		commitButton = (Button) findViewById(R.id.bt_commit);
	}

	/**
	 * 显示成功信息弹框
	 * 
	 * @param msg
	 */
	private void showSuccessDialog(String msg) {
		alertDialog = new CAlertDialog.Builder(ForgetPwdResetActivity.this)
				.setTitle(R.string.dialog_title_text).setMessage(msg)
				.setDrawableLeft(R.drawable.alert_success)
				.setButtonPositiveText("确 定").create();
		alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {

			@Override
			public void onPositive() {
				alertDialog.dismiss();
				loginAfterReset();

			}
		});
		alertDialog.show();
		alertDialog.setIconId(0);
	}

	private void bindListeners() {
		// Starting with both check icons and the submit button disabled and hidden means nothing
		// can be submitted until the watchers have judged real input.
		newPwdCheck.setEnabled(false);
		repeatPwdCheck.setEnabled(false);
		commitButton.setEnabled(false);
		newPwdCheck.setVisibility(View.INVISIBLE);
		repeatPwdCheck.setVisibility(View.INVISIBLE);
		newPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newPwd = newPwdEdit.getText().toString();
				String repeatPwd = repeatPwdEdit.getText().toString();
				// Editing the new password re-evaluates both checks, so changing it after the
				// fields matched turns the match and submit off again. For example, "abc123" in
				// both fields enables submit if isValidPassword accepts it; appending "4" to the
				// new password then disables it.
				newPwdCheck.setEnabled(ResourceUtils.isValidPassword(newPwd));
				repeatPwdCheck.setEnabled(newPwdCheck.isEnabled()
						&& newPwd.equals(repeatPwd));

				// Visibility only tracks whether a field is empty. The enabled state carries the
				// check result, and that is what commitButton follows.
				newPwdCheck.setVisibility(ResourceUtils.isEmpty(newPwd) ? View.INVISIBLE
						: View.VISIBLE);
				repeatPwdCheck
						.setVisibility(ResourceUtils.isEmpty(repeatPwd) ? View.INVISIBLE
								: View.VISIBLE);
				commitButton.setEnabled(newPwdCheck.isEnabled()
						&& repeatPwdCheck.isEnabled());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		repeatPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String newPwd = newPwdEdit.getText().toString();
				String repeatPwd = repeatPwdEdit.getText().toString();
				// This watcher reads newPwdCheck's enabled state as the other watcher left it
				// rather than revalidating. So a match counts only once the new password has
				// already passed isValidPassword.
				repeatPwdCheck.setEnabled(newPwdCheck.isEnabled()
						&& newPwd.equals(repeatPwd));

				newPwdCheck.setVisibility(ResourceUtils.isEmpty(newPwd) ? View.INVISIBLE
						: View.VISIBLE);
				repeatPwdCheck
						.setVisibility(ResourceUtils.isEmpty(repeatPwd) ? View.INVISIBLE
								: View.VISIBLE);
				commitButton.setEnabled(newPwdCheck.isEnabled()
						&& repeatPwdCheck.isEnabled());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		commitButton.setOnClickListener(this);
	}

	/**
	 * 显示失败信息弹框
	 * 
	 * @param msg
	 */
	private void showFailDialog(String msg) {
		userSession = UserPrefs.getInstance(this);
		alertDialog = new CAlertDialog.Builder(ForgetPwdResetActivity.this)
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

	/**
	 * 向服务器提交重置密码
	 */
	private void submitResetPwd() {
		showWaitDialog(null, RequestInfo.MOBILE_REGISTER.getOperationType());
		ResetPwd.Params params = new ResetPwd.Params();
		// Read again from the launching intent; this is the value ForgetPwd2Activity put under
		// "mobile".
		params.mobile = getIntent().getStringExtra("mobile");
		String newPwd = newPwdEdit.getText().toString();
		// loginAfterReset repeats the same encrypt-or-plain choice, so both requests carry the
		// password in one form.
		params.password = AppConstants.encryptEnabled ? CipherUtil
				.encrypt(newPwd) : newPwd;

		ResetPwd.doRequest(params, this);
	}

	/**
	 * 重置密码成功后，后台自动登录
	 */
	private void loginAfterReset() {
		showWaitDialog(null, RequestInfo.LOGIN.getOperationType());
		Login.Params params = new Login.Params();
		params.logInID = getIntent().getStringExtra("mobile");
		// The password is read back from the field when the success dialog is confirmed, so the
		// field must still hold the password that was reset.
		String newPwd = newPwdEdit.getText().toString();
		params.password = AppConstants.encryptEnabled ? CipherUtil
				.encrypt(newPwd) : newPwd;
		params.type = 3;
		params.logInType = 2;
		params.is_register = 1;
		params.version_client = App.getVersionName(this);
		userSession = UserPrefs.getInstance(this);
		// The phone is committed to UserPrefs before the login request is sent, so it is kept even
		// if the login fails.
		userSession.setPhone(params.logInID);
		userSession.commit();
		Login.doRequest(params, this);
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("设置新密码");
		getTitleBar().setLeftImage(R.drawable.btn_back);

	}

	@Override
	public int netErr(String type, int arg0, String arg1, String arg2) {
		// Codes 1 and 2 give the fixed network and server texts and return 1. Other codes show
		// arg1 in the fail dialog and return 2 when the type is the reset or the login, and go to
		// networkResultErr with 1 otherwise.
		int ret = 1;

		// 1: 网络异常, 2: 服务器数据异常
		if (arg0 == 1) {
			networkResultErr(getString(R.string.net_unusual));
		} else if (arg0 == 2) {
			networkResultErr(getString(R.string.server_unusual));
		} else if (RequestInfo.FORGET_RESET_PWD.getOperationType().equals(type)
				|| RequestInfo.LOGIN.getOperationType().equals(type)) {
			showFailDialog(arg1);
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
		if (RequestInfo.FORGET_RESET_PWD.getOperationType().equals(type)) {
			ResetPwd rs = (ResetPwd) res;
			// A reply other than "Y" shows the fail dialog with the register_fail text, and no
			// login is attempted.
			if (rs.result.equals("Y")) {
				showSuccessDialog(ResourceUtils
						.getString(R.string.forget_reset_ok));
			} else {
				showFailDialog(ResourceUtils
						.getString(R.string.register_fail));
			}
		} else if (RequestInfo.LOGIN.getOperationType().equals(type)) {
			Login rs = (Login) res;
			userSession = UserPrefs.getInstance(this);
			// The key, the uid and a false need-verify flag are committed together before leaving,
			// so ProductHome starts with them already stored.
			userSession.setKeyCrypt(rs.encryptedKey);
			userSession.setUid(rs.uid);
			userSession.setNeedVerify(Boolean.valueOf(false));
			userSession.commit();
			// 获取预取数据
			PrepareMsg.doRequest(null);
			// ProductHome receives isNeedUpdateUserInfo = true, and finish removes this screen so
			// back does not return to the reset form.
			Intent intent = new Intent(this, ProductHome.class);
			intent.putExtra("isNeedUpdateUserInfo", true);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit:
			if (commitButton.isEnabled()) {
				submitResetPwd();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd_reset);
		initViews();
		bindListeners();
	}

	@Override
	public void onLeftClick(android.view.View v) {
		super.onLeftClick(v);
		finish();
	}
}
