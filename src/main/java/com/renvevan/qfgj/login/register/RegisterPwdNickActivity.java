/*
 * Finishes registration once the mobile check has passed. It collects a nickname when needed, plus
 * a password and its repeat. The check result from RegisterActivity decides which request is sent:
 * a new mobile registration, setting both password and nickname, or setting only the password. A
 * success dialog's confirm button logs in with the same mobile number and password. The login
 * reply is stored in UserPrefs, user info is fetched and saved, and RegisterFinishActivity opens.
 * Text watchers use the enabled flags of the check icons to record validity and gate the commit
 * button.
 */
package com.renvevan.qfgj.login.register;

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
import com.renvevan.qfgj.mode.home.PrepareMsg;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.mode.login.Login;
import com.renvevan.qfgj.mode.login.register.MobileRegister;
import com.renvevan.qfgj.mode.login.register.MoblieRegisterCheck;
import com.renvevan.qfgj.mode.login.register.OldSetPwd;
import com.renvevan.qfgj.mode.login.register.OldSetPwdNick;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.AppConstants;
import unnamed.CipherUtil;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class RegisterPwdNickActivity extends SuperActivity implements View.OnClickListener {
    private ClearEditText nickEdit;
    private TextView nickText;
    private ClearEditText passwordEdit;
    private ClearEditText repeatEdit;
    private ImageView nickCheckIcon;
    private ImageView passwordCheckIcon;
    private ImageView repeatCheckIcon;
    private Button commitButton;

    private UserPrefs session;
    private CAlertDialog alertDialog;

    /**
     * Comes from the "mobileRegisterCheck" extra. Its passwordset and nick_name fields pick the
     * request to send and decide whether the nickname field is shown.
     */
    private MoblieRegisterCheck checkResult;

    @Override
    public int netErr(String operation, int errcode, String errString, String description) {
        if (errcode == 1) {
            networkResultErr(getString(R.string.net_unusual));
        } else if (errcode == 2) {
            networkResultErr(getString(R.string.server_unusual));
        } else if (RequestInfo.MOBILE_REGISTER.getOperationType().equals(operation) ||
                RequestInfo.OLD_SET_PWD_NICK.getOperationType().equals(operation) ||
                RequestInfo.OLD_SET_PWD.getOperationType().equals(operation) ||
                RequestInfo.LOGIN.getOperationType().equals(operation) ||
                RequestInfo.USER_INFO.getOperationType().equals(operation)) {
            showFailDialog(errString);
            hideWaitDialog(operation);
            return 2;
        } else {
            networkResultErr(errString);
        }
        hideWaitDialog(operation);
        return 1;
    }

    @Override
    public void netFinishOk(String operation, BaseRes res, String description) {
        super.netFinishOk(operation, res, description);
        // All three registration variants handle their replies the same way: "Y" shows the success
        // dialog, whose confirm button starts login, and anything else shows the generic
        // registration failure.
        if (RequestInfo.MOBILE_REGISTER.getOperationType().equals(operation)) {
            MobileRegister result = (MobileRegister) res;
            if (result.result.equals("Y")) {
                showSuccessDialog(ResourceUtils.getString(R.string.register_success_to_login));
            } else {
                showFailDialog(ResourceUtils.getString(R.string.register_fail));
            }
        } else if (RequestInfo.OLD_SET_PWD_NICK.getOperationType().equals(operation)) {
            OldSetPwdNick result = (OldSetPwdNick) res;
            if (result.result.equals("Y")) {
                showSuccessDialog(ResourceUtils.getString(R.string.register_success_to_login));
            } else {
                showFailDialog(ResourceUtils.getString(R.string.register_fail));
            }
        } else if (RequestInfo.OLD_SET_PWD.getOperationType().equals(operation)) {
            OldSetPwd result = (OldSetPwd) res;
            if (result.result.equals("Y")) {
                showSuccessDialog(ResourceUtils.getString(R.string.register_success_to_login));
            } else {
                showFailDialog(ResourceUtils.getString(R.string.register_fail));
            }
        } else if (RequestInfo.LOGIN.getOperationType().equals(operation)) {
            Login result = (Login) res;
            // The key, uid and verify flag are committed before the follow-up requests, because
            // fetchUserInfo reads the uid from App.userPrefs.
            session = UserPrefs.getInstance(RegisterPwdNickActivity.this);
            session.setKeyCrypt(result.encryptedKey);
            session.setUid(result.uid);
            session.setNeedVerify(false);
            session.commit();

            // The request is sent without a listener, so its reply is not handled in this
            // activity.
            PrepareMsg.doRequest(null);
            fetchUserInfo();
        } else if (RequestInfo.USER_INFO.getOperationType().equals(operation)) {
            UserInfo result = (UserInfo) res;
            // User info is saved before the next screen opens, because RegisterFinishActivity
            // reads nick_name from it for the welcome text.
            App.userPrefs.setUserInfo(result);
            App.userPrefs.commit();

            // If the user left while the requests were running, no finish screen is started.
            if (!RegisterPwdNickActivity.this.isFinishing()) {
                Intent intent = new Intent(this, RegisterFinishActivity.class);
                intent.putExtra("isNeedUpdateUserInfo", true);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("注册");
        getTitleBar().setRightVisibility(View.VISIBLE);
        TextView textView = getTitleBar().getLeftText();
        textView.setBackgroundResource(R.drawable.dissent_setting_commit);
        textView.setTextAppearance(this, R.style.font_007aff_15);
        textView.setText("取消");

        // initViews dereferences checkResult, so this read must happen before initViews runs in
        // onCreate.
        checkResult = (MoblieRegisterCheck) this.getIntent().getSerializableExtra("mobileRegisterCheck");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_pwd_nick);
        initViews();
        bindListeners();
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_commit:
                if (commitButton.isEnabled()) {
                    // passwordset empty → new registration. "N" with no nickname → set password
                    // and nickname. "N" with a nickname → set password only. Any other passwordset
                    // value sends nothing.
                    if (ResourceUtils.isEmpty(checkResult.passwordset)) {
                        registerMobile();
                    } else if (checkResult.passwordset.equals("N")) {
                        if (ResourceUtils.isEmpty(checkResult.nick_name)) {
                            submitNickAndPassword();
                        } else {
                            submitPassword();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initViews() {
        nickEdit = (ClearEditText) findViewById(R.id.clearEditTextNick);
        nickText = (TextView) findViewById(R.id.tvNick);
        // A nickname the server already has is only displayed. The watchers count a GONE nickname
        // field as satisfied.
        if (ResourceUtils.isEmpty(checkResult.nick_name)) {
            nickEdit.setVisibility(View.VISIBLE);
        } else {
            nickEdit.setVisibility(View.GONE);
            nickText.setText(checkResult.nick_name);
        }
        passwordEdit = (ClearEditText) findViewById(R.id.clearEditTextNew);
        repeatEdit = (ClearEditText) findViewById(R.id.clearEditTextRepeat);
        nickCheckIcon = (ImageView) findViewById(R.id.iv_nick_check);
        passwordCheckIcon = (ImageView) findViewById(R.id.iv_new_check);
        repeatCheckIcon = (ImageView) findViewById(R.id.iv_repeat_check);
        commitButton = (Button) findViewById(R.id.bt_commit);
    }

    private void bindListeners() {
        // Start state: every icon invisible and marked invalid, and commit disabled until the
        // watchers find valid input.
        nickCheckIcon.setEnabled(false);
        passwordCheckIcon.setEnabled(false);
        repeatCheckIcon.setEnabled(false);
        commitButton.setEnabled(false);
        nickCheckIcon.setVisibility(View.INVISIBLE);
        passwordCheckIcon.setVisibility(View.INVISIBLE);
        repeatCheckIcon.setVisibility(View.INVISIBLE);
        nickEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String nick = nickEdit.getText().toString();
                // The icon shows only once something is typed. Its enabled flag records whether
                // the nickname is valid.
                nickCheckIcon.setVisibility(ResourceUtils.isEmpty(nick) ? View.INVISIBLE : View.VISIBLE);
                nickCheckIcon.setEnabled(ResourceUtils.isValidNick(nick));
                // Commit needs a hidden or valid nickname, a valid password and a matching repeat.
                // The same expression is repeated in all three watchers.
                commitButton.setEnabled((nickEdit.getVisibility() == View.GONE || nickCheckIcon.isEnabled()) && passwordCheckIcon.isEnabled() &&
                        repeatCheckIcon.isEnabled());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordEdit.getText().toString();
                String repeat = repeatEdit.getText().toString();
                passwordCheckIcon.setEnabled(ResourceUtils.isValidPassword(password));
                // The match is rechecked here because editing the password can break it. With
                // password and repeat both "abc123", changing the password to "abc124" marks the
                // repeat invalid.
                repeatCheckIcon.setEnabled(passwordCheckIcon.isEnabled() && password.equals(repeat));
                passwordCheckIcon.setVisibility(ResourceUtils.isEmpty(password) ? View.INVISIBLE : View.VISIBLE);
                repeatCheckIcon.setVisibility(ResourceUtils.isEmpty(repeat) ? View.INVISIBLE : View.VISIBLE);
                commitButton.setEnabled((nickEdit.getVisibility() == View.GONE || nickCheckIcon.isEnabled()) && passwordCheckIcon.isEnabled() &&
                        repeatCheckIcon.isEnabled());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        repeatEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String password = passwordEdit.getText().toString();
                String repeat = repeatEdit.getText().toString();
                // This watcher reuses the password icon's flag rather than validating again,
                // because only the password watcher sets it.
                repeatCheckIcon.setEnabled(passwordCheckIcon.isEnabled() && password.equals(repeat));
                passwordCheckIcon.setVisibility(ResourceUtils.isEmpty(password) ? View.INVISIBLE : View.VISIBLE);
                repeatCheckIcon.setVisibility(ResourceUtils.isEmpty(repeat) ? View.INVISIBLE : View.VISIBLE);
                commitButton.setEnabled((nickEdit.getVisibility() == View.GONE || nickCheckIcon.isEnabled()) && passwordCheckIcon.isEnabled() &&
                        repeatCheckIcon.isEnabled());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commitButton.setOnClickListener(this);
    }

    private void showFailDialog(String message) {
        session = UserPrefs.getInstance(RegisterPwdNickActivity.this);
        alertDialog = new CAlertDialog.Builder(RegisterPwdNickActivity.this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(message)
                .setDrawableLeft(R.drawable.alert_fail)
                .setButtonPositiveText("确 定")
                .create();
        alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
            @Override
            public void onPositive() {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        alertDialog.setIconId(0);
    }

    private void showSuccessDialog(String message) {
        alertDialog = new CAlertDialog.Builder(RegisterPwdNickActivity.this)
                .setTitle(R.string.dialog_title_text)
                .setMessage(message)
                .setDrawableLeft(R.drawable.alert_success)
                .setButtonPositiveText("确 定")
                .create();
        alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
            @Override
            public void onPositive() {
                alertDialog.dismiss();
                // Login starts only after the user confirms success, and it reuses the current
                // password field.
                RegisterPwdNickActivity.this.login();
            }
        });
        alertDialog.show();
        alertDialog.setIconId(0);
    }

    private void registerMobile() {
        showWaitDialog(null, RequestInfo.MOBILE_REGISTER.getOperationType());
        MobileRegister.Params params = new MobileRegister.Params();
        // The mobile number comes from what RegisterActivity saved. The password is encrypted with
        // CipherUtil only when AppConstants.encryptEnabled is set; otherwise it is sent as typed.
        params.mobile = App.userPrefs.getRegisterMobile();
        String password = passwordEdit.getText().toString();
        params.password = AppConstants.encryptEnabled ? CipherUtil.encrypt(password) : password;
        params.nickname = nickEdit.getText().toString();
        MobileRegister.doRequest(params, this);
    }

    private void submitNickAndPassword() {
        showWaitDialog(null, RequestInfo.OLD_SET_PWD_NICK.getOperationType());
        OldSetPwdNick.Params params = new OldSetPwdNick.Params();
        params.mobile = App.userPrefs.getRegisterMobile();
        String password = passwordEdit.getText().toString();
        params.password = AppConstants.encryptEnabled ? CipherUtil.encrypt(password) : password;
        params.nickname = nickEdit.getText().toString();
        OldSetPwdNick.doRequest(params, this);
    }

    private void submitPassword() {
        showWaitDialog(null, RequestInfo.OLD_SET_PWD.getOperationType());
        OldSetPwd.Params params = new OldSetPwd.Params();
        params.mobile = App.userPrefs.getRegisterMobile();
        String password = passwordEdit.getText().toString();
        params.password = AppConstants.encryptEnabled ? CipherUtil.encrypt(password) : password;
        OldSetPwd.doRequest(params, this);
    }

    /**
     * The login ID is the registered mobile number, and the password is read again from the field,
     * so it must match what was just registered. The phone number is committed to the session
     * before the request is sent.
     */
    private void login() {
        showWaitDialog(null, RequestInfo.LOGIN.getOperationType());
        Login.Params params = new Login.Params();
        params.logInID = App.userPrefs.getRegisterMobile();
        String password = passwordEdit.getText().toString();
        params.password = AppConstants.encryptEnabled ? CipherUtil.encrypt(password) : password;
        params.type = 3;
        params.logInType = 2;
        params.is_register = 1;
        params.version_client = App.getVersionName(this);

        session = UserPrefs.getInstance(RegisterPwdNickActivity.this);
        session.setPhone(params.logInID);
        session.commit();

        Login.doRequest(params, this);
    }

    private void fetchUserInfo() {
        UserInfo.Params params = new UserInfo.Params();
        // The uid comes from the value the login reply stored just before this call.
        params.uid = App.userPrefs.getUid();
        UserInfo.doRequest(params, this);
        showWaitDialog(null, RequestInfo.USER_INFO.getOperationType());
    }
}
