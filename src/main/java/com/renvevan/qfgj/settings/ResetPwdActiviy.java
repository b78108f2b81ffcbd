/*
 * Runs a change-password form with old, new and repeat fields. Text watchers store each field's
 * pass or fail result in the enabled state of its check icon. The submit button is enabled only
 * while all three icons are enabled. Submitting sends both passwords, encrypted when the global
 * flag is on, along with the uid. The reply or error is then shown in a dialog, and only the
 * success dialog closes the screen.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.ClearEditText;
import com.renvevan.qfgj.login.forget.ForgetPwdActivity;
import com.renvevan.qfgj.mode.settings.ChangePwd;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppConstants;
import unnamed.CipherUtil;
import unnamed.ResourceUtils;

public class ResetPwdActiviy extends SuperActivity implements View.OnClickListener {
	private ClearEditText oldPwdEdit, newPwdEdit;
	private ClearEditText repeatPwdEdit;
	/**
	 * The enabled flags on these icons hold the validation results that the submit button reads;
	 * they are not only decoration.
	 */
	private ImageView oldCheckIcon, newCheckIcon;
	private ImageView repeatCheckIcon;
	private Button commitButton;
	private CAlertDialog dialog;
	private TextView forgetView;

	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("修改密码");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	private void bindViews() {
		oldPwdEdit = (ClearEditText) findViewById(R.id.clearEditTextMobile);
		newPwdEdit = (ClearEditText) findViewById(R.id.clearEditTextNew);
		repeatPwdEdit = (ClearEditText) findViewById(R.id.clearEditTextRepeat);

		oldPwdEdit.requestFocus();

		oldCheckIcon = (ImageView) findViewById(R.id.iv_old_check);
		newCheckIcon = (ImageView) findViewById(R.id.iv_new_check);
		repeatCheckIcon = (ImageView) findViewById(R.id.iv_repeat_check);
		commitButton = (Button) findViewById(R.id.pay_commit);
		forgetView = (TextView) findViewById(R.id.tv_forget);
	}

	private boolean isValidPassword(String pwd) {
		// Accepts 6 to 18 ASCII letters or digits and nothing else. For example "abc123" passes,
		// "abc12" fails for being too short, and "abc_12" fails because of the underscore.
		return pwd.matches("[a-zA-Z0-9]{6,18}");
	}

	private void setupListeners() {
		// Every flag starts false, so the button stays disabled until each field has been typed
		// into and passes its check.
		oldCheckIcon.setEnabled(false);
		newCheckIcon.setEnabled(false);
		repeatCheckIcon.setEnabled(false);
		commitButton.setEnabled(false);
		// The watchers never change the old-password icon's visibility, so it stays invisible;
		// only its enabled flag is used.
		oldCheckIcon.setVisibility(View.INVISIBLE);
		newCheckIcon.setVisibility(View.INVISIBLE);
		repeatCheckIcon.setVisibility(View.INVISIBLE);
		oldPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String oldPwd = oldPwdEdit.getText().toString();
				// The old password is checked by format alone; whether it is correct is decided by
				// the server.
				oldCheckIcon.setEnabled(isValidPassword(oldPwd));
				commitButton.setEnabled(oldCheckIcon.isEnabled() && newCheckIcon.isEnabled()
						&& repeatCheckIcon.isEnabled());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		newPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newPwd = newPwdEdit.getText().toString();
				String repeatPwd = repeatPwdEdit.getText().toString();
				newCheckIcon.setEnabled(isValidPassword(newPwd));
				// The repeat flag is recomputed here as well, so changing the new password after
				// the repeat was filled clears a stale match. For example, with new and repeat
				// both "abc123", typing a 4 into new gives "abc1234", and the repeat flag drops to
				// false.
				repeatCheckIcon.setEnabled(newCheckIcon.isEnabled() && newPwd.equals(repeatPwd));

				// Visibility depends only on whether a field has text, not on whether it passes
				// its check.
				newCheckIcon.setVisibility(ResourceUtils.isEmpty(newPwd) ? View.INVISIBLE : View.VISIBLE);
				repeatCheckIcon.setVisibility(ResourceUtils.isEmpty(repeatPwd) ? View.INVISIBLE : View.VISIBLE);

				commitButton.setEnabled(oldCheckIcon.isEnabled() && newCheckIcon.isEnabled()
						&& repeatCheckIcon.isEnabled());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		repeatPwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String newPwd = newPwdEdit.getText().toString();
				String repeatPwd = repeatPwdEdit.getText().toString();
				// The match only counts while the new password itself is valid, so "abc" typed
				// into both fields still leaves the flag off.
				repeatCheckIcon.setEnabled(newCheckIcon.isEnabled() && newPwd.equals(repeatPwd));
				newCheckIcon.setVisibility(ResourceUtils.isEmpty(newPwd) ? View.INVISIBLE : View.VISIBLE);
				repeatCheckIcon.setVisibility(ResourceUtils.isEmpty(repeatPwd) ? View.INVISIBLE : View.VISIBLE);
				commitButton.setEnabled(oldCheckIcon.isEnabled() && newCheckIcon.isEnabled()
						&& repeatCheckIcon.isEnabled());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		commitButton.setOnClickListener(this);
		forgetView.setOnClickListener(this);
	}

	private void submitChange() {
		ChangePwd.Params params = new ChangePwd.Params();
		String pwdOld = oldPwdEdit.getText().toString();
		// The single AppConstants.encryptEnabled flag decides whether both the old and new
		// passwords are sent encrypted with CipherUtil or sent as typed.
		params.passwordOld = AppConstants.encryptEnabled ? CipherUtil.encrypt(pwdOld) : pwdOld;
		String pwdNew = newPwdEdit.getText().toString();
		params.passwordNew = AppConstants.encryptEnabled ? CipherUtil.encrypt(pwdNew) : pwdNew;
		params.uid = App.userPrefs.getUid();
		// The change type is fixed at 1 for this screen.
		params.type = 1;
		ChangePwd.doRequest(params, this);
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
		case R.id.pay_commit:
			// The enabled check means the wait dialog and the request only go out once all three
			// fields have passed.
			if (commitButton.isEnabled()) {
				showWaitDialog("", RequestInfo.CHANGE_PWD.getOperationType());
				submitChange();
			}
			break;
		case R.id.tv_forget:
			// Opens the forgot-password flow without finishing, so going back returns to this
			// form.
			startActivity(new Intent(ResetPwdActiviy.this, ForgetPwdActivity.class));
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		bindViews();
		setupListeners();
	}

	@Override
	public void netFinishOk(String url, BaseRes resData, String obj) {
		if (RequestInfo.CHANGE_PWD.getOperationType().equals(url)) {
			ChangePwd data = (ChangePwd) resData;
			// Only the exact value "Y" counts as success; any other result shows the failure
			// dialog.
			if (data.result.equals("Y")) {
				dialog = new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setMessage(ResourceUtils.getString(R.string.settings_reset_pwd_success))
						.setDrawableLeft(R.drawable.alert_success).setButtonPositiveText("确 定").create();
				// Confirming the success dialog closes the screen. The failure dialog has no
				// listener, so the form stays open for another try.
				dialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						finish();
					}
				});
				dialog.show();
			} else {
				dialog = new CAlertDialog.Builder(this)
						.setTitle(R.string.dialog_title_text)
						.setMessage(ResourceUtils.getString(R.string.settings_reset_pwd_fail))
						.setDrawableLeft(R.drawable.alert_fail).setButtonPositiveText("确 定").create();
				dialog.show();
			}
		}
	}

	@Override
	public int netErr(String url, int errcode, String errmsg, String eobj) {
		// Returns 1 for every case except a change-password error that this screen shows in its
		// own dialog, which returns 2. An errcode of 1 shows the network message and 2 shows the
		// server message.
		int errTyep = 1;
		if (errcode == 1) {
			networkResultErr(getString(R.string.net_unusual));
		} else if (errcode == 2) {
			networkResultErr(getString(R.string.server_unusual));
		} else if (RequestInfo.CHANGE_PWD.getOperationType().equals(url)) {
			errTyep = 2;
			dialog = new CAlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_text)
					.setMessage(errmsg == null ? ResourceUtils.getString(R.string.settings_reset_pwd_fail) : errmsg)
					.setDrawableLeft(R.drawable.alert_fail).setButtonPositiveText("确 定").create();
			dialog.show();
		} else {
			networkResultErr(errmsg);
		}

		return errTyep;
	}
}
