/*
 * Runs the phone-and-password login screen, with an optional picture verification code that
 * appears only when the stored user preferences say one is needed for the number last used to log
 * in. A tap on the login row validates the fields, then sends a verify request, a login request,
 * or both in sequence, since a successful verify calls login(). Replies arrive in netFinishOk or
 * netErr and are told apart by their operation-type string. A successful login stores the session
 * data in UserPrefs and then either returns a result to the caller or opens the product home. The
 * from_login and from_lock intent extras decide how the close button, back key and post-login
 * navigation behave.
 */
package com.renvevan.qfgj.login;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.login.forget.ForgetPwdActivity;
import com.renvevan.qfgj.mode.home.PrepareMsg;
import com.renvevan.qfgj.mode.login.Login;
import com.renvevan.qfgj.mode.login.Qqtd;
import com.renvevan.qfgj.mode.login.Verify;
import com.renvevan.qfgj.product.SuperActivity;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import unnamed.AppConstants;
import unnamed.CipherUtil;
import unnamed.DataInitializer;
import unnamed.DigestUtil;
import unnamed.AppLog;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

/**
 * 用户登录
 */
public class LoginActivity extends SuperActivity {

	/** 电话号码 */
	private EditText numberEdit;
	/** 登录密码 */
	private EditText pwdEdit;
	/** 验证码布局 */
	private RelativeLayout verifyLayout;
	/** 验证码 */
	private EditText verifyEdit;
	/** 验证码图片 */
	private ImageView verifyImage;
	/** 登录按钮布局 */
	private RelativeLayout loginButtonLayout;
	/** 通道确权按钮 */
	private TextView qqtdButton;
	/** 关闭按钮 */
	private TextView closeButton;
	/** 注册按钮 */
	private TextView registerButton;
	/** 验证码 */
	public Bitmap verifyBitmap = null;
	/** 弹出框 */
	private CAlertDialog dialog;
	/** 忘记密码按钮 */
	private TextView forgetButton;

	/** 登录锁 */
	private volatile boolean loggingIn = false;
	/** 用户信息 */
	private UserPrefs userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		try {
			CipherUtil cipherUtil = new CipherUtil();
			AppLog.debug("LoginActivity", "nomeia" + '\n' + CipherUtil.encrypt("nomeia"));
			AppLog.debug("LoginActivity", "sasfas" + '\n' + CipherUtil.encrypt("sasfas"));
			AppLog.debug("LoginActivity", "xuexue" + '\n' + CipherUtil.encrypt("xuexue"));
			AppLog.debug("LoginActivity", "ngngng" + '\n' + CipherUtil.encrypt("ngngng"));
			AppLog.debug("LoginActivity", "xue123456" + '\n' + cipherUtil.encode("xue123456"));
			AppLog.debug("LoginActivity", "123456" + '\n' + CipherUtil.encrypt("123456"));
			AppLog.debug("LoginActivity", "1q2w3e4r" + '\n' + CipherUtil.encrypt("1q2w3e4r"));
			AppLog.debug("LoginActivity", "abcdef123456" + '\n' + CipherUtil.encrypt("abcdef123456"));
			AppLog.info("LoginActivity", "apple" + '\n' + CipherUtil.encrypt("apple"));
			AppLog.info("LoginActivity",
				"encrypt sha1="
					+ DigestUtil
						.digest(CipherUtil.encrypt("SECRET_PLACEHOLDER")));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// initViews must run before setListeners, because the listeners are attached to the view
		// fields it fills.
		initViews();
		setListeners();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are read again on every resume because netErr and netFinishOk change
		// needVerify and the last phone. The code row shows only when both conditions hold: with
		// needVerify true and last phone 13800000000, an empty number field keeps it hidden until
		// that exact number is typed.
		userInfo = UserPrefs.getInstance(this);
		verifyLayout.setVisibility(userInfo.isNeedVerify()
			&& numberEdit.getText().toString().equals(userInfo.getLastPhone()) ? View.VISIBLE
			: View.GONE);
		if (verifyLayout.getVisibility() == View.VISIBLE) {
			loadVerifyImage(new VerifyImageCallback());
		}
		// The answer comes back under QQTD_DISPLAY. netFinishOk shows the button unless
		// big_confirm_web is "N", and netErr shows it on any failure.
		loadQqtdDisplay();
	}

	private void initViews() {
		numberEdit = (EditText) findViewById(R.id.et_number);
		pwdEdit = (EditText) findViewById(R.id.et_pwd);
		verifyLayout = (RelativeLayout) findViewById(R.id.rl_verify);
		verifyEdit = (EditText) findViewById(R.id.et_verify);
		verifyImage = (ImageView) findViewById(R.id.iv_verify);
		loginButtonLayout = (RelativeLayout) findViewById(R.id.rl_confirm);
		registerButton = (TextView) findViewById(R.id.btn_switch);
		qqtdButton = (TextView) findViewById(R.id.btn_qqtd);
		forgetButton = (TextView) findViewById(R.id.btn_forget);
		closeButton = (TextView) findViewById(R.id.left_close);
		// The close button is hidden by the layout unless the screen was opened with either extra;
		// its click handler is chosen in setListeners.
		if (getIntent().getBooleanExtra("from_login", false)
			|| getIntent().getBooleanExtra("from_lock", false)) {
			closeButton.setVisibility(View.VISIBLE);
		}
		numberEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Applies the same visibility rule as onResume on every keystroke. Each time the
				// typed number becomes equal to the last phone while verification is needed, a new
				// code image is requested.
				userInfo = UserPrefs.getInstance(LoginActivity.this);
				verifyLayout.setVisibility(userInfo.isNeedVerify()
					&& numberEdit.getText().toString()
						.equals(userInfo.getLastPhone()) ? View.VISIBLE : View.GONE);
				if (verifyLayout.getVisibility() == View.VISIBLE) {
					loadVerifyImage(new VerifyImageCallback());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		pwdEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		verifyEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 显示错误信息
	 */
	private void showErrorDialog(String msg) {
		// The dialog is kept in a field so that the positive listener can dismiss the same
		// instance; setIconId(0) is applied only after show().
		dialog = new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
			.setMessage(msg).setDrawableLeft(R.drawable.alert_fail)
			.setButtonPositiveText("确 定").create();
		dialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
			@Override
			public void onPositive() {
				dialog.dismiss();
			}
		});
		dialog.show();
		dialog.setIconId(0);
	}

	private void setListeners() {
		loginButtonLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: mobile number, password, then the picture code. The
				// code is checked only while its row is visible, and the first failure shows a
				// dialog and sends nothing.
				if (!ResourceUtils.isValidMobile(numberEdit.getText().toString())) {
					showErrorDialog(ResourceUtils.getString(R.string.login_number_check));
				} else if (!ResourceUtils.isValidPassword(pwdEdit.getText().toString())) {
					showErrorDialog(ResourceUtils.getString(R.string.login_pwd_check));
				} else if (verifyLayout.getVisibility() == View.VISIBLE
					&& !ResourceUtils.isPicCodeValid(verifyEdit.getText().toString())) {
					showErrorDialog(ResourceUtils.getString(R.string.login_verify_check));
				} else if (loginButtonLayout.isEnabled()) {
					userInfo = UserPrefs.getInstance(LoginActivity.this);
					// This repeats the visibility rule rather than reading the row. When it holds,
					// the code is verified first, and login() runs only after CHECK_VERIFY
					// succeeds in netFinishOk.
					if (userInfo.isNeedVerify()
						&& numberEdit.getText().toString().equals(userInfo.getLastPhone())) {
						checkVerify();
					} else {
						login();
					}
				}
			}
		});
		verifyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadVerifyImage(new VerifyImageCallback());
			}
		});
		forgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		qqtdButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtra("title", "确权通道");
				intent.putExtra("url", RequestInfo.QQTD_URL.getOperationType());
				startActivity(intent);
			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, WebActivity.class);
				intent.putExtra("title", "注册");
				intent.putExtra("url", RequestInfo.SIGNUP.getOperationType());
				startActivity(intent);
			}
		});
		// With from_login, close returns RESULT_CANCELED to the caller. If from_lock is also set,
		// the listener below replaces this one, but onBackPressed still takes the from_login
		// branch.
		if (getIntent().getBooleanExtra("from_login", false)) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
		}
		if (getIntent().getBooleanExtra("from_lock", false)) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
	}

	private void loadQqtdDisplay() {
		Qqtd.doRequest(this);
	}

	/**
	 * 发起登录请求
	 */
	private void login() {
		// The wait dialog is keyed by the operation type, so that netErr's
		// hideWaitDialog(operation) closes the matching one.
		showWaitDialog(null, RequestInfo.LOGIN.getOperationType());
		Login.Params body = new Login.Params();
		body.logInID = numberEdit.getText().toString();
		String pwd = pwdEdit.getText().toString();
		// 加密密码
		body.password = AppConstants.encryptEnabled ? CipherUtil.encrypt(pwd) : pwd;
		// The password above is sent encrypted only when AppConstants.encryptEnabled is set, and
		// as typed otherwise.
		body.logInType = 2;
		body.version_client = App.getVersionName(this);
		userInfo = UserPrefs.getInstance(this);
		// The number is saved as the last phone before any reply arrives. netFinishOk later copies
		// it into the phone field, and the code-row rule compares the number field against it.
		userInfo.setLastPhone(body.logInID);
		userInfo.commit();
		Login.doRequest(body, this);
	}

	/**
	 * 发起验证码验证请求
	 */
	private void checkVerify() {
		showWaitDialog(null, RequestInfo.CHECK_VERIFY.getOperationType());
		Verify.Params body = new Verify.Params();
		body.code = verifyEdit.getText().toString();
		// The same open UDID is sent as the UUID header when the code image is fetched, which
		// pairs the typed code with that image.
		body.UUID = UserPrefs.getInstance(this).getOpenUdid();
		Verify.doRequest(body, this);
	}

	/**
	 * Starts the push service with the api_key string and registers a custom notification builder
	 * under id 1. The layout and view ids are looked up by name at runtime, and getIdentifier
	 * returns 0 for any name it cannot find. Notifications cancel themselves when tapped and
	 * vibrate.
	 */
	private void initPush() {
		Resources resource = getApplicationContext().getResources();
		String pkgName = getApplicationContext().getPackageName();
		PushManager.startWork(getApplicationContext(), 0,
			resource.getString(R.string.api_key));

		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
			resource.getIdentifier("notification_custom_builder", "layout", pkgName),
			resource.getIdentifier("notification_icon", "id", pkgName),
			resource.getIdentifier("notification_title", "id", pkgName),
			resource.getIdentifier("notification_text", "id", pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
		cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
		cBuilder.setStatusbarIcon(getApplicationContext().getApplicationInfo().icon);
		cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable",
			pkgName));
		cBuilder.setNotificationSound(Uri.withAppendedPath(
			MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
		PushManager.setNotificationBuilder(getApplicationContext(), 1, cBuilder);
	}

	/**
	 * 将Byte[]型图片转换为bitmap
	 */
	public Bitmap decodeVerifyImage(byte[] bytes) {
		// An empty array yields null, so setImageBitmap clears the image instead of failing. A
		// null array throws here, and the callback's catch block turns that into a network error.
		return bytes.length != 0 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
	}

	/**
	 * 加载验证码图片
	 */
	public void loadVerifyImage(NetworkRequest.ResponseCallback callback) {
		showWaitDialog("", RequestInfo.GET_VERIFY_IMG.getOperationType());
		NetworkRequest request = new NetworkRequest(callback);
		HashMap<String, String> headers = App.getInstance().getRequestHeaders();
		// Sizes are converted from dp and sp to pixels for this device. The server is asked for a
		// 107.5 × 42.5 dp image with a 16 sp font.
		headers.put("Accept", "image/" + "*");
		headers.put("width", "" + App.getInstance().dpToPx(107.5f));
		headers.put("height", "" + App.getInstance().dpToPx(42.5f));
		headers.put("fontSize", "" + App.getInstance().spToPx(16.0f));
		headers.put("UUID", UserPrefs.getInstance(this).getOpenUdid());
		request.sendMapRequest(RequestInfo.GET_VERIFY_IMG.getOperationType(), getString(R.string.service_user),
			headers, null, null, false);
	}

	/**
	 * Handles the code-image reply on this activity. The finally block hides the wait dialog on
	 * success and on failure alike, and any failure to cast or decode goes to netErr with the
	 * message that the code could not be fetched.
	 */
	public class VerifyImageCallback implements NetworkRequest.ResponseCallback {
		@Override
		public void callBack(String type, Object data, int errType, String errorDesc) {
			try {
				byte[] bytes = (byte[]) data;
				AppLog.verbose("LoginActivity", "bytes.length=" + bytes.length);
				verifyBitmap = decodeVerifyImage(bytes);
				verifyImage.setImageBitmap(verifyBitmap);
			} catch (Exception e) {
				e.printStackTrace();
				netErr(type, errType, "获取验证码失败", errorDesc);
			} finally {
				LoginActivity.this.hideWaitDialog(type);
			}
		}
	}

	/**
	 * Opened with from_login, back returns RESULT_CANCELED the same way the close button does;
	 * otherwise the default back behavior applies.
	 */
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("from_login", false)) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public int netErr(String operation, final int errorType, String errorDesc, String action) {
		int pos = 1;
		if (errorType == 1)
			networkResultErr(getString(R.string.net_unusual));
		else if (errorType == 2)
			networkResultErr(getString(R.string.server_unusual));
		else if (RequestInfo.LOGIN.getOperationType().equals(operation)
			|| RequestInfo.CHECK_VERIFY.getOperationType().equals(operation)) {
			pos = 2;
			userInfo = UserPrefs.getInstance(this);
			dialog = new CAlertDialog.Builder(this).setTitle(R.string.dialog_title_text)
				.setMessage(errorDesc).setDrawableLeft(R.drawable.alert_fail)
				.setButtonPositiveText("确 定").create();
			dialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
				@Override
				public void onPositive() {
					dialog.dismiss();
					// The code reacts only when the dialog is dismissed. 79002 turns on
					// needVerify, shows the row and fetches an image; 79006 and 79007 only fetch a
					// new image; any other code leaves the screen as it is.
					switch (errorType) {
					case 79002:
						userInfo.setNeedVerify(true);
						userInfo.commit();
						verifyLayout.setVisibility(userInfo.isNeedVerify() ? View.VISIBLE
							: View.GONE);
						loadVerifyImage(new VerifyImageCallback());
						break;
					case 79006:
					case 79007:
						loadVerifyImage(new VerifyImageCallback());
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
			dialog.setIconId(0);
		} else {
			networkResultErr(errorDesc);
		}
		hideWaitDialog(operation);
		// A failed QQTD_DISPLAY request still shows the button.
		if (RequestInfo.QQTD_DISPLAY.getOperationType().equals(operation)) {
			qqtdButton.setVisibility(View.VISIBLE);
		}
		// Both the login and the verify operations end a login attempt, so loggingIn is cleared
		// for either one.
		if (RequestInfo.LOGIN.getOperationType().equals(operation)
			|| RequestInfo.CHECK_VERIFY.getOperationType().equals(operation))
			// 释放登录锁
			loggingIn = false;
		return pos;
	}

	@Override
	public void netFinishOk(String operation, BaseRes bean, String action) {
		// A successful login stores the encrypted key and the uid, clears needVerify and the
		// session-out flag, and sets phone from the saved last phone. All of this is committed
		// before the home message and data initialization run.
		if (RequestInfo.LOGIN.getOperationType().equals(operation)) {
			Login res = (Login) bean;
			userInfo = UserPrefs.getInstance(this);
			userInfo.setKeyCrypt(res.encryptedKey);
			userInfo.setUid(res.uid);
			userInfo.setNeedVerify(false);
			userInfo.setSessionOut(false);
			userInfo.setPhone(userInfo.getLastPhone());
			userInfo.commit();
			// 请求首页消息
			PrepareMsg.doRequest(null);
			// 初始化一些全局信息
			DataInitializer.init(getApplicationContext());
			// 根据来源进入相应页面
			if (getIntent().getBooleanExtra("from_login", false)) {
				// A push setup failure is only logged, so the caller still receives RESULT_OK and
				// the screen finishes.
				setResult(Activity.RESULT_OK);
				try {
					initPush();
				} catch (Exception e) {
					AppLog.info("bindPushService", "bindPushService error");
				}
				finish();
			} else {
				Intent intent = new Intent(this, ProductHome.class);
				intent.putExtra("isNeedUpdateUserInfo", true);
				startActivity(intent);
				finish();
			}
		}
		if (RequestInfo.CHECK_VERIFY.getOperationType().equals(operation)) {
			// A verified code leads directly to the login request, using the current field values.
			login();
		}
		// Only the exact value "N" hides the button; null or any other value shows it.
		if (RequestInfo.QQTD_DISPLAY.getOperationType().equals(operation)
			&& !"N".equals(((Qqtd) bean).big_confirm_web))
			qqtdButton.setVisibility(View.VISIBLE);
	}
}
