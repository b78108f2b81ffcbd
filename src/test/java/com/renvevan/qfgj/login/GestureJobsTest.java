package com.renvevan.qfgj.login;

import static com.renvevan.qfgj.login.LoginJobsTest.click;
import static com.renvevan.qfgj.login.LoginJobsTest.confirmDialog;
import static com.renvevan.qfgj.login.LoginJobsTest.login;
import static com.renvevan.qfgj.login.LoginJobsTest.newUser;
import static com.renvevan.qfgj.login.LoginJobsTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.customview.CEditTextDialog;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.lock.gesture.LockPatternActivity;
import com.renvevan.qfgj.lock.gesture.LockPatternView;
import com.renvevan.qfgj.settings.GestureSettingActiviy;
import com.renvevan.qfgj.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The gesture lock: set, turn off and on, change, forget; unlock after idle time; the idle password lock. */
public class GestureJobsTest extends AppTestBase {

	/** Draws a pattern through the dots (0..8, row by row) on the lock screen's pattern view. */
	static void draw(Activity a, int... dots) {
		LockPatternView v = (LockPatternView) a.findViewById(R.id.lockview);
		try {
			Thread.sleep(150); // a wrong pattern stays marked for 100 ms
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		waitFor(() -> v.getWidth() > 0);
		// the view places its dots on its first drawing
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		float w = v.getWidth(), h = v.getHeight(), side = Math.min(w, h);
		float ox = w > h ? (w - side) / 2 : 0, oy = (w < h ? (h - side) / 2 : 0) + side % 16 / 2;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= dots.length; i++) {
			int d = dots[Math.min(i, dots.length - 1)];
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, ox + side * (1 + 2 * (d % 3)) / 6, oy + side * (1 + 2 * (d / 3)) / 6, 0));
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String shown(Activity a, int id) {
		TextView t = (TextView) a.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	static boolean switchOn(Activity a) {
		return shadowOf(a.findViewById(R.id.rl_gesture_switch).getBackground()).getCreatedFromResId() == R.drawable.gesture_on;
	}

	/** Hands the finished lock screen's result back to the settings screen, which then resumes. */
	static void giveResult(ActivityController<GestureSettingActiviy> settings, Activity lock) {
		waitFor(() -> lock.isFinishing());
		shadowOf(settings.get()).receiveResult(lock.getIntent(), shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
		settings.pause().resume();
	}

	@Test
	public void setTurnOffTurnOnChangeAndForgetTheGesture() {
		login(newUser("手势甲"));
		String uid = App.userPrefs.getUid() + "";
		ActivityController<GestureSettingActiviy> settings = Robolectric.buildActivity(GestureSettingActiviy.class).setup();
		assertFalse(switchOn(settings.get()));
		assertEquals(View.INVISIBLE, settings.get().findViewById(R.id.ll_detail).getVisibility());
		assertFalse(settings.get().findViewById(R.id.bar_modify_gesture).isShown());
		assertFalse(settings.get().findViewById(R.id.bar_forget_gesture).isShown());

		// set: draw twice
		click(settings.get(), R.id.rl_gesture_switch);
		Activity lock = next(settings.get());
		assertEquals(2, lock.getIntent().getIntExtra("type", -1));
		assertEquals("请绘制解锁图案，至少连接4个点", shown(lock, R.id.text_hint));
		draw(lock, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", shown(lock, R.id.text_warning));
		draw(lock, 0, 1, 2, 5);
		assertEquals("请再次绘制解锁图案", shown(lock, R.id.text_hint));
		draw(lock, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", shown(lock, R.id.text_warning));
		draw(lock, 0, 1, 2, 4);
		assertEquals("两次绘制不一致，请重新绘制", shown(lock, R.id.text_warning));
		draw(lock, 0, 1, 2, 5);
		giveResult(settings, lock);
		assertTrue(PasswordEncrypt.gestureIsSetted(uid) && PasswordEncrypt.gestureIsOpen());
		assertTrue(PasswordEncrypt.checkGesture("0 1 2 5"));
		assertTrue(switchOn(settings.get()));
		assertEquals(View.VISIBLE, settings.get().findViewById(R.id.ll_detail).getVisibility());

		// turn off: check the gesture first; a wrong one tells the tries left
		click(settings.get(), R.id.rl_gesture_switch);
		lock = next(settings.get());
		assertEquals("请绘制手势密码", shown(lock, R.id.text_hint));
		draw(lock, 0, 1, 2, 3);
		assertEquals("密码错误，还可以再输入4次", shown(lock, R.id.text_warning));
		draw(lock, 0, 1, 2, 5);
		giveResult(settings, lock);
		assertFalse(PasswordEncrypt.gestureIsOpen());
		assertFalse(switchOn(settings.get()));

		// turn on again: the stored gesture is reopened directly
		click(settings.get(), R.id.rl_gesture_switch);
		assertTrue(PasswordEncrypt.gestureIsOpen());
		assertTrue(switchOn(settings.get()));

		// change: the login password stands in for the old gesture, then a new one is drawn twice
		click(settings.get(), R.id.bar_modify_gesture);
		lock = next(settings.get());
		click(lock, R.id.btn_set_gesture);
		CEditTextDialog pwd = (CEditTextDialog) ShadowDialog.getLatestDialog();
		pwd.getEt_pwd().setText("abc99999");
		pwd.findViewById(R.id.button2).performClick();
		assertEquals("登录密码错误", toast());
		pwd.getEt_pwd().setText("abc12345");
		pwd.findViewById(R.id.button2).performClick();
		Activity modify = lock;
		waitFor(() -> shown(modify, R.id.text_hint).startsWith("请绘制解锁图案"));
		draw(lock, 3, 4, 5, 8);
		draw(lock, 3, 4, 5, 8);
		assertTrue(lock.isFinishing());
		assertTrue(PasswordEncrypt.checkGesture("3 4 5 8"));
		assertTrue(PasswordEncrypt.gestureIsOpen());

		// forget: the gesture and the stored user are cleared, the password lock opens
		click(settings.get(), R.id.bar_forget_gesture);
		assertEquals("忘记手势密码需要重新登录", confirmDialog());
		assertFalse(PasswordEncrypt.gestureIsSetted(uid));
		assertEquals(0, App.userPrefs.getUid());
		Activity relogin = next(settings.get());
		assertEquals(LockLoginActivity.class, relogin.getClass());
		assertEquals(44, relogin.getIntent().getIntExtra("type", 0));
		// the password lock logs the same account in again
		LoginJobsTest.type(relogin, R.id.et_pwd, "abc12345");
		click(relogin, R.id.rl_confirm);
		assertEquals(ProductHome.class, next(relogin).getClass());
		assertEquals(uid, App.userPrefs.getUid() + "");
	}

	/** The user is back on the screen, leaves it for five idle minutes and returns; returns the lock that covers it. */
	static Activity idle(ActivityController<?> screen) {
		screen.resume();
		screen.pause();
		advance(5 * 60 * 1000);
		// the wall clock the lock timer stored moves back by the same five minutes
		App.userPrefs.setCurrentTime(System.currentTimeMillis() - 5 * 60 * 1000 - 1000);
		App.userPrefs.commit();
		screen.resume();
		Activity lock = next(screen.get());
		screen.pause();
		return lock;
	}

	@Test
	public void idleLockOpensPasswordOrGestureUnlockAndFiveFailuresCloseTheGesture() {
		login(newUser("手势乙"));
		ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
		screen.pause();
		screen.resume();
		assertEquals(null, shadowOf(screen.get()).getNextStartedActivity());
		screen.pause();

		// no gesture: the password lock
		Activity lock = idle(screen);
		assertEquals(LockLoginActivity.class, lock.getClass());
		assertFalse(lock.getIntent().getBooleanExtra("isSet", true));

		// with a gesture (as the set screen stores it): the gesture lock, which unlocks
		PasswordEncrypt.saveInfo(App.userPrefs.getUid() + "", "0 4 8 7", "1", null);
		lock = idle(screen);
		assertEquals(LockPatternActivity.class, lock.getClass());
		assertTrue(lock.findViewById(R.id.btn_switch).isShown());
		draw(lock, 0, 4, 8, 6);
		assertEquals("密码错误，还可以再输入4次", shown(lock, R.id.text_warning));
		draw(lock, 0, 4, 8, 7);
		Activity unlocked = lock;
		waitFor(() -> unlocked.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

		// five wrong gestures close the gesture and open the password lock
		lock = idle(screen);
		for (int i = 4; i >= 1; i--) {
			draw(lock, 1, 2, 5, 4);
			assertEquals("密码错误，还可以再输入" + i + "次", shown(lock, R.id.text_warning));
		}
		draw(lock, 1, 2, 5, 4);
		assertEquals("手势密码已错误5次，请重新登录", confirmDialog());
		assertFalse(PasswordEncrypt.gestureIsOpen());
		Activity relogin = next(lock);
		assertEquals(LockLoginActivity.class, relogin.getClass());
		LoginJobsTest.type(relogin, R.id.et_pwd, "abc12345");
		click(relogin, R.id.rl_confirm);
		Activity home = next(relogin);
		assertEquals(com.renvevan.qfgj.home.ProductHome.class, home.getClass());
		assertEquals(null, shadowOf(home).getNextStartedActivity()); // no second lock
	}
}
