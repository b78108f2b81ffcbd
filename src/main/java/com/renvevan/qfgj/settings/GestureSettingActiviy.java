/*
 * Settings screen for the gesture lock, where the switch row and the detail panel (modify and
 * forget) reflect whether the current uid has a gesture and whether gestures are switched on.
 * onResume re-reads that state through refreshGestureState, and Android delivers onActivityResult
 * before onResume, so an open or close applied there shows as soon as the user comes back. Tapping
 * the switch picks one of three paths: launch LockPatternActivity to close (type 4, request 22) or
 * add (type 2, request 11) a gesture, or reopen an existing one at once. The forget path wipes the
 * user data and sends the user to LockLoginActivity.
 */
package com.renvevan.qfgj.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.lock.gesture.LockPatternActivity;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.product.SuperActivity;
import com.raltator.android.app.encrypt.PasswordEncrypt;

import unnamed.AppLog;
import unnamed.GlobalInfo;
import unnamed.LockPrefs;
import unnamed.ResourceUtils;

public class GestureSettingActiviy extends SuperActivity implements View.OnClickListener {

	private RelativeLayout gestureSwitch;
	private LinearLayout detailLayout;
	private Intent intent;
	private CAlertDialog alertDialog;

	private void initViews() {
		gestureSwitch = (RelativeLayout) findViewById(R.id.rl_gesture_switch);
		gestureSwitch.setOnClickListener(this);
		detailLayout = (LinearLayout) findViewById(R.id.ll_detail);
		findViewById(R.id.bar_modify_gesture).setOnClickListener(this);
		findViewById(R.id.bar_forget_gesture).setOnClickListener(this);
	}

	private void refreshGestureState() {
		// The switch counts as on only when a gesture exists for this uid and the open flag is
		// set. A gesture that is set but closed shows the off drawable and hides the panel.
		boolean gestureIsOPen = PasswordEncrypt.gestureIsSetted(App.userPrefs.getUid() + "") && PasswordEncrypt.gestureIsOpen();
		gestureSwitch.setBackgroundResource(gestureIsOPen ? R.drawable.gesture_on
				: R.drawable.gesture_off);
		// INVISIBLE rather than GONE keeps the panel's space, so the rows around it don't move
		// when the state flips.
		detailLayout.setVisibility(gestureIsOPen ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_gesture_switch:
			// This is the same test as refreshGestureState. If it is on, closing goes through the
			// pattern screen. If no gesture is set, one is added. If one is set but closed, it is
			// reopened directly without drawing the pattern.
			if (PasswordEncrypt.gestureIsSetted(App.userPrefs.getUid() + "") && PasswordEncrypt.gestureIsOpen()) {
				// 关闭手势密码
				intent = new Intent();
				intent.setClass(GestureSettingActiviy.this, LockPatternActivity.class);
				intent.putExtra("uid", App.userPrefs.getUid() + "");
				intent.putExtra("type", 4);
				// onActivityResult matches request code 22 to call closeGesture.
				startActivityForResult(intent, 22);
			} else if (!PasswordEncrypt.gestureIsSetted(App.userPrefs.getUid() + "")) {
				// 添加手势密码
				intent = new Intent();
				intent.setClass(GestureSettingActiviy.this, LockPatternActivity.class);
				intent.putExtra("uid", App.userPrefs.getUid() + "");
				intent.putExtra("type", 2);
				// onActivityResult matches request code 11 to call openGesture.
				startActivityForResult(intent, 11);
			} else {
				// 开启手势密码
				PasswordEncrypt.openGesture();
				// No other screen opens on this path, so onResume won't run, and the switch must
				// be redrawn here.
				refreshGestureState();
			}
			break;
		case R.id.bar_modify_gesture:
			// 修改手势密码
			intent = new Intent();
			intent.setClass(GestureSettingActiviy.this, LockPatternActivity.class);
			intent.putExtra("uid", App.userPrefs.getUid() + "");
			intent.putExtra("type", 3);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Started without a result, so nothing here changes the open flag when it returns.
			// onResume still redraws the switch.
			startActivity(intent);
			break;
		case R.id.bar_forget_gesture:// 忘记手势密码
			alertDialog = new CAlertDialog.Builder(GestureSettingActiviy.this)
					.setTitle(R.string.dialog_title_text)
					.setMessage(ResourceUtils.getString(R.string.lock_forget_note))
					.setDrawableLeft(R.drawable.alert_warn).setButtonPositiveText("确 定")
					.setButtonNegativeText("取消").create();
			alertDialog.setPositiveListener(new CAlertDialog.onPositiveListener() {
				@Override
				public void onPositive() {
					// Keep the same-account flag and suppress the lock screen before the user
					// store is cleared. After clearUserData() the uid these calls read is gone.
					LockPrefs lockPrefs = LockPrefs.open(getApplicationContext(), App.userPrefs.getUid() + "");
					lockPrefs.setSameAccount(App.userPrefs.getCurrent(App.userPrefs.getUid() + ""));
					lockPrefs.setShowLock(false);

					// This clears the current value for this uid only after it has been copied
					// into lockPrefs above.
					App.userPrefs.setCurrent(App.userPrefs.getUid() + "", "");
					// the lock login below logs the same phone in again
					String phone = App.userPrefs.getPhone();
					GlobalInfo.clearUserData();
					// The phone read before clearUserData is written back after it, so it survives
					// the wipe. commit then persists it.
					App.userPrefs.setPhone(phone);
					App.userPrefs.commit();

					// 登录
					intent = new Intent();
					intent.setClass(GestureSettingActiviy.this, LockLoginActivity.class);
					// The login screen gets type 44 and no uid extra, because the uid has just
					// been cleared.
					intent.putExtra("type", 44);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			alertDialog.show();
			break;
		default:
			break;
		}
	}


	@Override
	protected void initBar() {
		super.initBar();
		getTitleBar().setTitle("手势密码");
		getTitleBar().setLeftImage(R.drawable.btn_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_setting);
		AppLog.error("GestureSettingActiviy", "onCreate");
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and any other request code are ignored, so the stored state stays as
		// it was.
		if (11 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			PasswordEncrypt.openGesture();
		} else if (22 == requestCode
				&& Activity.RESULT_OK == resultCode) {
			PasswordEncrypt.closeGesture();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		AppLog.error("GestureSettingActiviy", "onNewIntent");
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshGestureState();
	}

	@Override
	public void onBackPressed() {
		// Both the back key and the title bar's left button just finish this screen.
		finish();
	}

	@Override
	public void onLeftClick(View v) {
		super.onLeftClick(v);
		finish();
	}
}
