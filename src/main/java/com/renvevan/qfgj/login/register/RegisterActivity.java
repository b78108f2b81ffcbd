/*
 * Runs the first registration step: the user enters a mobile number, asks for an SMS code, then
 * sends the number and code for a registration check. Two text watchers keep the verify and commit
 * buttons enabled only when the input is valid. After a code request succeeds, a countdown runs
 * and holds the verify button disabled until it ends. Server replies arrive in netFinishOk and
 * netErr, matched by operation type. A successful check forwards the server result to
 * RegisterPwdNickActivity, and the mobile number stays in App.userPrefs for the later requests.
 */
package com.renvevan.qfgj.login.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.ClearEditText;
import com.renvevan.qfgj.mode.login.register.GetMoblieCode;
import com.renvevan.qfgj.mode.login.register.MoblieRegisterCheck;
import com.renvevan.qfgj.product.SuperActivity;

import unnamed.CountdownTimer;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class RegisterActivity extends SuperActivity implements View.OnClickListener {
    private ClearEditText mobileEdit;
    private EditText verifyEdit;
    private Button verifyButton;
    private Button commitButton;
    private TextView warningText;
    /**
     * Stays null until the first code request succeeds; the mobile watcher treats null or a
     * finished timer as "no countdown running".
     */
    private CountdownTimer countDown;
    private UserPrefs session;
    private CAlertDialog alertDialog;

    @Override
    public int netErr(String operation, int errcode, String errString, String description) {
        if (errcode == 1) {
            networkResultErr(getString(R.string.net_unusual));
        } else if (errcode == 2) {
            networkResultErr(getString(R.string.server_unusual));
        } else if (RequestInfo.MOBILE_REGISTER_CHECK.getOperationType().equals(operation)) {
            session = UserPrefs.getInstance(RegisterActivity.this);
            alertDialog = new CAlertDialog.Builder(RegisterActivity.this)
                    .setTitle(R.string.dialog_title_text)
                    .setMessage(errString)
                    .setDrawableLeft(R.drawable.alert_fail)
                    .setButtonPositiveText("确 定")
                    .create();
            alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
                @Override
                public void onPositive() {
                    alertDialog.dismiss();
                    switch (errcode) { }
                }
            });
            alertDialog.show();
            alertDialog.setIconId(0);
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
        // A code request counts as successful only when result is "Y"; any other value starts no
        // countdown and leaves the verify button as it was.
        if (RequestInfo.GET_MOBILE_CODE.getOperationType().equals(operation)) {
            GetMoblieCode result = (GetMoblieCode) res;
            if (result.result.equals("Y")) {
                startCountDown();
            }
        } else if (RequestInfo.MOBILE_REGISTER_CHECK.getOperationType().equals(operation)) {
            // The whole check response travels as the serializable extra "mobileRegisterCheck",
            // which RegisterPwdNickActivity reads to choose its request. Finishing here keeps Back
            // on the next screen from coming back to this form.
            Intent intent = new Intent(this, RegisterPwdNickActivity.class);
            intent.putExtra("mobileRegisterCheck", res);
            startActivity(intent);
            finish();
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
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initViews looks up views, and bindListeners uses the
        // fields initViews fills, so this order is required.
        setContentView(R.layout.activity_register);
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
            case R.id.bt_verify:
                // The enabled flag is checked again here, so a click that lands while the watchers
                // have the button disabled sends no request.
                if (verifyButton.isEnabled()) {
                    requestMobileCode();
                }
                break;
            case R.id.bt_commit:
                if (commitButton.isEnabled()) {
                    checkMobileRegister();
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
        mobileEdit = (ClearEditText) findViewById(R.id.clearEditTextMobile);
        verifyEdit = (EditText) findViewById(R.id.et_verify);
        verifyButton = (Button) findViewById(R.id.bt_verify);
        commitButton = (Button) findViewById(R.id.bt_commit);
        warningText = (TextView) findViewById(R.id.tv_warning);
    }

    private void bindListeners() {
        verifyButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The verify button needs both a valid number and no running countdown. For
                // example, editing the number at 30 seconds left keeps it disabled, and the
                // countdown itself re-enables it at zero.
                verifyButton.setEnabled((countDown == null || (null != countDown && countDown.isFinished()))
                        && ResourceUtils.isValidMobile(mobileEdit.getText().toString()));
                // Commit needs a valid mobile number and a valid SMS code; both watchers recompute
                // this, because either field can change it.
                commitButton.setEnabled(ResourceUtils.isValidMobile(mobileEdit.getText().toString())
                        && ResourceUtils.isSmsCodeValid(verifyEdit.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the commit button depends on the code field, so this watcher leaves the
                // verify button alone.
                commitButton.setEnabled(ResourceUtils.isValidMobile(mobileEdit.getText().toString())
                        && ResourceUtils.isSmsCodeValid(verifyEdit.getText().toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void requestMobileCode() {
        showWaitDialog(null, RequestInfo.GET_MOBILE_CODE.getOperationType());
        GetMoblieCode.Params params = new GetMoblieCode.Params();
        params.mobile = mobileEdit.getText().toString();
        GetMoblieCode.doRequest(params, this);
    }

    private void startCountDown() {
        // Each successful code request makes a new timer and replaces any earlier one. Its
        // listener sends every tick and the finish to updateVerifyButton.
        countDown = new CountdownTimer(60);
        countDown.setListener(countDownListener);
        countDown.start(1000);
    }

    private CountdownTimer.Listener countDownListener = new CountdownTimer.Listener() {
        @Override
        public void onTick(int totalSeconds, int leftSeconds) {
            // The total is ignored; only the remaining seconds drive the button label.
            RegisterActivity.this.updateVerifyButton(leftSeconds);
        }

        @Override
        public void onFinish() {
            RegisterActivity.this.updateVerifyButton(0);
        }
    };

    /**
     * Zero re-enables the button with the "get again" label. Any other value disables it and puts
     * the number in place of the 【】 placeholder, so 42 seconds left turns 【】 into "42".
     */
    protected void updateVerifyButton(int leftSeconds) {
        if (leftSeconds == 0) {
            verifyButton.setText(ResourceUtils.getString(R.string.register_verify_reget));
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setEnabled(false);
            verifyButton.setText(ResourceUtils.getString(R.string.register_verify_countdown).replace("【】", ("" + leftSeconds)));
        }
    }

    /**
     * The number is saved to App.userPrefs and committed right after the request goes out, without
     * waiting for the reply. RegisterPwdNickActivity later reads it back through getRegisterMobile
     * for registration and login.
     */
    private void checkMobileRegister() {
        MoblieRegisterCheck.Params params = new MoblieRegisterCheck.Params();
        params.mobile = mobileEdit.getText().toString();
        params.code = verifyEdit.getText().toString();
        MoblieRegisterCheck.doRequest(params, this);

        showWaitDialog(null, RequestInfo.MOBILE_REGISTER_CHECK.getOperationType());

        App.userPrefs.setRegisterMobile(params.mobile);
        App.userPrefs.commit();
    }
}
