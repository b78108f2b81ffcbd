/*
 * Tests the three screens for changing the bound phone. The test reaches them through the account
 * centre and my info. It fills in the image code and the SMS codes that the test server issued,
 * and checks that the account ends up with the new number. A second test sends wrong codes and a
 * number that another account already uses, and expects the server's messages; it also checks that
 * short or malformed input keeps the buttons disabled. A third test recreates each step screen, as
 * a rotation would, and checks which instance keeps its image-refresh timer running.
 */
package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvevan.qfgj.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Arrays;

import unnamed.TickTimer;
import unnamed.UserPrefs;

/** Job 2: my info, then changing the bound phone in three steps. */
public class ModifyPhoneTest extends SettingsTestBase {

	@Test
	public void changesTheBoundPhoneAndShowsTheNewNumber() {
		// The two numbers are fresh for each run. old is the number the user logs in with; neu is
		// the number to bind instead.
		String old = newMobile(), neu = newMobile();
		AccountCenterActivity centre = loginFromCentre(old, "abc123");
		centre.findViewById(R.id.bar_myinfo).performClick();
		Activity info = next(centre);
		// The message argument is the screen's texts, so a failure shows what was displayed
		// instead of the old number.
		assertTrue(texts(info), texts(info).contains(old));
		info.findViewById(R.id.bar_phone).performClick();
		Activity step1 = next(info);
		assertTrue(texts(step1).contains(old));
		Button sms = (Button) step1.findViewById(R.id.btn_sms_verify);
		Button commit = (Button) step1.findViewById(R.id.modify_commit);
		type(step1, R.id.clearEditText_pic_verify, captcha(step1, R.id.iv_verify));
		assertTrue(sms.isEnabled());
		sms.performClick();
		// The countdown text shows that the send succeeded and the timer started. Waiting only for
		// the SMS code could let the assertions below run before the button is disabled.
		waitFor(() -> server.lastSmsCode(old) != null && sms.getText().toString().contains("秒后重新获取"));
		assertFalse(sms.isEnabled());
		// Commit stays disabled until the SMS field is filled in.
		assertFalse(commit.isEnabled());
		type(step1, R.id.clearEditText_sms_verify, server.lastSmsCode(old));
		commit.performClick();
		Activity step2 = next(step1);
		assertEquals(ModifyPhoneActivity2.class, step2.getClass());
		type(step2, R.id.clearEditText_new_phone, neu);
		type(step2, R.id.clearEditText_pic_verify, captcha(step2, R.id.iv_verify2));
		step2.findViewById(R.id.btn_sms_verify2).performClick();
		waitFor(() -> server.lastSmsCode(neu) != null);
		type(step2, R.id.clearEditText_sms_verify, server.lastSmsCode(neu));
		step2.findViewById(R.id.modify_commit2).performClick();
		Activity step3 = next(step2);
		// The new number reaches step 3 asynchronously, so the test polls for it instead of
		// reading it at once.
		waitFor(() -> neu.equals(((TextView) step3.findViewById(R.id.tv_new_phone)).getText().toString()));
		step3.findViewById(R.id.modify_commit).performClick();
		assertTrue(step3.isFinishing());
		// Confirming must both close the screen and store the new number in UserPrefs.
		assertEquals(neu, UserPrefs.getInstance(step3).getPhone());
	}

	@Test
	public void wrongCodesShowTheServersMessageAndBadInputKeepsTheButtonsOff() {
		String old = newMobile(), taken = newMobile();
		// A second account owns this number, so binding it in step 2 must be refused.
		server.addUser(taken, "x", "");
		loginFromCentre(old, "abc123");
		// Step 1 is started directly after login, without going through the account centre.
		Activity step1 = Robolectric.buildActivity(ModifyPhoneActivity1.class).setup().get();
		Button sms = (Button) step1.findViewById(R.id.btn_sms_verify);
		String code = captcha(step1, R.id.iv_verify);
		// A two-character image code is too short, so the send button must stay disabled.
		type(step1, R.id.clearEditText_pic_verify, "12");
		assertFalse(sms.isEnabled());
		// This always gives a wrong four-digit code: if the real code is 0000 it types 1111,
		// otherwise it types 0000.
		type(step1, R.id.clearEditText_pic_verify, code.equals("0000") ? "1111" : "0000");
		sms.performClick();
		waitFor(() -> dialogText().contains("图片验证码错误"));
		type(step1, R.id.clearEditText_pic_verify, code);
		sms.performClick();
		waitFor(() -> server.lastSmsCode(old) != null);
		type(step1, R.id.clearEditText_sms_verify, "12");
		assertFalse(step1.findViewById(R.id.modify_commit).isEnabled());
		// The same trick with six digits makes sure the SMS code is wrong.
		type(step1, R.id.clearEditText_sms_verify, server.lastSmsCode(old).equals("000000") ? "111111" : "000000");
		step1.findViewById(R.id.modify_commit).performClick();
		waitFor(() -> dialogText().contains("短信验证码错误"));
		type(step1, R.id.clearEditText_sms_verify, server.lastSmsCode(old));
		step1.findViewById(R.id.modify_commit).performClick();
		Activity step2 = next(step1);
		Button sms2 = (Button) step2.findViewById(R.id.btn_sms_verify2);
		type(step2, R.id.clearEditText_pic_verify, captcha(step2, R.id.iv_verify2));
		// The send button must stay disabled for this ten-digit number.
		type(step2, R.id.clearEditText_new_phone, "2380000000");
		assertFalse(sms2.isEnabled());
		type(step2, R.id.clearEditText_new_phone, taken);
		sms2.performClick();
		waitFor(() -> dialogText().contains("该手机号已被其他账户使用"));
	}

	@Test
	public void aRotatedStepKeepsOnlyTheNewScreensImageRefresh() throws Exception {
		// Each step screen is recreated. Its private refreshTimer is read by reflection from both
		// instances: the old instance's timer must have stopped and only the new one's may run.
		for (Class<? extends Activity> step : Arrays.asList(ModifyPhoneActivity1.class, ModifyPhoneActivity2.class)) {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(step).setup();
			Activity old = c.get();
			c.recreate();
			Field timer = step.getDeclaredField("refreshTimer");
			timer.setAccessible(true);
			assertFalse(step.getSimpleName(), ((TickTimer) timer.get(old)).isRunning());
			assertTrue(((TickTimer) timer.get(c.get())).isRunning());
		}
	}

	/** Waits for the screen's image code and returns the text the server drew into it. */
	private static String captcha(Activity screen, int image) {
		// The code is looked up by the device's OpenUdid. Reading it before the image has loaded
		// could return no code, or the code of an earlier image.
		waitFor(() -> ((ImageView) screen.findViewById(image)).getDrawable() != null);
		return server.captchaCode(UserPrefs.getInstance(screen).getOpenUdid());
	}
}
