/*
 * An Android lock screen that re-authenticates a user whose phone number is already stored in
 * UserPrefs, using a password and, when required, a picture code. Tapping confirm checks the input
 * locally, then sends either CHECK_VERIFY followed by LOGIN or LOGIN alone. Replies come back
 * through the SuperActivity overrides netFinishOk and netErr, which branch on the operation-type
 * string. A successful LOGIN stores the returned key and uid, clears the verify and show-lock
 * flags, and opens ProductHome. A LOGIN error with code 79002 switches the verify requirement on
 * and loads a fresh code image.
 */
package com.renvevan.qfgj.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.sqlite.VersionChecking;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CircularImage;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.login.forget.ForgetPwdActivity;
import com.renvevan.qfgj.mode.home.PrepareMsg;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.mode.login.Login;
import com.renvevan.qfgj.mode.login.Verify;
import com.renvevan.qfgj.mode.settings.LogOut;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.settings.GestureSettingActiviy;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.util.HashMap;

import unnamed.AppConstants;
import unnamed.AppLog;
import unnamed.CipherUtil;
import unnamed.GlobalInfo;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * The verify flag is read again in every onResume, so the code row and code image follow the
 * stored state each time this screen comes back to the front.
 */
public class LockLoginActivity extends SuperActivity {
    /** 登录密码输入框 */
    private EditText passwordEdit;

    /** 验证码布局容器 */
    private RelativeLayout verifyLayout;

    /** 验证码输入框 */
    private EditText verifyEdit;

    /** 验证码图片显示控件 */
    private ImageView verifyImage;

    /** 确定布局容器，该布局支持onClick事件 */
    private RelativeLayout confirmLayout;

    /** 头像框 */
    private CircularImage avatarView;

    /** 昵称显示 */
    private TextView nickText;

    /** 切换账号按钮 */
    private TextView switchAccountView;

    /** 忘记密码 */
    private TextView forgetView;

    /** 手势设置 */
    private TextView gestureView;

    /**
     * Holds the shared UserPrefs instance; every write made through it here is followed by
     * commit().
     */
    private UserPrefs lockManager;

    /**
     * May be null, in which case onResume shows an empty nick name and passes an empty string as
     * the avatar.
     */
    private UserInfo userInfo;

    // 弹出框
    private CAlertDialog alertDialog;

    /**
     * Kept in a field so the positive listener created inside netErr can dismiss this same dialog.
     */
    private CAlertDialog netErrorDialog;

    // 验证码
    public Bitmap verifyBitmap = null;

    /**
     * Binds all views; the two text watchers have empty bodies, so typing by itself triggers no
     * validation or request.
     */
    private void initViews() {
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        avatarView = (CircularImage) findViewById(R.id.userHead);
        nickText = (TextView) findViewById(R.id.tv_nick);

        verifyLayout = (RelativeLayout) findViewById(R.id.rl_verify);
        verifyEdit = (EditText) findViewById(R.id.et_verify);
        verifyImage = (ImageView) findViewById(R.id.iv_verify);

        confirmLayout = (RelativeLayout) findViewById(R.id.rl_confirm);

        switchAccountView = (TextView) findViewById(R.id.btn_switch);
        forgetView = (TextView) findViewById(R.id.btn_forget);
        gestureView = (TextView) findViewById(R.id.btn_set_gesture);

        passwordEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // 编辑框中的字符改变前触发
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 编辑框中的字符改变后触发
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        verifyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // 编辑框中的字符改变前触发
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // 编辑框中的字符改变后触发
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 显示错误弹框
     */
    private void showErrorDialog(String message) {
        // Builds a new dialog on every call and stores it in alertDialog, which the positive
        // listener dismisses.
        alertDialog = new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                .setMessage(message).setDrawableLeft(R.drawable.alert_fail)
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
     * 初始化监听
     */
    private void initListeners() {
        // Checks run in a fixed order: password format first, then the picture code, and only then
        // the request, and only while confirmLayout is enabled.
        confirmLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View ignored) {
                //登录密码
                if (!ResourceUtils.isValidPassword(passwordEdit.getText().toString())) {
                    showErrorDialog(ResourceUtils.getString(R.string.login_pwd_check));
                    //验证码
                }else if(verifyLayout.getVisibility() == View.VISIBLE && !ResourceUtils.isPicCodeValid(verifyEdit.getText().toString())) {
                    showErrorDialog(ResourceUtils.getString(R.string.login_verify_check));
                } else if (confirmLayout.isEnabled()) {
                    // When verification is required, CHECK_VERIFY is sent first, and netFinishOk
                    // calls doLogin once it succeeds.
                    if (lockManager.isNeedVerify()) {
                        doVerify();
                    } else {
                        doLogin();
                    }
                }
            }
        });

        verifyImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the image asks for a new code image; the wait dialog is hidden in the
                // callback's finally block.
                loadVerifyImage(new VerifyImageCallback());
            }
        });

        switchAccountView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends LogOut with null params and does not wait for its reply; returnToLogin
                // clears the user data straight away.
                LogOut.doRequest(null, LockLoginActivity.this);
                //返回登陆界面
                returnToLogin();
            }
        });

        forgetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //忘记密码
                Intent myIntent = new Intent(LockLoginActivity.this, ForgetPwdActivity.class);
                startActivity(myIntent);
            }
        });

        gestureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //手势设置
                Intent intent = new Intent(LockLoginActivity.this, GestureSettingActiviy.class);
                startActivity(intent);
            }
        });
    }


    /**
     * 登录
     */
    private void doLogin() {
        // The wait dialog is keyed by the LOGIN operation type so that hideWaitDialog(action) in
        // netErr can match it.
        showWaitDialog(null, RequestInfo.LOGIN.getOperationType());

        Login.Params params = new Login.Params();
        // The login id comes from the stored phone number; on this screen the user only types the
        // password.
        params.logInID = lockManager.getPhone();
        String password = passwordEdit.getText().toString();
        // AppConstants.encryptEnabled decides whether CipherUtil encrypts the password before it
        // is sent or it is sent as typed.
        if (AppConstants.encryptEnabled)
            params.password = CipherUtil.encrypt(password);
        else
            params.password = password;
        params.logInType = 2;
        params.version_client = App.getVersionName(this);
        Login.doRequest(params, this);
    }

    /**
     * Sends the typed code with the device's open UDID, the same value loadVerifyImage puts in the
     * UUID header, which links the code to the image request.
     */
    private void doVerify() {
        // 请求CHECK_VERIFY
        showWaitDialog(null, RequestInfo.CHECK_VERIFY.getOperationType());
        // 封装参数
        Verify.Params params = new Verify.Params();
        params.code = verifyEdit.getText().toString();
        params.UUID = UserPrefs.getInstance(LockLoginActivity.this).getOpenUdid();
        Verify.doRequest(params, this);
    }

    /**
     * 销毁，返回到登录界面
     */
    private void returnToLogin() {
        // Clears global user data before leaving; FLAG_ACTIVITY_CLEAR_TOP removes any activities
        // above an existing LoginActivity, and finish() closes this screen.
        GlobalInfo.clearUserData();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("from_lock", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null for an empty array, and BitmapFactory also returns null for bytes it cannot
     * decode, so setImageBitmap then clears the image; a null array throws, and
     * VerifyImageCallback catches that.
     */
    public Bitmap decodeBitmap(byte[] bytes) {
        if (bytes.length != 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return bitmap;
        }
        return null;
    }

    /**
     * Expects data to be a byte[]; a wrong type or null data throws, which is reported through
     * netErr with a fixed failure message.
     */
    public class VerifyImageCallback implements NetworkRequest.ResponseCallback {

        @Override
        public void callBack(String operationType, Object data, int code, String message) {
            try {
                byte[] bytes = (byte[]) data;
                AppLog.debug("LockLoginActivity", "bytes.length=" + bytes.length);
                verifyBitmap = decodeBitmap(bytes);
                verifyImage.setImageBitmap(verifyBitmap);
            } catch (Exception e) {
                e.printStackTrace();
                netErr(operationType, code, "获取验证码失败", message);
            } finally {
                // Runs on success and on failure, so the wait dialog started by loadVerifyImage is
                // always hidden.
                hideWaitDialog(operationType);
            }
        }
    }

    /**
     * Asks the server for an image sized to the on-screen view: 107.5 by 42.5 dp and a 16 sp font,
     * converted to pixels, so at density 2.0 the width is about 215.
     */
    public void loadVerifyImage(NetworkRequest.ResponseCallback callback) {
        showWaitDialog("", RequestInfo.GET_VERIFY_IMG.getOperationType());

        NetworkRequest request = new NetworkRequest(callback);

        HashMap<String, String> header = App.getInstance().getRequestHeaders();
        header.put("Accept", "image/*");
        header.put("width", App.getInstance().dpToPx(107.5F) + "");
        header.put("height", App.getInstance().dpToPx(42.5F) + "");
        header.put("fontSize", App.getInstance().spToPx(16F) + "");
        // The same UDID is sent by doVerify, so the server can match the typed code to this image.
        header.put("UUID", UserPrefs.getInstance(this).getOpenUdid());
        request.sendMapRequest(RequestInfo.GET_VERIFY_IMG.getOperationType(),
                getString(R.string.service_user), header, null, null, false);
    }
    @Override
    public int netErr(String action, final int code, String message, String data) {
        // Stays 1 for network, server and generic errors and becomes 2 only for a LOGIN business
        // error that shows the dialog.
        int ret = 1;

        // Codes 1 and 2 are checked before the action, so a LOGIN that fails on the network gets
        // the generic message rather than the dialog.
        if (code == 1) {
            // 网络不给力
            networkResultErr(getString(R.string.net_unusual));
        } else if (code == 2) {
            networkResultErr(getString(R.string.server_unusual));
        } else if (RequestInfo.LOGIN.getOperationType().equals(action)) {
            ret = 2;
            // 错误提示框
            netErrorDialog = new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
                    .setMessage(message).setDrawableLeft(R.drawable.alert_fail)
                    .setButtonPositiveText("确 定").create();
            netErrorDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
                @Override
                public void onPositive() {
                    netErrorDialog.dismiss();

                    // Only 79002 does anything after the dialog is dismissed; any other code just
                    // closes it.
                    switch (code) {
                        case 79002:
                            // 设置图形验证编辑视图
                            lockManager.setNeedVerify(true);
                            lockManager.commit();

                            // The flag was just set to true, so this always shows the code row,
                            // and a new image is then requested.
                            verifyLayout.setVisibility(lockManager.isNeedVerify() ? View.VISIBLE
                                    : View.GONE);

                            // 首先登录时需要验证码则先刷新验证码
                            loadVerifyImage(new VerifyImageCallback());
                            break;
                    }
                }
            });
            netErrorDialog.show();
            netErrorDialog.setIconId(0);
        } else {
            networkResultErr(message);
        }

        // Runs for every branch, so each failed request hides its own wait dialog.
        hideWaitDialog(action);

        return ret;
    }

    @Override
    public void netFinishOk(String action, BaseRes response, String data) {
        if (RequestInfo.LOGIN.getOperationType().equals(action)) {
            Login result = (Login) response;

            // Clears the session-out state and saves the new key and uid, all committed together
            // before navigating.
            lockManager.setSessionOut(false);
            lockManager.setKeyCrypt(result.encryptedKey);
            // 存储UID
            lockManager.setUid(result.uid);
            lockManager.setNeedVerify(false);
            lockManager.setShowLock(false);
            lockManager.commit();

            // finish() does not return, so with type 44 the code below still sends PrepareMsg and
            // starts ProductHome.
            if (getIntent().getIntExtra("type",0) == 44) {
                finish();
            }
            PrepareMsg.doRequest(null);
            Intent intent = new Intent(this, ProductHome.class);
            intent.putExtra("isNeedUpdateUserInfo", true);
            startActivity(intent);
            finish();
        }

        // A successful code check goes on to the actual LOGIN, so the verify path makes two
        // requests in a row.
        if (RequestInfo.CHECK_VERIFY.getOperationType().equals(action)) {
            doLogin();
        }

        // The verify flag is cleared and ProductHome opened only when the screen was started with
        // isLaunch true; in every case the screen closes.
        if (RequestInfo.PWD_CHECK.getOperationType().equals(action)) {
            if(getIntent().getBooleanExtra("isLaunch", false)) {
                lockManager.setNeedVerify(false);
                lockManager.commit();

                PrepareMsg.doRequest(null);
                Intent intent = new Intent(this, ProductHome.class);
                startActivity(intent);
            }

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_login);

        // Marks the app as locked and commits it as soon as the screen is created.
        lockManager = UserPrefs.getInstance(this);
        lockManager.setLocked(true);
        lockManager.commit();

        // VersionChecking is constructed on a new background thread rather than on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new VersionChecking(LockLoginActivity.this);
            }
        }).start();
        
        initViews();
        initListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads prefs and syncs the code row, loading an image only when a code is needed.
        lockManager = UserPrefs.getInstance(this);
        verifyLayout.setVisibility(lockManager.isNeedVerify() ? View.VISIBLE : View.GONE);

        // 首先登录时需要验证码则先刷新验证码
        if (lockManager.isNeedVerify())
            loadVerifyImage(new VerifyImageCallback());

        userInfo = lockManager.getUserInfo();
        nickText.setText(userInfo != null && !ResourceUtils.isEmpty(userInfo.nick_name) ? userInfo.nick_name
                : "");
        GlobalInfo.showAvatar(avatarView, userInfo != null && !ResourceUtils.isEmpty(userInfo.pic) ? userInfo.pic
                : "");

        // INVISIBLE rather than GONE keeps the space of the gesture link in the layout when
        // gestures are off.
        gestureView.setVisibility(PasswordEncrypt.gestureIsOpen() ? View.VISIBLE : View.INVISIBLE);
    }
    /**
     * After the base handling, if auto-login is enabled, it sends LOGIN again using whatever is
     * currently in the password field.
     */
    @Override
    public void sessionTimeout(String operationType, String data) {
        super.sessionTimeout(operationType, data);

        //自动登陆
        if(lockManager.isAutoLogin()){
            doLogin();
        }
    }
}
