/*
 * Drives a lock screen that logs in with, verifies or sets a drawn gesture pattern, according to
 * the "type" extra the caller passes. initBar maps that type to a detailType screen mode, and
 * resetUI lays out the views for that mode. LockPatternView reports each finished drawing through
 * its completion callback, which posts the result code to mHandler. mHandler updates the hints,
 * counts remaining attempts in LockPrefs, saves the gesture in set mode, or moves on to a password
 * check, a user-info request or act_finish. Network replies come back through netFinishOk and
 * netErr, and they also end in act_finish or in a switch to set mode.
 */
package com.renvevan.qfgj.lock.gesture;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.comm.sqlite.VersionChecking;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CDialog;
import com.renvevan.qfgj.customview.CEditTextDialog;
import com.renvevan.qfgj.customview.CircularImage;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.mode.login.CheckPwd;
import com.renvevan.qfgj.mode.settings.LogOut;
import com.renvevan.qfgj.product.SuperActivity;
import com.renvevan.qfgj.settings.GestureSettingActiviy;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import unnamed.AlarmClockTimer;
import unnamed.AppConstants;
import unnamed.AppLog;
import unnamed.CipherUtil;
import unnamed.GlobalInfo;
import unnamed.LockPrefs;
import unnamed.ResourceUtils;
import unnamed.SessionChecker;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

public class LockPatternActivity extends SuperActivity implements View.OnClickListener {

	public static final int GESTURE_LOGIN = 0;// 手势登录
	public static final int GESTURE_CHECK = 1;// 绘制手势验证
	public static final int GESTURE_SET = 2;// 设置手势
	public static final int GESTURE_MODIFY = 3;// 修改手势：验证后重新设置
	public static final int GESTURE_CHECK_CLOSE = 4;// 绘制手势验证,用于关闭手势密码
	private static final String Tag = "LockPatternActivity";
	private static final int LENGTH_SHORT = 0;

	/**
	 * Handler message codes. The completion callback passes LockPatternView's result straight
	 * through as msg.what, so the view's result values must match these numbers and LENGTH_SHORT
	 * (0).
	 */
	private static final int DRAW_AGAIN = 1;
	private static final int DRAW_FALSE = 2;
	private static final int NOT_EQUAL_BEFORE = 3;
	private static final int LOCK_SUCCESS = 4;
	private static final int DRAW_FIVE_MORE = 5;
	private static final int CONNECT_OUT = 7;

	private static final int REQUEST_CODE = 5567;

	private Bitmap bitmap;
	private RelativeLayout btn_left;
	private TextView tv_titleBar;
	private LockPatternView lp;
	private TextView btn_set_gesture;
	private RelativeLayout titleBar;
	private TextView text_hint;
	private TextView text_warning;
	private RelativeLayout bottomLockLayout;
	private RelativeLayout relativeLockpattern;
	private Button btn_switch;
	private CircularImage imageLockpattern;
	private RelativeLayout head;
	private CircularImage userHead;
	/**
	 * The mode the caller asked for. It keeps its value, while detailType changes as the flow
	 * moves on, so the two together tell a modify or close flow apart from a plain check.
	 */
	private int type;
	long currentTime;
	protected CAlertDialog dialog;
	private String sessionString;
	private TextView lockOtherStyleLogin;
	private TextView lockForgetPwd;
	private TextView lockRepaint;
	private boolean isSet;
	/**
	 * Set in onBackPressed when the last back press was more than 10 s ago. It makes the next
	 * press show a toast instead of exiting.
	 */
	private boolean firstTime;
	private LockPrefs lockPrefs;
	private UserInfo info;
	private int flag;

	private UserPrefs prefs;
	private CDialog comDialog;
	private CEditTextDialog ceDlg;

	/**
	 * Remaining wrong-draw attempts, loaded from LockPrefs in onCreate. Each wrong draw lowers it
	 * and writes it back, and it is reset to 5 on success or on the five-failures dialog.
	 */
	private int times;

	// 详细标志 包含设置解锁、登录解锁、清除解锁、忘记手势（重设密码）
	private int detailType;

	private String sameAccount = null;

	private AlarmClockTimer sessionPollTimer;
	/**
	 * Counts session-poll ticks. Once it passes 50 with no session, the poll gives up.
	 */
	private int count = 1;
	private String serverTime;
	String session = null;
	private String uid;
	/**
	 * The first pattern drawn in set mode, captured on DRAW_AGAIN. LOCK_SUCCESS then stores this
	 * value, not the second drawing.
	 */
	private String tempPwd;

	/**
	 * Runs on the main thread, so updates from the pattern view's callback and from the timer
	 * touch views only here.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LENGTH_SHORT:
				text_hint.setVisibility(View.INVISIBLE);
				text_warning.setVisibility(View.VISIBLE);
				text_warning.setText(ResourceUtils.getString(R.string.lock_gesture_draw_warning));
				Log.e("whatde", text_warning.getText().toString());
				break;
			case DRAW_AGAIN:
				text_hint.setVisibility(View.VISIBLE);
				text_warning.setVisibility(View.INVISIBLE);
				text_hint.setText(ResourceUtils.getString(R.string.lock_gesture_draw_agian));
				// Remember the first drawing so the confirming draw can be checked and the pattern
				// saved later.
				tempPwd = lp.getPassword();
				break;
			case DRAW_FALSE:
				// Clamped at 0 so the warning never shows a negative count. For example, with 3
				// left a wrong draw shows 2 in place of "【】" and stores 2.
				--times;
				if (times < 0) {
					times = 0;
				}
				text_hint.setVisibility(View.INVISIBLE);
				text_warning.setVisibility(View.VISIBLE);
				text_warning.setText(ResourceUtils.getString(R.string.lock_gesture_wrong_warning).replace("【】", times + ""));
				Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
				text_warning.startAnimation(anim);
				Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(new long[] { 30, 30, 30, 30 }, -1);
				lockPrefs.setLeaveNum(times);
				lockPrefs.commit();
				break;
			case LOCK_SUCCESS:
				text_hint.setVisibility(View.INVISIBLE);
				text_warning.setVisibility(View.INVISIBLE);
				// A correct draw restores the full five attempts for the next time.
				lockPrefs.setLeaveNum(5);
				lockPrefs.commit();
				// In set mode, a uid with no stored gesture gets a new record built from tempPwd
				// and serverTime. Otherwise the existing gesture is overwritten.
				if (isSet) {
					if (uid != null && !PasswordEncrypt.gestureIsSetted(uid)) {
						PasswordEncrypt.saveInfo(uid, tempPwd, "1", serverTime);
						sameAccount = prefs.getCurrent("" + prefs.getUid());
						// If LockPrefs holds a same-account value that differs from the current
						// account's entry, it is cleared.
						if (lockPrefs.getSameAccount() != "" && !sameAccount.equals(lockPrefs.getSameAccount())) {
							lockPrefs.setSameAccount("");
							lockPrefs.commit();
						}
					} else {
						PasswordEncrypt.updateGesture(tempPwd);
					}
					act_finish();
				} else {
					// A modify flow that has just passed its check switches to set mode in place.
					// uid is cleared so that the later save takes the updateGesture path.
					if (GESTURE_MODIFY == type && GESTURE_CHECK == detailType) {
						detailType = GESTURE_SET;
						uid = null;
						resetUI();
					} else if (GESTURE_CHECK_CLOSE == type && GESTURE_CHECK == detailType) {
						act_finish();
					} else {
						// A login or plain check with a valid session refreshes the user info
						// first. act_finish then runs from netFinishOk or netErr. Without a valid
						// session it finishes at once.
						if (SessionChecker.getInstance(LockPatternActivity.this).check()) {
							showWaitDialog("", RequestInfo.USER_INFO.getOperationType());
							userInfoRequest();
							AppLog.debug("Test", "session : " + session);
						} else {
							act_finish();
						}
					}
				}
				break;
			case NOT_EQUAL_BEFORE:
				text_hint.setVisibility(View.INVISIBLE);
				text_warning.setVisibility(View.VISIBLE);
				text_warning.setText(ResourceUtils.getString(R.string.lock_gesture_not_same_warning));
				break;
			case DRAW_FIVE_MORE:
				dialog = new CAlertDialog.Builder(LockPatternActivity.this).setTitle(R.string.dialog_title_text)
						.setMessage(ResourceUtils.getString(R.string.lock_gesture_5wrong_warning))
						.setDrawableLeft(R.drawable.alert_fail).setButtonPositiveText("确 定").create();
				// Confirming turns the gesture off, resets the attempt count to 5 and hands over
				// to the password login screen, marking the intent as a forgotten-pattern case.
				dialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						Intent intent = new Intent();
						intent.setClass(LockPatternActivity.this, LockLoginActivity.class);
						if (prefs != null) {
							PasswordEncrypt.closeGesture();
							lockPrefs.setShowLock(false);
							lockPrefs.setLeaveNum(5);
							lockPrefs.commit();
							prefs.setShowLock(true);
							prefs.commit();
							intent.putExtra("lockForgetPwd", "lock_forget_pwd");
						}
						flag = 3;
						startActivity(intent);
						act_finish();
					}
				});
				dialog.show();
				dialog.setIconId(0);
				break;
			case CONNECT_OUT:
				hideWaitDialog(null);
				// The activity stays open only when the session string is exactly "session". A
				// poll timeout sets "notSession", so it finishes here.
				if (!"session".equals(session)) {
					act_finish();
				}
				break;
			// Code 6 reads the session and moves to CONNECT_OUT only once one has been set.
			case 6:
				session = getSessionString();
				if (session != null) {
					AppLog.debug("Test", "session : " + session);
					mHandler.sendEmptyMessage(CONNECT_OUT);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
	 * always count as a first press.
	 */
	long lastTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This polls every 100 units through SessionPollListener. act_finish and onBackPressed cancel it.
		sessionPollTimer = new AlarmClockTimer(new SessionPollListener(), 100);
		prefs = UserPrefs.getInstance(getApplicationContext());
		// Lock settings are kept per user, keyed by the uid from UserPrefs.
		lockPrefs = LockPrefs.open(LockPatternActivity.this, prefs.getUid() + "");
		AppLog.error(Tag, "uid=" + uid);
		AppLog.error(Tag, "type=" + type);
		times = lockPrefs.getLeaveNum();

		UserPrefs.getInstance(getApplicationContext()).getCurrent(App.userPrefs.getUid() + "");
		// resetUI reads the views and detailType that initBar sets, so initBar must already have
		// run before this call.
		resetUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * On each tick it checks whether a session string has arrived. On the first tick count becomes
	 * 2, so the 50th tick pushes it past 50 and sets "notSession" if nothing came. Either way a
	 * non-null session stops the timer and posts CONNECT_OUT.
	 */
	class SessionPollListener implements AlarmClockTimer.OnAlarmClockListener {
		@Override
		public void onAlarmClock() {
			session = getSessionString();
			count++;
			if (session == null && count > 50) {
				setSessionString("notSession");
			}
			session = getSessionString();
			if (session != null) {
				AppLog.debug("Test", "session : " + session);
				sessionPollTimer.cancel();
				mHandler.sendEmptyMessage(CONNECT_OUT);
			}
		}
	}

	private void initUI() {
		titleBar = (RelativeLayout) findViewById(R.id.titleBar);
		btn_left = (RelativeLayout) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		tv_titleBar = (TextView) findViewById(R.id.tv_titleBar);
		btn_switch = (Button) findViewById(R.id.btn_switch);
		btn_switch.setOnClickListener(this);
		lp = (LockPatternView) findViewById(R.id.lockview);
		text_hint = (TextView) findViewById(R.id.text_hint);
		text_warning = (TextView) findViewById(R.id.text_warning);
		btn_set_gesture = (TextView) findViewById(R.id.btn_set_gesture);
		btn_set_gesture.setOnClickListener(this);
		bottomLockLayout = (RelativeLayout) findViewById(R.id.bottom_lockpattern);
		relativeLockpattern = (RelativeLayout) findViewById(R.id.relative_lockpattern);
		head = (RelativeLayout) findViewById(R.id.head);
		userHead = (CircularImage) findViewById(R.id.userHead);

		lp.setOnCompleteListener(new LockPatternView.OnCompleteListener() {
			@Override
			public void onComplete(int result) {
				// The result is forwarded as the message code. A value with no matching case is
				// ignored.
				Message msg = new Message();
				msg.what = result;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Derives isSet from detailType and stores it, then shows the views for the current mode. It
	 * is called again when a modify flow enters set mode, so every view it handles is set
	 * explicitly in each mode.
	 */
	private void resetUI() {
		isSet = (detailType == GESTURE_SET);
		isSet();
		AppLog.info(Tag, "isSet=" + isSet);
		AppLog.info(Tag, "type=" + type);
		AppLog.info(Tag, "detailType=" + detailType);
		// Outside set mode the lock screen is flagged as showing, and act_finish or onBackPressed
		// clear that flag.
		if (!isSet) {
			lockPrefs.setShowLock(true);
			lockPrefs.commit();
		}
		text_warning.setVisibility(View.INVISIBLE);
		switch (detailType) {
		case GESTURE_LOGIN:
			text_hint.setVisibility(View.INVISIBLE);
			head.setVisibility(View.VISIBLE);
			userHead.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.INVISIBLE);
			btn_switch.setVisibility(View.VISIBLE);
			btn_set_gesture.setVisibility(View.VISIBLE);
			btn_set_gesture.setText(ResourceUtils.getString(R.string.lock_manage_gesture));
			btn_left.setVisibility(View.INVISIBLE);
			// The version check is built off the main thread, only on the login screen.
			Thread th1 = new Thread(new Runnable() {
				@Override
				public void run() {
					new VersionChecking(LockPatternActivity.this);
				}
			});
			th1.start();
			break;
		case GESTURE_CHECK:
			text_hint.setVisibility(View.VISIBLE);
			text_hint.setText(ResourceUtils.getString(R.string.lock_gesture_check));
			head.setVisibility(View.INVISIBLE);
			userHead.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			tv_titleBar.setText(ResourceUtils.getString(R.string.lock_check_gesture));
			btn_switch.setVisibility(View.INVISIBLE);
			btn_set_gesture.setVisibility(View.VISIBLE);
			btn_set_gesture.setText(ResourceUtils.getString(R.string.lock_gesture_login));
			btn_left.setVisibility(View.VISIBLE);
			break;
		case GESTURE_SET:
			text_hint.setVisibility(View.VISIBLE);
			text_hint.setText(ResourceUtils.getString(R.string.lock_gesture_draw)
					+ ResourceUtils.getString(R.string.lock_gesture_draw_limit));
			head.setVisibility(View.INVISIBLE);
			userHead.setVisibility(View.INVISIBLE);
			titleBar.setVisibility(View.VISIBLE);
			tv_titleBar.setText(ResourceUtils.getString(R.string.lock_set_gesture));
			btn_switch.setVisibility(View.INVISIBLE);
			btn_set_gesture.setVisibility(View.INVISIBLE);
			btn_left.setVisibility(View.VISIBLE);
			break;
		// initBar maps the modify and close types to GESTURE_CHECK. Any other unknown type lands
		// here and keeps the layout's default visibility.
		default:
			break;
		}

	}

	private void isSet() {
		lockPrefs.setSet(isSet);
		lockPrefs.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The avatar is refreshed on each resume in non-set modes, and only while it is visible.
		// An empty string is passed when there is no user info or picture.
		if (!isSet) {
			AppLog.debug("Test", "onResume" + Boolean.toString(isSet));
			info = App.userPrefs.getUserInfo();
			if (userHead.getVisibility() == View.VISIBLE) {
				GlobalInfo.showAvatar(userHead,
						info != null && !ResourceUtils.isEmpty((CharSequence) info.pic) ? info.pic : "");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the screen is saved during a first-time set before a gesture exists, the current
		// account entry is cleared and the lock is marked as not showing.
		if (isSet && uid != null && !PasswordEncrypt.gestureIsSetted(uid)) {
			UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
			prefs.setCurrent(prefs.getUid() + "", "");
			prefs.commit();
			lockPrefs.setShowLock(false);
			lockPrefs.commit();
		}
	}

	@Override
	public void onBackPressed() {
		// The back arrow is visible only in check and set modes. Back there just closes the lock,
		// and unlike act_finish it sets no RESULT_OK.
		if (btn_left.getVisibility() == View.VISIBLE) {
			App.getInstance().onLockScreenClosed();
			lockPrefs.setShowLock(false);
			lockPrefs.commit();
			sessionPollTimer.cancel();
			finish();
		} else {
			currentTime = System.currentTimeMillis();
			// Presses more than 10 s apart each count as a first press. For example, presses at 0
			// s and 3 s exit, while presses at 0 s and 12 s show the toast twice.
			if (currentTime - lastTime > 10 * 1000) {
				firstTime = true;
			}
			if (firstTime) {
				ToastHelper.getInstance().makeToast(this, "再按一次，退出程序", 2000).show();
				lastTime = System.currentTimeMillis();
				Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
				vibrator.vibrate(new long[] { 30, 30, 30, 30 }, -1);
				firstTime = false;
			} else {
				if (isSet) {
					UserPrefs prefs = UserPrefs.getInstance(getApplicationContext());
					prefs.setCurrent(prefs.getUid() + "", "");
					prefs.commit();
				}
				// Exit goes out as a broadcast-style notification instead of a plain finish.
				sendNotify("com.renvevan.qfgj.comm.ExitApp");
			}
		}
	}

	/**
	 * Common successful exit. The caller gets RESULT_OK with its own intent, the lock flag is
	 * cleared and polling stops before finishing.
	 */
	public void act_finish() {
		App.getInstance().onLockScreenClosed();
		setResult(RESULT_OK, getIntent());
		lockPrefs.setShowLock(false);
		lockPrefs.commit();
		sessionPollTimer.cancel();
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for this request code closes the lock screen.
		if (REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
			act_finish();
		}
	}

	@Override
	protected void initBar() {
		super.initBar();
		setContentView(R.layout.activity_lockpattern);
		initUI();
		Intent intent = getIntent();
		type = intent.getIntExtra("type", GESTURE_LOGIN);
		// Modify and close flows both begin by verifying the existing gesture.
		if (GESTURE_MODIFY == type || GESTURE_CHECK_CLOSE == type) {
			detailType = GESTURE_CHECK;
		} else {
			detailType = type;
		}
		serverTime = intent.getStringExtra("serverTime");
		uid = intent.getStringExtra("uid");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_switch:
			// The server logout request is sent, then local data is cleared without waiting for
			// its reply.
			LogOut.doRequest(null, LockPatternActivity.this);
			localLogout();
			break;
		case R.id.btn_set_gesture:
			// In check mode this button offers a password check instead. The dialog's positive
			// button dismisses and its negative one sends the request.
			if (GESTURE_CHECK == detailType) {
				ceDlg = new CEditTextDialog.Builder(this).setTitle(R.string.dialog_title_text)
						.setDrawableLeft(R.drawable.alert_warn).setButtonPositiveText("取消").setButtonNegativeText("确定")
						.create();
				ceDlg.show();

				ceDlg.getEt_pwd().addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						boolean mTextClean = !ResourceUtils.isEmpty(ceDlg.getEt_pwd().getText().toString());
						ceDlg.getmButtonPositive().setEnabled(mTextClean);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				ceDlg.setPositiveListener(new CEditTextDialog.onPositiveListener() {
					@Override
					public void onPositive() {
						ceDlg.dismiss();
					}
				});
				ceDlg.setNegativeListener(new CEditTextDialog.onNegativeListener() {
					@Override
					public void onNegative() {
						checkPwdRequest();
					}
				});

			} else {
				startActivity(new Intent(LockPatternActivity.this, GestureSettingActiviy.class));
			}
			break;
		case R.id.btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void checkPwdRequest() {
		showWaitDialog(null, RequestInfo.PWD_CHECK.getOperationType());
		CheckPwd.Params params = new CheckPwd.Params();
		String pwd = ceDlg.getEt_pwd().getText().toString();
		// The password is encrypted only when the app-wide flag is on, otherwise it is sent as
		// typed.
		params.password = AppConstants.encryptEnabled ? CipherUtil.encrypt(pwd) : pwd;
		CheckPwd.doRequest(params, this);
	}

	@Override
	public void netFinishOk(String operationType, BaseRes baseRes, String message) {
		if (RequestInfo.PWD_CHECK.getOperationType().equals(operationType)) {
			ceDlg.dismiss();
			// A passed password check follows the same rule as a correct gesture: a modify flow
			// goes on to set a new gesture, and all others finish.
			if (GESTURE_MODIFY == type && GESTURE_CHECK == detailType) {
				detailType = GESTURE_SET;
				uid = null;
				resetUI();
			} else {
				act_finish();
			}
		} else if (RequestInfo.USER_INFO.getOperationType().equals(operationType)) {
			// The reply is dropped if the activity is already finishing, which avoids a second
			// act_finish.
			if (!this.isFinishing()) {
				UserInfo res = (UserInfo) baseRes;
				App.userPrefs.setUserInfo(res);
				App.userPrefs.commit();
				act_finish();
			}
		}

	}

	@Override
	public int netErr(String operationType, int errorCode, String err, String errSub) {
		// A failed user-info request still lets the user through. It returns 0 instead of the base
		// class's error handling.
		if (RequestInfo.USER_INFO.getOperationType().equals(operationType)) {
			act_finish();
			errorCode = 0;
		} else {
			errorCode = super.netErr(operationType, errorCode, err, errSub);
		}
		return errorCode;
	}

	private void localLogout() {
		GlobalInfo.clearUserData();
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes any activities above an existing login screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public String getSessionString() {
		return sessionString;
	}

	public void setSessionString(String s) {
		this.sessionString = s;
		AppLog.debug("Test", "setSessionString :" + getSessionString());
	}

	/**
	 * Flags in LockPrefs that the gesture must be reset.
	 */
	private void needSet() {
		lockPrefs.setReset(true);
		lockPrefs.commit();
	}

	private void userInfoRequest() {
		UserInfo.Params parms = new UserInfo.Params();
		parms.uid = App.userPrefs.getUid();
		// The wait dialog is shown after the request is issued. It is hidden in CONNECT_OUT.
		UserInfo.doRequest(parms, this, 5);

		showWaitDialog(null, RequestInfo.USER_INFO.getOperationType());
	}
}
