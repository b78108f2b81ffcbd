/*
 * Runs the second step of changing the phone number. The user enters a new number and the image
 * code, requests an SMS code for that number, and submits all three. The refresh timer, image
 * callback and countdown work as in ModifyPhoneActivity1, but both buttons here also require
 * isValidMobile on the new number. Each watcher recomputes its own button from every field it
 * depends on. In netFinishOk a MOBILE_SEND_CODE reply of "Y" starts the countdown, and a
 * MOBILE_DO_SEND_CODE reply of "Y" stores the number in UserPrefs and opens ModifyPhoneActivity3.
 */
package com.renvevan.qfgj.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.renvevan.qfgj.mode.settings.NewCheckSmsVerity;
import com.renvevan.qfgj.mode.settings.NewGetSmsVerity;
import com.renvevan.qfgj.product.SuperActivity;

import java.util.HashMap;

import unnamed.AppLog;
import unnamed.CountdownTimer;
import unnamed.NetworkRequest;
import unnamed.NetworkRequest.ResponseCallback;
import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

public class ModifyPhoneActivity2 extends SuperActivity implements View.OnClickListener {

    private ClearEditText newPhoneInput; // 新手机号输入框
    private ClearEditText picVerifyInput; // 图片验证码输入框
    private ClearEditText smsVerifyInput; // 短信验证码输入框
    private ImageView verifyImage; // 图片验证码图片
    private Button smsVerifyButton; // 短信验证码按钮
    private Button commitButton; // 提交按钮
    /**
     * Null until a MOBILE_SEND_CODE reply with result "Y". While it runs, the SMS button stays
     * disabled whatever the fields hold.
     */
    private CountdownTimer countDown; // 倒数计时
    private TickTimer refreshTimer; // 刷新图片验证码计时器

    private CAlertDialog alertDialog;// 对话框

    private void initViews() {
        newPhoneInput = (ClearEditText) findViewById(R.id.clearEditText_new_phone);
        picVerifyInput = (ClearEditText) findViewById(R.id.clearEditText_pic_verify);
        smsVerifyInput = (ClearEditText) findViewById(R.id.clearEditText_sms_verify);
        verifyImage = (ImageView) findViewById(R.id.iv_verify2);
        smsVerifyButton = (Button) findViewById(R.id.btn_sms_verify2);
        commitButton = (Button) findViewById(R.id.modify_commit2);

        // Focus starts on the new-number field. Both buttons stay disabled until the watchers'
        // checks pass.
        newPhoneInput.requestFocus();// 请求获取焦点
        smsVerifyButton.setEnabled(false);// 设置按钮为不可点击
        commitButton.setEnabled(false);// 设置按钮为不可点击

        // Selects the first two steps of the progress header and the connectors between them, and
        // highlights both labels.
        findViewById(R.id.iv_top_1).setSelected(true);
        findViewById(R.id.iv_top_2).setSelected(true);
        findViewById(R.id.v_top_1_r).setSelected(true);
        findViewById(R.id.v_top_2_l).setSelected(true);
        TextView tvtop1 = (TextView) findViewById(R.id.tv_top_1);
        TextView tvtop2 = (TextView) findViewById(R.id.tv_top_2);
        tvtop1.setTextColor(getResources().getColor(R.color.text_color_007aff));
        tvtop2.setTextColor(getResources().getColor(R.color.text_color_007aff));
    }

    private void toggleRefreshTimer(boolean start) {
        if (refreshTimer != null) {
            if (start) {
                if (!refreshTimer.isRunning()) {
                    refreshTimer.start();
                }
            }
            else {
                if (refreshTimer.isRunning()) {
                    refreshTimer.stop();
                }
            }
        }
    }

    private void bindClickListeners() {
        verifyImage.setOnClickListener(this);
        smsVerifyButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        newPhoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the number re-checks both buttons. The SMS button needs a valid image
                // code, no running countdown and a valid mobile number. Commit needs a valid
                // number, SMS code and image code. For example, with a valid number and image code
                // during a countdown, the SMS button stays off but commit can still turn on once
                // the SMS code is valid.
                smsVerifyButton
                        .setEnabled(ResourceUtils.isPicCodeValid(picVerifyInput.getText().toString())
                                && (countDown == null || (countDown != null && countDown.isFinished()))
                                && ResourceUtils.isValidMobile(newPhoneInput.getText().toString()));
                commitButton.setEnabled(ResourceUtils.isValidMobile(newPhoneInput.getText().toString())
                        && ResourceUtils.isSmsCodeValid(smsVerifyInput.getText().toString())
                        && ResourceUtils.isPicCodeValid(picVerifyInput.getText().toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        picVerifyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Editing the image code re-checks only the SMS button, with the same three
                // conditions as the number watcher.
                smsVerifyButton.setEnabled(ResourceUtils.isValidMobile(newPhoneInput.getText().toString())
                        && (countDown == null || (countDown != null && countDown.isFinished()))
                        && ResourceUtils.isPicCodeValid(picVerifyInput.getText().toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        smsVerifyInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Commit needs all three fields to pass their checks; the countdown does not
                // affect it.
                commitButton.setEnabled(ResourceUtils.isValidMobile(newPhoneInput.getText().toString())
                        && ResourceUtils.isPicCodeValid(picVerifyInput.getText().toString())
                        && ResourceUtils.isSmsCodeValid(smsVerifyInput.getText().toString()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void startCountDown() {
        // Each "Y" send reply builds a new 60-count timer whose ticks and finish go through
        // countDownCallback to the button text.
        countDown = new CountdownTimer(60);
        countDown.setListener(countDownCallback);
        countDown.start(1000);
    }

    private void requestSmsCode() {
        // The wait dialog and the request are both tagged MOBILE_SEND_CODE, the type netFinishOk
        // matches to start the countdown.
        showWaitDialog(null, RequestInfo.MOBILE_SEND_CODE.getOperationType());

        NewGetSmsVerity.Params params = new NewGetSmsVerity.Params();
        // The new number and the typed image code go with the same UUID value the image request
        // carries.
        params.mobile = newPhoneInput.getText().toString();
        params.code = picVerifyInput.getText().toString();
        params.UUID = UserPrefs.getInstance(this).getOpenUdid();
        NewGetSmsVerity.doRequest(params, this);
    }

    private void checkSmsCode() {
        // Tagged MOBILE_DO_SEND_CODE. This is the check request, and its "Y" reply advances to the
        // last step.
        showWaitDialog(null, RequestInfo.MOBILE_DO_SEND_CODE.getOperationType());

        NewCheckSmsVerity.Params params = new NewCheckSmsVerity.Params();
        params.mobile = newPhoneInput.getText().toString();
        // The image code is read from the field at submit time, not from a value stored earlier.
        params.code = picVerifyInput.getText().toString();
        params.UUID = UserPrefs.getInstance(this).getOpenUdid();
        params.checkcode = smsVerifyInput.getText().toString();
        NewCheckSmsVerity.doRequest(params, this);
    }

    /**
     * 解析图片数据
     */
    public Bitmap decodeVerifyImage(byte[] bytes) {
        Bitmap result = null;
        // Empty bytes give null without decoding. BitmapFactory also returns null for bytes it
        // cannot decode, so either way the image view is left blank.
        if (bytes.length != 0) {
            result = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return result;
    }

    /**
     * 更新计时器
     *
     * @param remaindSeconds 剩余[秒]
     */
    protected void updateCountDownText(int remaindSeconds) {
        // At 0 the button shows the re-get text and is enabled only if the number and image code
        // are still valid. Any other value, for example 15, disables it and puts "15" in place of
        // the 【】 marker.
        if (remaindSeconds == 0) {
            smsVerifyButton.setText(ResourceUtils.getString(R.string.register_verify_reget));
            smsVerifyButton
                    .setEnabled(ResourceUtils.isValidMobile(newPhoneInput.getText().toString())
                            && ResourceUtils.isPicCodeValid(picVerifyInput.getText().toString()));
        }
        else {
            smsVerifyButton.setEnabled(false);
            String text = ResourceUtils.getString(R.string.register_verify_countdown);
            smsVerifyButton.setText(text.replace("【】", remaindSeconds + ""));
        }
    }

    /**
     * 请求刷新图片验证码
     */
    public void requestVerifyImage(ResponseCallback callback) {

        NetworkRequest netWorkRequest = new NetworkRequest(callback);
        // Extra headers ask for an image sized to the settings_verify dimensions in pixels, with a
        // 16dp font in pixels, plus the UUID also sent with the SMS requests.
        HashMap<String, String> headerMap = App.getInstance().getRequestHeaders();
        headerMap.put("Accept", "image/*");
        headerMap.put("width", ResourceUtils.getDimensionPixelSize(R.dimen.settings_verify_width) + "");
        headerMap.put("height", ResourceUtils.getDimensionPixelSize(R.dimen.settings_verify_height) + "");
        headerMap.put("fontSize", App.getInstance().dpToPx(16.0F) + "");
        headerMap.put("UUID", UserPrefs.getInstance(this).getOpenUdid());
        netWorkRequest.sendMapRequest(RequestInfo.GET_VERIFY_IMG.getOperationType(),
                getString(R.string.service_user), headerMap, null, null, false);
    }

    /** 计时器更新接口 */
    private CountdownTimer.Listener countDownCallback = new CountdownTimer.Listener() {

        @Override
        public void onFinish() {
            updateCountDownText(0);
        }

        @Override
        public void onTick(int totalSeconds, int remainedSeconds) {
            updateCountDownText(remainedSeconds);
        }
    };

    public class VerifyImageCallback implements ResponseCallback {

        @Override
        public void callBack(String operationType, Object result, int statusCode, String message) {
            // A null or non-byte-array result throws here and is reported through netErr. The wait
            // dialog for this operation is hidden in every case.
            try {
                byte[] bytes = (byte[]) result;
                AppLog.error("ModifyPhoneFragment2", "bytes.length=" + bytes.length);
                Bitmap bitmap = decodeVerifyImage(bytes);
                verifyImage.setImageBitmap(bitmap);
            }
            catch (Exception e) {
                e.printStackTrace();
                netErr(operationType, statusCode, "获取验证码失败", message);
            }
            finally {
                hideWaitDialog(operationType);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_2);
        initViews();
        bindClickListeners();

        // Each tick fetches a new image with a fresh callback. The timer is built here but started
        // only in onResume.
        refreshTimer = new TickTimer(new TickTimer.Listener() {

            @Override
            public void onTick() {
                requestVerifyImage(new VerifyImageCallback());
            }
        }, 90000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        toggleRefreshTimer(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause that is not finishing leaves the timer running, so the image keeps refreshing in
        // the background.
        if (isFinishing()) {
            toggleRefreshTimer(false);
        }
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without finishing, as on rotation, stops its timer here, so no tick
        // loads images into it once a new screen has taken its place.
        toggleRefreshTimer(false);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_verify2:
                // Tapping the image restarts the refresh timer instead of requesting an image
                // directly.
                toggleRefreshTimer(false);
                toggleRefreshTimer(true);
                break;

            case R.id.btn_sms_verify2:
                requestSmsCode();
                break;

            case R.id.modify_commit2:
                checkSmsCode();
                break;

            default:
                break;
        }

    }

    @Override
    protected void initBar() {
        super.initBar();
        getTitleBar().setTitle("修改手机号");
        getTitleBar().setLeftImage(R.drawable.btn_back);
    }

    @Override
    public void onLeftClick(View v) {
        super.onLeftClick(v);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void netFinishOk(String operationType, BaseRes baseRes, String message) {
        // On result "Y", stores the typed image code and new number in App.userPrefs and commits
        // them.
        if (RequestInfo.MOBILE_SEND_CODE_FOR_AUTH.getOperationType().equals(operationType)) {
            NewGetSmsVerity getSmsVerity = (NewGetSmsVerity) baseRes;
            if (getSmsVerity.result.equals("Y")) {
                App.userPrefs.setModifyPhoneImageCode(picVerifyInput.getText().toString());
                App.userPrefs.setModifyPhoneNewNumber(newPhoneInput.getText().toString());
                App.userPrefs.commit();
            }
            if (isFinishing()) {
                return;
            }
        }
        else if (RequestInfo.MOBILE_SEND_CODE.getOperationType().equals(operationType)) {
            NewGetSmsVerity getSmsVerity = (NewGetSmsVerity) baseRes;
            // Only a "Y" reply starts the countdown that locks the SMS button.
            if (getSmsVerity.result.equals("Y")) {
                startCountDown();
            }
            if (isFinishing()) {
                return;
            }
        }
        else if (RequestInfo.MOBILE_DO_SEND_CODE.getOperationType().equals(operationType)) {
            NewCheckSmsVerity checkSmsVerity = (NewCheckSmsVerity) baseRes;
            // On "Y" the new number is written through UserPrefs.getInstance and committed before
            // ModifyPhoneActivity3 opens. This screen then finishes, so going back does not return
            // to it.
            if (checkSmsVerity.result.equals("Y")) {
                UserPrefs userPrefs = UserPrefs.getInstance(this);
                userPrefs.setPhone(newPhoneInput.getText().toString());
                userPrefs.commit();
                startActivity(new Intent(this, ModifyPhoneActivity3.class));
                finish();
            }
            if (isFinishing()) {
                return;
            }
        }
    }

    @Override
    public void networkResultErr(String operationType) {
        // Shows a one-button alert whose message is the operation type string, and clears its icon
        // id after showing.
        alertDialog = new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text).setMessage(operationType).
                setDrawableLeft(R.drawable.alert_fail).setButtonPositiveText("确 定").create();
        alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
            @Override
            public void onPositive() {
                alertDialog.dismiss();

            }
        });
        alertDialog.show();
        alertDialog.setIconId(0);
    }
}
