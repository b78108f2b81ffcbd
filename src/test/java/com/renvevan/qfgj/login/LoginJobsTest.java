/*
 * Exercises the account screens end to end against the test server: login, lock-login from the
 * splash, three-step registration, password recovery, nickname setting, logout and an expired
 * session. The static helpers create accounts on the server, fill in and press views, and wait for
 * dialogs or toasts; GestureJobsTest reuses them. Every account made by newUser has the password
 * abc12345, which the tests type on each login screen. Server replies arrive asynchronously, so
 * each step after a click waits on a condition, and server.hold, server.release and settle control
 * when replies land.
 */
package com.renvevan.qfgj.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.login.forget.ForgetPwd2Activity;
import com.renvevan.qfgj.login.forget.ForgetPwdActivity;
import com.renvevan.qfgj.login.forget.ForgetPwdResetActivity;
import com.renvevan.qfgj.login.register.RegisterActivity;
import com.renvevan.qfgj.login.register.RegisterFinishActivity;
import com.renvevan.qfgj.login.register.RegisterPwdNickActivity;
import com.renvevan.qfgj.mode.login.register.OldSetPwdNick;
import com.renvevan.qfgj.settings.LoginRecordsActiviy;
import com.renvevan.qfgj.settings.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import unnamed.CipherUtil;
import unnamed.NetworkRequest;

/** Log in, lock-login, register, recover a password, nickname, log out and the session timeout. */
public class LoginJobsTest extends AppTestBase {

	/**
	 * Counts the numbers handed out in this process and is never reset, so it keeps growing across
	 * tests.
	 */
	private static int users = 0;

	/** A fresh mobile number, not yet registered. */
	static String newMobile() {
		// The time part is 0 to 8999999 and the counter is added to it, then padded to seven
		// digits; with nanoTime/1000 at 123456789 and the counter at 0, 123456789 % 9000000 is
		// 6456789, giving 13706456789. The counter makes two calls in the same microsecond differ.
		return "1370" + String.format("%07d", (int) (System.nanoTime() / 1000 % 9000000) + users++);
	}

	/** A fresh account (password abc12345) on the stand-in; returns its mobile. */
	static String newUser(String nick) {
		String mobile = newMobile();
		// The server keeps the password in the form CipherUtil.encrypt gives, which is also the
		// form setPasswordAndNicknameRequestSetsBoth sends.
		server.addUser(mobile, CipherUtil.encrypt("abc12345"), nick);
		return mobile;
	}

	/** Logs in on the login screen; returns the screen it opens. */
	static Activity login(String mobile) {
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_number, mobile);
		type(a, R.id.et_pwd, "abc12345");
		a.findViewById(R.id.rl_confirm).performClick();
		// Waits for both a started screen and saved user info, so callers see a finished login and
		// not just the screen change.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && App.userPrefs.getUserInfo() != null);
		return next(a);
	}

	/** Logs in from home's 登录 with the user-info replies held back (server.release() lets them go); returns home, back with the result. */
	static ProductHome loginFromHome(String mobile) {
		ActivityController<ProductHome> home = Robolectric.buildActivity(ProductHome.class).setup();
		click(home.get(), R.id.btn_login);
		// Lets the time after the login click pass before the login screen is read from home.
		advance(2000);
		Activity a = next(home.get());
		// Home is paused and stopped as if the login screen covered it, so restart and resume
		// below follow a real return.
		home.pause().stop();
		// Held before confirming, so the user-info replies the login triggers do not arrive until
		// a test calls server.release().
		server.hold("/user/getuserinfo");
		type(a, R.id.et_number, mobile);
		type(a, R.id.et_pwd, "abc12345");
		click(a, R.id.rl_confirm);
		waitFor(a::isFinishing);
		home.restart();
		// The result comes between restart and resume, the order Android uses for
		// onActivityResult.
		shadowOf(home.get()).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), null);
		home.resume();
		return home.get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits for a dialog with a message and returns that message. */
	static String dialogText() {
		// Only a showing dialog that has a message view counts; a dialog without R.id.message,
		// such as the password entry dialog, is passed over.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/** Presses the dialog's 确定 and returns the message it showed. */
	static String confirmDialog() {
		String text = dialogText();
		// button1 is the dialog's confirm button.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		return text;
	}

	static String toast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginWithPhoneAndPasswordReachesHome() {
		String mobile = newUser("登录甲");
		ProductHome home = loginFromHome(mobile);
		// the user shows at once, before the user info comes in
		assertEquals(View.GONE, home.findViewById(R.id.sign_layout).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_Layout).getVisibility());
		server.release();
		waitFor(() -> App.userPrefs.getUserInfo() != null);
		assertEquals("登录甲", App.userPrefs.getUserInfo().nick_name);
		assertEquals(server.sessionOf(mobile), App.userPrefs.getSessionId());
		assertEquals(mobile, App.userPrefs.getPhone());

		// opened with no caller, the login screen goes on to home, which fetches the user info
		Activity h = login(mobile);
		assertEquals(ProductHome.class, h.getClass());
		assertTrue(h.getIntent().getBooleanExtra("isNeedUpdateUserInfo", false));
	}

	@Test
	public void loginChecksInputAndAsksForCaptchaAfterWrongPasswords() {
		String mobile = newUser("登录乙");
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A five-digit number fails the phone check before any request is sent.
		type(a, R.id.et_number, "12345");
		type(a, R.id.et_pwd, "abc12345");
		click(a, R.id.rl_confirm);
		assertEquals("请输入正确的手机号", confirmDialog());
		type(a, R.id.et_number, mobile);
		type(a, R.id.et_pwd, "abc");
		click(a, R.id.rl_confirm);
		assertEquals("请输入密码", confirmDialog());
		type(a, R.id.et_pwd, "wrong123");
		// Three wrong passwords each give the same error; the fourth press shows the server now
		// wants a picture code.
		for (int i = 0; i < 3; i++) {
			click(a, R.id.rl_confirm);
			assertEquals("登录密码错误", confirmDialog());
		}
		// the server now wants the picture code: the row appears with its image
		click(a, R.id.rl_confirm);
		assertEquals("请输入图片验证码", confirmDialog());
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_verify).getVisibility());
		waitFor(() -> ((ImageView) a.findViewById(R.id.iv_verify)).getDrawable() != null);
		// A one-digit code is rejected on the screen as too short.
		type(a, R.id.et_verify, "1");
		click(a, R.id.rl_confirm);
		assertEquals("请输入验证码", confirmDialog());
		String code = server.captchaCode(App.userPrefs.getOpenUdid());
		// Picks a code sure to differ from the server's: if the server holds 0000 it types 1111,
		// otherwise 0000.
		type(a, R.id.et_verify, code.equals("0000") ? "1111" : "0000");
		click(a, R.id.rl_confirm);
		// The current image is kept before the error dialog is dismissed, so the wait below can
		// spot the reload by identity.
		Object image = ((ImageView) a.findViewById(R.id.iv_verify)).getDrawable();
		assertEquals("图片验证码错误", confirmDialog());
		// a new image is loaded
		waitFor(() -> ((ImageView) a.findViewById(R.id.iv_verify)).getDrawable() != image);
		// The code is read again because the new image comes with a new code.
		type(a, R.id.et_verify, server.captchaCode(App.userPrefs.getOpenUdid()));
		type(a, R.id.et_pwd, "abc12345");
		click(a, R.id.rl_confirm);
		assertEquals(ProductHome.class, next(a).getClass());
		assertFalse(App.userPrefs.isNeedVerify());
	}

	@Test
	public void typedNumberStaysWhenTheScreenIsRecreated() {
		String mobile = newMobile();
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		type(c.get(), R.id.et_number, mobile);
		// recreate() destroys and rebuilds the activity, so the number must come back from saved
		// state.
		c.recreate();
		assertEquals(mobile, ((EditText) c.get().findViewById(R.id.et_number)).getText().toString());
	}

	@Test
	public void lockLoginFromLaunchAndSwitchAccount() {
		String mobile = newUser("锁屏丙");
		login(mobile);
		// Without this the splash would open the guide instead of the lock screen.
		App.userPrefs.setLastInstructedVersion(App.getVersionName(App.getContext())); // the guide was seen
		App.userPrefs.commit();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		advance(3000);
		Activity lock = next(launch);
		assertEquals(LockLoginActivity.class, lock.getClass());
		assertEquals("锁屏丙", ((TextView) lock.findViewById(R.id.tv_nick)).getText().toString());
		// Two characters fail the length check; a wrong full password then fails on the server.
		type(lock, R.id.et_pwd, "12");
		click(lock, R.id.rl_confirm);
		assertEquals("请输入密码", confirmDialog());
		type(lock, R.id.et_pwd, "abc99999");
		click(lock, R.id.rl_confirm);
		assertEquals("登录密码错误", confirmDialog());
		type(lock, R.id.et_pwd, "abc12345");
		click(lock, R.id.rl_confirm);
		assertEquals(ProductHome.class, next(lock).getClass());
		assertEquals(server.sessionOf(mobile), App.userPrefs.getSessionId());

		// "switch account" logs out and opens the login screen
		lock = Robolectric.buildActivity(LockLoginActivity.class).setup().get();
		click(lock, R.id.btn_switch);
		Activity login = next(lock);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(login.getIntent().getBooleanExtra("from_lock", false));
		assertEquals(0, App.userPrefs.getUid());
		// The logout request is asynchronous, so the server session goes away only after a wait.
		waitFor(() -> server.sessionOf(mobile) == null);
	}

	@Test
	public void registerThroughTheThreeNativeSteps() {
		String mobile = newMobile();
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A four-digit start of a number keeps the send-code button disabled.
		type(a, R.id.clearEditTextMobile, "1370");
		assertFalse(a.findViewById(R.id.bt_verify).isEnabled());
		type(a, R.id.clearEditTextMobile, mobile);
		click(a, R.id.bt_verify);
		waitFor(() -> server.lastSmsCode(mobile) != null);
		// After a code is sent the send button stays disabled for a while.
		waitFor(() -> !a.findViewById(R.id.bt_verify).isEnabled());
		type(a, R.id.et_verify, "12");
		assertFalse(a.findViewById(R.id.bt_commit).isEnabled());
		// Same trick as the picture code: 111111 if the server sent 000000, otherwise 000000.
		type(a, R.id.et_verify, server.lastSmsCode(mobile).equals("000000") ? "111111" : "000000");
		click(a, R.id.bt_commit);
		assertEquals("短信验证码错误", confirmDialog());
		type(a, R.id.et_verify, server.lastSmsCode(mobile));
		click(a, R.id.bt_commit);

		Activity b = next(a);
		assertEquals(RegisterPwdNickActivity.class, b.getClass());
		type(b, R.id.clearEditTextNick, "ab");
		type(b, R.id.clearEditTextNew, "abc12345");
		type(b, R.id.clearEditTextRepeat, "abc12346");
		// Mismatched passwords keep commit disabled, and so does the nickname ab even once they
		// match; a Chinese nickname enables it.
		assertFalse(b.findViewById(R.id.bt_commit).isEnabled());
		type(b, R.id.clearEditTextRepeat, "abc12345");
		assertFalse(b.findViewById(R.id.bt_commit).isEnabled());
		type(b, R.id.clearEditTextNick, "注册丁");
		assertTrue(b.findViewById(R.id.bt_commit).isEnabled());
		click(b, R.id.bt_commit);
		assertEquals("注册成功，请登录", confirmDialog());

		Activity c = next(b);
		assertEquals(RegisterFinishActivity.class, c.getClass());
		assertEquals("注册丁，恭喜您注册成功", ((TextView) c.findViewById(R.id.tv_success)).getText().toString());
		// Registration also logs the account in: the app holds the session the server gave it.
		assertEquals(server.sessionOf(mobile), App.userPrefs.getSessionId());
		click(c, R.id.bt_gohome);
		assertEquals(ProductHome.class, next(c).getClass());

		// the register link of the login screen opens the sign-up page
		Activity l = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The helper texts(l) is also the failure message, so a failing check shows what the
		// screen holds.
		assertTrue(texts(l), texts(l).contains("[登录] [注册]"));
		click(l, R.id.btn_switch);
		Activity web = next(l);
		assertEquals(WebActivity.class, web.getClass());
		assertEquals(App.getContext().getString(R.string.singup_url),
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void registerAnAccountThatHasANicknameButNoPassword() {
		String mobile = newMobile();
		// A null password is an account that has a nickname but has never set a password.
		server.addUser(mobile, null, "老户壬");
		Activity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.clearEditTextMobile, mobile);
		click(a, R.id.bt_verify);
		waitFor(() -> server.lastSmsCode(mobile) != null);
		type(a, R.id.et_verify, server.lastSmsCode(mobile));
		click(a, R.id.bt_commit);
		Activity b = next(a);
		// The nickname field is hidden and the stored nickname is shown instead.
		assertEquals(View.GONE, b.findViewById(R.id.clearEditTextNick).getVisibility());
		assertEquals("老户壬", ((TextView) b.findViewById(R.id.tvNick)).getText().toString());
		type(b, R.id.clearEditTextNew, "abc12345");
		type(b, R.id.clearEditTextRepeat, "abc12345");
		click(b, R.id.bt_commit);
		assertEquals("注册成功，请登录", confirmDialog());
		Activity c = next(b);
		assertEquals("老户壬，恭喜您注册成功", ((TextView) c.findViewById(R.id.tv_success)).getText().toString());
	}

	@Test
	public void setPasswordAndNicknameRequestSetsBoth() throws Exception {
		String mobile = newMobile();
		server.addUser(mobile, null, "");
		// Sends and checks the SMS code with direct HTTP calls to the local server, which the
		// password request below depends on.
		new URL("http://127.0.0.1:18080/user/user/sendMobileCode?mobile=" + mobile).openStream().close();
		new URL("http://127.0.0.1:18080/user/user/mobileCodeRegCheck?mobile=" + mobile + "&code=" + server.lastSmsCode(mobile))
				.openStream().close();
		OldSetPwdNick.Params p = new OldSetPwdNick.Params();
		p.mobile = mobile;
		p.password = CipherUtil.encrypt("abc12345");
		p.nickname = "设置癸";
		// A one-element array lets the callback set a flag, since a lambda may only capture
		// effectively final locals.
		boolean[] done = new boolean[1];
		new NetworkRequest((tag, data, type, extra) -> done[0] = true).sendJsonRequest(RequestInfo.SET_PWD_NICK.getOperationType(),
				App.getContext().getString(R.string.service_user), new Gson().toJson(p), OldSetPwdNick.class, null, false, false);
		waitFor(() -> done[0]);
		// Logging in and reading the nickname confirms that the single request set both fields.
		login(mobile);
		assertEquals("设置癸", App.userPrefs.getUserInfo().nick_name);
	}

	@Test
	public void recoverForgottenPasswordAndLogInWithTheNewOne() {
		String mobile = newUser("忘记戊");
		Activity a = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		// The picture code is read from the server only after its image has loaded.
		waitFor(() -> ((ImageView) a.findViewById(R.id.iv_verify)).getDrawable() != null);
		type(a, R.id.clearEditTextMobile, mobile);
		type(a, R.id.et_img_verify, "12");
		assertFalse(a.findViewById(R.id.bt_commit).isEnabled());
		type(a, R.id.et_img_verify, server.captchaCode(App.userPrefs.getOpenUdid()));
		click(a, R.id.bt_commit);

		Activity b = next(a);
		assertEquals(ForgetPwd2Activity.class, b.getClass());
		// The SMS code can already be read here, so it was sent as step one finished.
		type(b, R.id.et_verify, server.lastSmsCode(mobile).equals("000000") ? "111111" : "000000");
		click(b, R.id.bt_commit);
		assertEquals("短信验证码错误", confirmDialog());
		type(b, R.id.et_verify, server.lastSmsCode(mobile));
		click(b, R.id.bt_commit);

		Activity c = next(b);
		assertEquals(ForgetPwdResetActivity.class, c.getClass());
		type(c, R.id.clearEditTextNew, "new12345");
		// A repeat one character short keeps commit disabled.
		type(c, R.id.clearEditTextRepeat, "new1234");
		assertFalse(c.findViewById(R.id.bt_commit).isEnabled());
		type(c, R.id.clearEditTextRepeat, "new12345");
		click(c, R.id.bt_commit);
		assertEquals("密码重置成功", confirmDialog());
		Activity home = next(c);
		assertEquals(ProductHome.class, home.getClass());
		assertEquals(server.sessionOf(mobile), App.userPrefs.getSessionId());
		// Recovery ends logged in: home already hides sign_layout before the user info arrives.
		assertEquals(View.GONE, home.findViewById(R.id.sign_layout).getVisibility());
		waitFor(() -> App.userPrefs.getUserInfo() != null);
		assertEquals("忘记戊", App.userPrefs.getUserInfo().nick_name);
	}

	@Test
	public void setNicknameWhenTheUserInfoHasNone() {
		String mobile = newUser("");
		Activity home = loginFromHome(mobile);
		// Releasing the held user info, which has an empty nickname, makes home open the nickname
		// screen.
		server.release();
		Activity nick = next(home);
		assertEquals(SetNickNameActivity.class, nick.getClass());
		click(nick, R.id.tv_ensure);
		assertEquals("昵称不能为空！", toast());
		type(nick, R.id.et_nickname, "甲");
		click(nick, R.id.tv_ensure);
		// One character and seven characters are both rejected; two characters are accepted.
		assertEquals("昵称应是2~6位汉字!", toast());
		type(nick, R.id.et_nickname, "一二三四五六七");
		click(nick, R.id.tv_ensure);
		assertEquals("昵称应是2~6位汉字!", toast());
		type(nick, R.id.et_nickname, "小己");
		click(nick, R.id.tv_ensure);
		Activity home2 = next(nick);
		assertEquals(ProductHome.class, home2.getClass());
		waitFor(() -> "小己".equals(App.userPrefs.getUserInfo().nick_name));
	}

	@Test
	public void logOutFromSettingsShowsLoggedOutHome() {
		String mobile = newUser("退出庚");
		login(mobile);
		// Without settle, home's late user-info reply could store user info again after the
		// logout.
		settle(); // home's own user-info reply lands before the logout
		Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(settings, R.id.bar_quit);
		Activity home = next(settings);
		assertEquals(ProductHome.class, home.getClass());
		assertEquals(0, App.userPrefs.getUid());
		// After logout home shows sign_layout and hides unsign_layout.
		assertNull(App.userPrefs.getUserInfo());
		assertEquals(View.VISIBLE, home.findViewById(R.id.sign_layout).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.unsign_layout).getVisibility());
		waitFor(() -> server.sessionOf(mobile) == null);
	}

	@Test
	public void sessionTimeoutOpensLockLoginWhichLogsInAgain() {
		String mobile = newUser("超时辛");
		// home is left first: its own requests still in flight would time out too
		login(mobile).finish();
		settle();
		server.expireSession(mobile);
		Activity records = Robolectric.buildActivity(LoginRecordsActiviy.class).setup().get();
		Activity lock = next(records);
		assertEquals(LockLoginActivity.class, lock.getClass());
		// The session-out flag stays set while the lock screen is up and is cleared by a new
		// login.
		assertTrue(App.userPrefs.isSessionOut());
		type(lock, R.id.et_pwd, "abc12345");
		click(lock, R.id.rl_confirm);
		assertEquals(ProductHome.class, next(lock).getClass());
		assertFalse(App.userPrefs.isSessionOut());
		assertEquals(server.sessionOf(mobile), App.userPrefs.getSessionId());
	}
}
