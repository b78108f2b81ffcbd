/*
 * Shared base screen that subclasses inherit for network responses, wait dialogs, lock-screen and
 * duplicate-login checks, and app exit. Responses arrive through callBack, which parses or casts
 * them into BaseRes. It handles unsigned-agreement and session-timeout codes itself, passes
 * success to the overridable netFinishOk hooks, and passes failures to netErr. netErr shows a
 * toast only for the tag recorded by the latest showWaitDialog call, and each failure reaching
 * netErr is appended to a per-user daily log file. onResume stores the current screen name in the
 * App singleton before the lock and duplicate-login checks read it, and onPause restarts the lock
 * timer.
 */
package com.renvevan.qfgj.comm;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CDialog;
import com.renvevan.qfgj.customview.WaitDialog;
import com.renvevan.qfgj.customview.WaitPopup;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.lock.gesture.LockPatternActivity;
import com.renvevan.qfgj.login.LaunchActivity;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.login.forget.ForgetPwd2Activity;
import com.renvevan.qfgj.login.forget.ForgetPwdActivity;
import com.renvevan.qfgj.login.register.RegisterActivity;
import com.renvevan.qfgj.login.register.RegisterPwdNickActivity;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.mode.login.CheckDulpLogin;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;
import com.renvevan.qfgj.product.comm.activity.SignAgreementActivity;
import com.renvevan.qfgj.product.stock.activity.StockActivity;
import com.umeng.analytics.MobclickAgent;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.DateFormats;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;
import unnamed.TickTimer;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

public class BaseActivity extends FragmentActivity implements NetworkRequest.ResponseCallback {

	/**
	 * Passed to startActivityForResult by showLoginActivity and matched in onActivityResult to
	 * route the login result to mLoginCallback.
	 */
	public static final int REQUEST_CODE_LOGIN = 10001;

	private static final String Tag = "BaseActivity";

	private WaitDialog dialog;

	private CDialog noteDialog;

	private WaitPopup wait;

	/**
	 * Set by showLoginActivity, invoked once in onActivityResult, then cleared, so each callback
	 * hears at most one login result.
	 */
	private LoginCallback mLoginCallback;

	private Handler mHandler = new Handler();

	/**
	 * Tag of the request that owns the wait dialog; hideWaitDialog and netErr act only when a
	 * response carries this tag or a null tag. Being volatile, a write here is visible to other
	 * threads without locking.
	 */
	private volatile String operationType;

	private ArrayList<UnsignAgreement.Agreement> mUnsign;

	/**
	 * Held in a field so the positive-button listener can dismiss the same dialog it was attached
	 * to.
	 */
	private CAlertDialog cAlertDialog;

	/**
	 * The duplicate-login timer runs only outside the launch and login screens. Each tick sends a
	 * check from the screen that resumed last, as each resume replaces the timer's one listener.
	 */
	private void checkDulpLogin() {
		if (!LaunchActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !LockLoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !LoginActivity.class.getName().equals(App.getInstance().currentActivityName)) {
			App.getInstance().dulpLoginTimer.setListener(new TickTimer.Listener() {

				@Override
				public void onTick() {
					CheckDulpLogin.doRequest(BaseActivity.this);
				}
			});
			App.getInstance().dulpLoginTimer.start();
		} else {
			App.getInstance().dulpLoginTimer.stop();
		}
	}

	private void checkLockScreen() {
		// The screen name must be recorded first, because the exclusion checks below and
		// checkDulpLogin both read currentActivityName.
		UserPrefs userPrefs = UserPrefs.getInstance(App.getInstance());
		App.getInstance().currentActivityName = getClass().getName();
		// 5 * 60 * 1000 is 300000 ms; for example, a stored time of 1000000 and a current time of
		// 1400000 differ by 400000, which exceeds 300000, so the lock counts as timed out.
		boolean isTimeOut = (System.currentTimeMillis() - userPrefs.getCurrentTime()) > 5 * 60 * 1000 ? true : false;
		if (isTimeOut) {
			// Persisting the flag lets a later resume of a non-excluded screen open
			// LockLoginActivity even if this screen is excluded.
			userPrefs.setShowLock(true);
			userPrefs.commit();
		}
		// Launch, login, registration, pattern and password-reset screens never show a lock; they
		// only stop the lock timer.
		if (!LaunchActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !LockLoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !LoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !RegisterActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !RegisterPwdNickActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !LockPatternActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !ForgetPwdActivity.class.getName().equals(App.getInstance().currentActivityName)
				&& !ForgetPwd2Activity.class.getName().equals(App.getInstance().currentActivityName)) {
			// With a gesture set and enabled for this uid, the pattern screen opens only when the
			// App reports the lock is due and the timeout also holds; type 0 is passed to the
			// pattern screen.
			if (PasswordEncrypt.gestureIsSetted(App.userPrefs.getUid() + "") && PasswordEncrypt.gestureIsOpen()) {

				if (App.getInstance().isLockDue() && isTimeOut) {
					Intent intent = new Intent(BaseActivity.this, LockPatternActivity.class);
					intent.putExtra("uid", App.userPrefs.getUid());
					intent.putExtra("type", 0);
					startActivity(intent);
				}
			} else {
				// Without a gesture, the persisted flag decides, and it is cleared before the
				// start so the next resume does not open the login lock again.
				if (userPrefs.isShowLock()) {
					if (isStableActivity()) {
						Intent intent = new Intent(BaseActivity.this, LockLoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("isSet", false);
						userPrefs.setShowLock(false);
						userPrefs.commit();
						startActivity(intent);
					}
				} else {
					App.getInstance().stopLockTimer();
				}

			}
		} else {
			App.getInstance().stopLockTimer();
		}
	}

	/**
	 * Always returns true, so the check in checkLockScreen never blocks the lock screen.
	 */
	private boolean isStableActivity() {
		return true;
	}

	/**
	 * Runs on every pause: for credential screens the timer is stopped and then started again, and
	 * for all others it is simply started.
	 */
	private void stopLockScreen() {
		if (LockLoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| LoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| RegisterActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| RegisterPwdNickActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| LockPatternActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| ForgetPwdActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| ForgetPwd2Activity.class.getName().equals(App.getInstance().currentActivityName)) {
			App.getInstance().stopLockTimer();
		}
		App.getInstance().startLockTimer();
	}

	/**
	 * Finishing screens only hide their dialog, except that user-info responses are still
	 * processed. data is either raw JSON text or an already parsed BaseRes; for parsed data,
	 * retType 0 means a reply arrived, 1 means no network, and any other value means a server
	 * failure.
	 */
	@Override
	public void callBack(String requestTag, Object data, int retType, String params) {

		if (isFinishing() && !requestTag.equals(RequestInfo.USER_INFO.getOperationType())) {
			hideWaitDialog(requestTag);
		} else {
			String errorCode = null;
			String errorMsg = null;
			String errorText = null;
			// Stays -1 unless netErr runs, and only then is the failure written by
			// saveErrorMessage.
			int errFlag = -1;
			try {
				if (data instanceof String) {
					AppLog.error(Tag, "String");
					String jsonData = (String) data;
					// Removes a leading U+FEFF byte-order mark so Gson starts at the first JSON
					// token.
					if (jsonData != null && jsonData.startsWith("\ufeff")) {
						jsonData = jsonData.substring(1);
					}

					BaseRes res = new Gson().fromJson(jsonData, BaseRes.class);
					errorCode = String.valueOf(res.error_code);
					errorMsg = res.error_msg;
					// The follow-up agreement request carries this class name as params; its reply
					// returns through callBack and is recognised by the check on the
					// PROTOCOL_UNSIGNED tag.
					if (res.error_code == NetworkResultInfo.WITH_UNSIGNED_AGREEMENT.getValue()
							|| res.error_code == NetworkResultInfo.WITH_UNSIGNED_FRAME_AGREEMENT.getValue()) {
						UnsignAgreement.doRequest(res.product_type, App.userPrefs.getUserInfo().user_type + "",
								BaseActivity.this, BaseActivity.class.getName());
					} else if (res.error_code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
						sessionTimeout(null, res.error_msg);
					} else if (res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
						AppLog.error(Tag, "netFinishOkString");
						// The raw string, not the parsed res, goes to the string overload of
						// netFinishOk.
						netFinishOk(requestTag, (String) data, params);
					} else {
						errorText = res.error_msg;
						errFlag = netErr(requestTag, res.error_code, res.error_msg, params);
					}
				} else {
					// 0 为成功返回，1 为网络未连，其他为服务器异常
					if (retType == 0) {
						BaseRes res = (BaseRes) data;
						errorCode = String.valueOf(res.error_code);
						errorMsg = res.error_msg;
						AppLog.error(Tag, "BaseRes");
						if (res.error_code == NetworkResultInfo.WITH_UNSIGNED_AGREEMENT.getValue()
								|| res.error_code == NetworkResultInfo.WITH_UNSIGNED_FRAME_AGREEMENT.getValue()) {
							AppLog.verbose("ccc", "ccc 111111111111111111");
							UnsignAgreement.doRequest(res.product_type, App.userPrefs.getUserInfo().user_type + "",
									BaseActivity.this, BaseActivity.class.getName());
						} else if (res.error_code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
							sessionTimeout(null, res.error_msg);
						} else if (res.error_code == NetworkResultInfo.SUCCESS.getValue() || res.error_code <= 2) {
							// 错误码不大于 2 时按正常数据显示
							AppLog.error(Tag, "netFinishOkBaseRes");
							// Any code up to 2 not caught above takes this success path; for
							// example, code 1 with data reaches netFinishOk. Only the agreement
							// reply requested by this class opens SignAgreementActivity, and only
							// when the list is non-empty.
							if (params != null && RequestInfo.PROTOCOL_UNSIGNED.getOperationType().equals(requestTag)
									&& params.equals(BaseActivity.class.getName())) {
								ArrayList<UnsignAgreement.Agreement> unsigns = ((UnsignAgreement) res).res_data;
								if (unsigns != null && (unsigns.size() > 0)) {
									Intent intent = new Intent(BaseActivity.this, SignAgreementActivity.class);
									intent.putExtra("unsign_agreement", unsigns);
									startActivity(intent);
								}
							}
							// The duplicate-login check runs for every success before the subclass
							// hook sees the data.
							checkNetFinishOk(requestTag, res, params);
							netFinishOk(requestTag, res, params);
						} else {
							// 有错误的提示
							errorText = res.error_msg;
							errFlag = netErr(requestTag, res.error_code, res.error_msg, params);
						}
					} else if (retType == 1) {
						// 网络未连
						errorCode = String.valueOf(1);
						errorText = getString(R.string.net_unusual);
						// Codes 1 and 2 here match netErr's branches, which replace the message
						// with the localised network or server text.
						errFlag = netErr(requestTag, 1, null, params);
					} else {
						// 服务器异常
						errorCode = String.valueOf(2);
						errorText = getString(R.string.server_unusual);
						errFlag = netErr(requestTag, 2, null, params);
					}

				}
			} catch (Exception e) {
				// Any failure while parsing or casting, such as malformed JSON or a reply of the
				// wrong type, is reported as server error code 2.
				e.printStackTrace();
				AppLog.error(this.getClass().getName(), e + "");
				errorCode = String.valueOf(2);
				errorText = getString(R.string.server_unusual);
				errFlag = netErr(requestTag, 2, null, params);

			}

			finally {
				// Runs even after an exception, so the tagged dialog is hidden; netErr may already
				// have hidden it.
				hideWaitDialog(requestTag);
			}
			if (errFlag != -1) {
				saveErrorMessage(errFlag, requestTag, errorCode, errorMsg, errorText);
			}
		}
	}

	/**
	 * 检测是否在其他设备上登录，结果为 Y 代表此账号在其他设备上登录过，用户需重新登录。
	 */
	public void checkNetFinishOk(String requestTag, BaseRes data, String params) {

		// A "Y" result raises a one-button alert whose confirm action marks the session as out and
		// opens LockLoginActivity in a new task.
		if (RequestInfo.DULPLOGIN_CHECK.getOperationType().equals(requestTag)) {
			CheckDulpLogin res = (CheckDulpLogin) data;

			if (res.result.equals("Y")) {
				cAlertDialog = new CAlertDialog.Builder(BaseActivity.this).setTitle(R.string.dialog_title_text)
						.setMessage("系统检测到您已使用其他移动设备登录账号" + App.userPrefs.getUserInfo().bind_mobile + "，请重新登录")
						.setDrawableLeft(R.drawable.alert_warn).setButtonPositiveText("确 定").create();
				cAlertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {

					@Override
					public void onPositive() {
						cAlertDialog.dismiss();
						Intent intent = new Intent(BaseActivity.this, LockLoginActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						App.userPrefs.setSessionOut(true);
						App.userPrefs.commit();
						startActivity(intent);
					}
				});
				cAlertDialog.show();
				cAlertDialog.setIconId(0);
			}
		}

	}

	public void hideWaitDialog(String requestTag) {
		// Since && binds tighter than ||, a null tag always hides the dialog, while other tags
		// hide it only when they equal operationType. Replies to unrelated requests therefore
		// leave another request's dialog open.
		if (requestTag == null || operationType != null && requestTag.equals(operationType)) {
			AppLog.info(Tag, "hideWaitDialog," + requestTag);
			hideWaitDialogD();
		}
	}

	public void hideWaitDialogD() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The popup is independent of operationType and is closed only through this method.
	 */
	public void hideWaitDialogV() {
		if (wait != null && wait.isShowing()) {
			wait.dismiss();
		}
	}

	/**
	 * 消息处理错误
	 * 
	 * @return 1 已经处理，0 没有处理
	 */
	public int netErr(String requestTag, int code, String des, String params) {
		// Duplicate-login errors are silent and return 0. Other errors toast only for the owning
		// tag: with operationType "B", a reply tagged "A" shows nothing and returns 0, yet
		// callBack still logs it because 0 is not -1.
		int retFlag = 0;
		if (!RequestInfo.DULPLOGIN_CHECK.getOperationType().equals(requestTag)) {
			if (requestTag == null || operationType != null && requestTag.equals(operationType)) {
				if (code == 1) {
					networkResultErr(getString(R.string.net_unusual));
				} else if (code == 2) {
					networkResultErr(getString(R.string.server_unusual));
				} else {
					networkResultErr(des);
				}
				retFlag = 1;
			}
			hideWaitDialog(requestTag);
		}

		return retFlag;
	}

	/**
	 * Empty hook that subclasses override to read the raw JSON text of a successful reply.
	 */
	public void netFinishOk(String requestTag, String data, String params) {

	}

	/**
	 * Empty hook that subclasses override to read a successful reply already parsed into BaseRes.
	 */
	public void netFinishOk(String requestTag, BaseRes data, String params) {

	}

	public void networkResultErr(String des) {
		ToastHelper.getInstance().makeBottomToast(getBaseContext(), des, 1).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for this request code clears the callback. On RESULT_OK the stored user info
		// is also refreshed when App reports a login; other result codes call neither callback
		// method.
		if (requestCode == REQUEST_CODE_LOGIN) {
			if (resultCode == RESULT_OK) {
				// 登录成功
				if (mLoginCallback != null) {
					mLoginCallback.onLoginSuccess();
				}
				if (App.isLogin()) {
					UserInfo.Params p = new UserInfo.Params();
					p.uid = App.userPrefs.getUid();
					com.renvevan.qfgj.mode.home.UserInfo.doRequest(p, new NetworkRequest.ResponseCallback() {

						@Override
						public void callBack(String operationType, Object data, int resultCode, String extra) {
							if (resultCode == 0 && data instanceof UserInfo) {
								App.userPrefs.setUserInfo((UserInfo) data);
								App.userPrefs.commit();
							}
						}
					});
				}
			} else if (resultCode == RESULT_CANCELED) {
				if (mLoginCallback != null) {
					mLoginCallback.onLoginCancel();
				}
			}
			mLoginCallback = null;

		}

	}

	@Override
	public void onBackPressed() {
		// On these root screens, the ExitApp broadcast makes every live BaseActivity finish
		// through broadcastReceiver; elsewhere only this screen closes.
		if (LockLoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| LoginActivity.class.getName().equals(App.getInstance().currentActivityName)
				|| ProductHome.class.getName().equals(App.getInstance().currentActivityName)) {
			App.getInstance().stopLockTimer();
			sendNotify("com.renvevan.qfgj.comm.ExitApp");
		} else {
			finish();
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both receivers registered here are unregistered in onDestroy, so the register and
		// unregister pairs must stay matched.
		IntentFilter filter = new IntentFilter();

		// 广播通知
		filter.addAction("com.renvevan.qfgj.comm.ExitApp");
		// This second action is registered, but broadcastReceiver acts only on ExitApp.
		filter.addAction("com.renvevan");
		registerReceiver(broadcastReceiver, filter);
		
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(mBatInfoReceiver, screenFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(mBatInfoReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.renvevan.qfgj.comm.ExitApp".equals(intent.getAction())) {
				finish();
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// StockActivity is left out of the automatic page start and end tracking.
		if (!(this instanceof StockActivity)) {
			MobclickAgent.onPageEnd(getClass().getName());
		}
		MobclickAgent.onPause(this);
		// Restarts the lock timer on each pause; see stopLockScreen.
		stopLockScreen();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!this.getClass().getName().equals(StockActivity.class.getName())) {
			registerUMeng("");
		}
		MobclickAgent.onResume(this);
		// Must run before checkDulpLogin, since it sets the screen name that checkDulpLogin tests.
		checkLockScreen();
		checkDulpLogin();
		// Cleared on every resume; onStop sets it again when the app leaves the foreground.
		App.getInstance().setLeftApp(false);
	}
	
	/**
	 * mid is appended to the class name, letting subclasses track sub-pages separately.
	 */
	protected void registerUMeng(String mid) {
		MobclickAgent.onPageStart(getClass().getName() + mid);// 在程序运行过程中统计每个页面或者功能模块的使用次数
	}

	/**
	 * One dialog is created lazily and reused; a message sent while it is showing is dropped, and
	 * a null title falls back to the remind string.
	 */
	public void showNoteDialog(String title, String msg) {
		if (!isFinishing()) {
			if (noteDialog == null) {
				noteDialog = new CDialog(BaseActivity.this);
			}
			if (!noteDialog.isShowing()) {
				if (title == null) {
					title = ResourceUtils.getString(R.string.remind);
				}
				noteDialog.setTitle(title);
				noteDialog.setMsg(msg);
				noteDialog.show();
				noteDialog.showInCenter();
			}
		}
	}

	/**
	 * modesty reaches the WaitDialog constructor only when the dialog is first created, and later
	 * calls reuse that dialog. The tag is replaced even if a dialog is already showing, so the
	 * newest tag owns it.
	 */
	public void showWaitDialog(int iconId, String msg, int modesty, String requestTag) {
		if (!isFinishing()) {
			operationType = requestTag;
			if (dialog == null) {
				dialog = new WaitDialog(BaseActivity.this, modesty);
			}
			if (!dialog.isShowing()) {
				dialog.show();
				dialog.setIcon(iconId);
				dialog.setMsg(msg);
			}
		}
	}

	public void showWaitDialog(int iconId, String msg, String requestTag) {
		if (!isFinishing()) {
			operationType = requestTag;
			if (dialog == null) {
				dialog = new WaitDialog(BaseActivity.this);
			}
			if (!dialog.isShowing()) {
				dialog.show();
				dialog.setIcon(iconId);
				dialog.setMsg(msg);
			}
		}
	}

	public void showWaitDialog(String msg, String requestTag) {

		// Unlike the other overloads, this one records the tag even when the screen is finishing.
		operationType = requestTag;
		AppLog.info(Tag, "showWaitDialog," + requestTag);
		showWaitDialogD(msg);
	}

	/**
	 * Does not change operationType, so tag-based hiding still follows the last recorded tag.
	 */
	public void showWaitDialogD(String msg) {
		if (!isFinishing()) {
			if (dialog == null) {
				dialog = new WaitDialog(BaseActivity.this);
			}
			if (!dialog.isShowing()) {
				dialog.show();
				dialog.setMsg(msg);
			}
		}
	}

	public void showWaitDialogV(String msg) {
		if (!isFinishing()) {
			if (wait == null) {
				wait = new WaitPopup(BaseActivity.this);
			}
			if (!wait.isShowing()) {
				wait.setMsg(msg);
				wait.show();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Sets the left-app flag only when the App reports that no screen of the app is in the
		// foreground.
		if (!App.getInstance().isAppOnForeground()) {
			App.getInstance().setLeftApp(true);
		}
	}

	public void sendNotify(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);
	}

	/**
	 * retType receives netErr's 0 or 1 flag. Each call appends one JSON array line of uid, tag,
	 * screen class, code, message, flag, display text and timestamp.
	 */
	public void saveErrorMessage(int retType, String requestTag, String code, String message, String html) {
		ArrayList<String> list = new ArrayList<String>();
		Gson gson = new Gson();
		UserPrefs userPrefs = UserPrefs.getInstance(this);
		list.add(String.valueOf(userPrefs.getUid()));
		list.add(requestTag);
		list.add(getClass().getName());
		list.add(code);
		list.add(message);
		list.add(String.valueOf(retType));
		list.add(html);
		list.add(DateFormats.formatDateTime(System.currentTimeMillis()));
		JsonElement je = gson.toJsonTree(list);
		// The file name combines uid and compact date, giving one file per user per day under the
		// configured cache path.
		String path = Environment.getExternalStorageDirectory().toString() + ResourceUtils.getString(R.string.cache_path)
				+ "android " + userPrefs.getUid() + " " + DateFormats.formatCompactDate(System.currentTimeMillis()) + ".csv";
		File file = new File(path);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		BufferedWriter bw = null;
		FileWriter writer = null;
		try {
			// The second argument opens the file in append mode, so earlier lines are kept; write
			// errors are printed and not rethrown.
			writer = new FileWriter(file, true);
			bw = new BufferedWriter(writer);
			bw.write(je.toString());
			bw.newLine();
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null)
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			writer = null;
		}

	}

	public void sessionTimeout(String requestTag, String messsage) {
		if (!isFinishing()) {
			try {
				// Blocks the calling thread for 500 ms before redirecting.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Nothing happens on the login screen; elsewhere the session is marked out, and the
			// lock login opens unless it is already current.
			if (!App.getInstance().currentActivityName.equals(LoginActivity.class.getName())) {
				App.userPrefs.setSessionOut(true);
				App.userPrefs.commit();
				if (!App.getInstance().currentActivityName.equals(LockLoginActivity.class.getName())) {
					Intent intent = new Intent(this, LockLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 
	 * 显示登录界面，当登录成功，给予回调
	 */
	public void showLoginActivity(LoginCallback callback) {
		// A null callback does nothing. Otherwise a non-cancelable notice shows for 2000 ms, then
		// LoginActivity starts for result and the notice is dismissed.
		if (callback != null) {
			this.mLoginCallback = callback;

			final Dialog gotoDialog = new Dialog(this, R.style.dialog);
			gotoDialog.setContentView(R.layout.toast_message_goto_make_money);
			gotoDialog.setCancelable(false);
			gotoDialog.setCanceledOnTouchOutside(false);
			gotoDialog.show();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
					intent.putExtra("from_login", true);
					startActivityForResult(intent, REQUEST_CODE_LOGIN);
					overridePendingTransition(R.anim.anim_up, R.anim.anim_no);
					gotoDialog.dismiss();
				}
			}, 2000);

		}
	}

	/**
	 * On RESULT_OK onLoginSuccess is called, and on RESULT_CANCELED onLoginCancel is called.
	 */
	public interface LoginCallback {
		public void onLoginSuccess();

		public void onLoginCancel();
	}

	/**
	 * Registered by each BaseActivity instance, so every live screen handles screen events.
	 * Screen-on marks the user as having left the app and clears the screen-off flag.
	 */
	private final BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				AppLog.debug(Tag, "-----------------screen is on...");

				App.getInstance().setLeftApp(true);
				App.getInstance().setScreenOff(false);
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				AppLog.debug(Tag, "----------------- screen is off...");

				App.getInstance().setScreenOff(true);
			}
		}
	};

}
