/*
 * First step of password recovery: the user enters a mobile number and the characters shown in a
 * server-drawn image. A FORGET_MOBILE_CODE_GET request then sends both with the device's open
 * UDID. The image is fetched by loadVerifyImage from the TickTimer's onTick; onResume starts the
 * timer and a tap on the image restarts it. VerifyImageCallback decodes the returned bytes into
 * the ImageView. Submitting is possible only while both fields pass their checks, and a "Y" reply
 * opens ForgetPwd2Activity with the typed mobile and finishes this screen.
 */
package com.renvevan.qfgj.login.forget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.ClearEditText;
import com.renvevan.qfgj.mode.login.forget.ForgetGetMoblieCode;
import com.renvevan.qfgj.product.SuperActivity;

import java.util.HashMap;

import unnamed.AppLog;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * 忘记密码第1步
 * 
 */
public class ForgetPwdActivity extends SuperActivity implements View.OnClickListener {

	/**
	 * 界面控件定义
	 */
	private ClearEditText mobileEdit;
	private TextView warningText;
	private ImageView verifyImage;
	private EditText imgCodeEdit;
	private Button commitButton;

	private CAlertDialog alertDialog;

	/**
	 * 内部数据定义
	 */
	private TickTimer countdownTimer;

	private void initViews() {
		mobileEdit = (ClearEditText) findViewById(R.id.clearEditTextMobile);
		commitButton = (Button) findViewById(R.id.bt_commit);
		warningText = (TextView) findViewById(R.id.tv_warning);
		imgCodeEdit = (EditText) findViewById(R.id.et_img_verify);
		verifyImage = (ImageView) findViewById(R.id.iv_verify);
		verifyImage.setOnClickListener(this);
	}

	/**
	 * 显示错误信息弹框
	 * 
	 * @param msg
	 */
	private void showErrorDialog(String msg) {
		alertDialog = new CAlertDialog.Builder(ForgetPwdActivity.this)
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
	 * 向服务器请求验证码
	 */
	private void requestMobileCode() {
		showWaitDialog(null, RequestInfo.FORGET_MOBILE_CODE_GET
				.getOperationType());
		ForgetGetMoblieCode.Params params = new ForgetGetMoblieCode.Params();
		params.mobile = mobileEdit.getText().toString();
		params.code = imgCodeEdit.getText().toString();
		UserPrefs userSession = UserPrefs.getInstance(this);
		// This is the same value loadVerifyImage sends as the UUID header, so the code request and
		// the image it answers carry one device id.
		params.UUID = userSession.getOpenUdid();
		ForgetGetMoblieCode.doRequest(params, this);
	}

	/**
	 * 设置定时刷新图片验证码任务运行或暂停状态
	 * 
	 * @param flag
	 *            true 开始执行定时任务; false 定时任务暂停
	 */
	private void setCountdownRunning(boolean flag) {
		// The isRunning guards make both calls idempotent: repeated onResume calls never start a
		// second run, and stopping an idle timer does nothing.
		if (countdownTimer != null) {
			if (flag) {
				if (!countdownTimer.isRunning()) {
					countdownTimer.start();
				}
			} else {
				if (countdownTimer.isRunning()) {
					countdownTimer.stop();
				}
			}
		}
	}

	private void bindListeners() {
		commitButton.setOnClickListener(this);
		mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both watchers apply one rule across both fields, so editing either field
				// re-evaluates the other. For example, a valid mobile with an image code that
				// isPicCodeValid rejects keeps the button off until the code is fixed.
				commitButton
						.setEnabled(ResourceUtils.isValidMobile(mobileEdit
								.getText().toString())
								&& ResourceUtils.isPicCodeValid(imgCodeEdit
										.getText().toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		imgCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				commitButton
						.setEnabled(ResourceUtils.isValidMobile(mobileEdit
								.getText().toString())
								&& ResourceUtils.isPicCodeValid(imgCodeEdit
										.getText().toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 根据获取的图片字节数组转换成位图
	 * 
	 * @param data
	 * @return
	 */
	public Bitmap decodeBitmap(byte[] data) {
		// An empty array yields null, and so do bytes BitmapFactory cannot decode. Either way
		// setImageBitmap(null) leaves the view without an image.
		return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0,
				data.length);
	}

	/**
	 * 获取图片验证码异步操作
	 */
	public void loadVerifyImage(NetworkRequest.ResponseCallback callback) {
		showWaitDialog("", RequestInfo.GET_VERIFY_IMG.getOperationType());
		NetworkRequest mRequest = new NetworkRequest(callback);
		// The shared request headers get the pixel size for the image: width from a dimension
		// resource, height from 37.5dp, font size from 16sp. They also get the device UUID the
		// code request later repeats.
		HashMap<String, String> headers = App.getInstance().getRequestHeaders();
		headers.put("Accept", "image/*");
		headers.put("width", ResourceUtils
				.getDimensionPixelSize(R.dimen.forget_verify_with) + "");
		headers.put("height", App.getInstance().dpToPx(37.5f) + "");
		headers.put("fontSize", App.getInstance().spToPx(16.0f) + "");
		UserPrefs userSession = UserPrefs.getInstance(this);
		headers.put("UUID", userSession.getOpenUdid());

		// The reply goes to the supplied callback rather than netFinishOk, with the raw body as
		// data, which VerifyImageCallback casts to byte[].
		mRequest.sendMapRequest(RequestInfo.GET_VERIFY_IMG.getOperationType(),
				getString(R.string.service_user), headers, null, null, false);
	}

	/**
	 * 验证码回调
	 * 
	 * 
	 */
	public class VerifyImageCallback implements NetworkRequest.ResponseCallback {

		@Override
		public void callBack(String type, Object data, int statusCode,
				String strInfo) {
			// A null body or one that is not a byte[] throws inside the try and is reported
			// through netErr with the fixed failure text. The finally block closes the wait dialog
			// whether decoding worked or not.
			try {
				byte[] bytes = (byte[]) data;
				AppLog.error("ForgetPwdActivity",
						"bytes.length=" + bytes.length);
				Bitmap bm = decodeBitmap(bytes);
				verifyImage.setImageBitmap(bm);
			} catch (Exception eee) {
				eee.printStackTrace();
				netErr(type, statusCode, "获取验证码失败", strInfo);
			} finally {
				hideWaitDialog(type);
			}
		}
	}

	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("忘记密码");
		getTitleBar().setLeftImage(R.drawable.btn_back);

	}

	@Override
	public int netErr(String type, int arg0, String arg1, String arg2) {
		// Codes 1 and 2 map to the fixed network and server texts. For other codes, arg1 is shown
		// in this screen's dialog when the type is FORGET_MOBILE_CHECK and passed to
		// networkResultErr otherwise. hideWaitDialog(type) runs on every path.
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
		if (RequestInfo.FORGET_MOBILE_CODE_GET.getOperationType().equals(type)) {
			ForgetGetMoblieCode rs = (ForgetGetMoblieCode) res;
			if (rs.result.equals("Y")) {
				Intent intent = new Intent(this, ForgetPwd2Activity.class);
				// ForgetPwd2Activity reads this under the key "mobile" and sends it with the SMS
				// code, so the key must match there.
				intent.putExtra("mobile", mobileEdit.getText().toString());
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_verify:
			// Stopping and then starting restarts the refresh cycle from a stopped state. The
			// image itself is fetched only from onTick.
			setCountdownRunning(false);
			setCountdownRunning(true);
			break;
		case R.id.bt_commit:
			// Rechecks the enabled state the watchers keep, so a code request goes out only while
			// both fields pass validation.
			if (commitButton.isEnabled()) {
				requestMobileCode();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initViews();
		bindListeners();
		// Each tick fetches a new image through a fresh VerifyImageCallback. The timer is given
		// 1000 * 90 = 90000 and first runs when onResume starts it.
		countdownTimer = new TickTimer(new TickTimer.Listener() {
			public void onTick() {
				loadVerifyImage(new VerifyImageCallback());
			}
		}, 1000 * 90);
	}

	@Override
	protected void onDestroy() {
		// Stopping before super.onDestroy keeps later ticks from loading images into a destroyed
		// screen.
		setCountdownRunning(false);
		super.onDestroy();
	}

	@Override
	public void onLeftClick(android.view.View v) {
		super.onLeftClick(v);
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starting here rather than in onCreate also resumes the timer on return from other
		// activities. The isRunning guard skips the start if it is still running.
		setCountdownRunning(true);
	}
}
