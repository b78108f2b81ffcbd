/*
 * Drives the splash screen under Robolectric and checks which screen it opens after 3000 ms of
 * advanced time, depending on the stored preferences. storeUser writes the App.userPrefs state
 * each test starts from, and launch builds the splash, runs its delay and returns the screen it
 * started. The tests cover the guide after a version change, leaving the splash early, and a
 * stored user sent to the password lock, to home, or to the gesture lock after more than five idle
 * minutes.
 */
package com.renvevan.qfgj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;
import com.renvevan.qfgj.lock.gesture.LockPatternActivity;
import com.renvevan.qfgj.login.LaunchActivity;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.mode.home.UserInfo;
import com.renvevan.qfgj.settings.AboutActiviy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Launch routes after the splash, and the guide pages. */
public class LaunchRoutesTest extends AppTestBase {

	/** A stored user (or none when uid is 0), the guide already seen for this version. */
	static void storeUser(long uid) {
		// Marks the guide as seen for the running version, so a launch goes past it unless a test
		// writes an older version afterwards.
		App.userPrefs.setLastInstructedVersion(App.getVersionName(App.getContext()));
		App.userPrefs.setUid(uid);
		// A logged-out user (uid 0) gets an empty session id; any other uid gets "s" plus the uid,
		// so 4242 gives s4242.
		App.userPrefs.setSessionId(uid == 0 ? "" : "s" + uid);
		UserInfo info = null;
		if (uid != 0) {
			info = new UserInfo();
			info.uid = uid;
			info.nick_name = "n" + uid;
		}
		App.userPrefs.setUserInfo(info);
		// Stores now as the last active time, so a gesture lock set later is not yet due; the
		// third test moves this back to force one.
		App.userPrefs.setCurrentTime(System.currentTimeMillis());
		App.userPrefs.commit();
	}

	private static Activity launch() {
		Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// Advances the clock past the splash delay so its timed start fires.
		advance(3000);
		return next(splash);
	}

	@Test
	public void guideOnNewVersionThenSkippedAndOpenedFromAbout() {
		storeUser(0);
		// An older instructed version makes the splash open the guide, as long as the app's
		// version name is not 0.9.
		App.userPrefs.setLastInstructedVersion("0.9");
		App.userPrefs.commit();
		Activity guide = launch();
		assertEquals(LoadingUPdateActivity.class, guide.getClass());
		ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// The pager adds page views after the page change; waiting until two exist lets
		// getChildAt(1) find the second page.
		waitFor(() -> pager.getChildCount() >= 2);
		pager.getChildAt(1).performClick();
		assertEquals(ProductHome.class, next(guide).getClass());
		assertTrue(guide.isFinishing());
		// the next launch skips the guide
		assertEquals(ProductHome.class, launch().getClass());
		// About -> guide: a tap only closes it
		Activity about = Robolectric.buildActivity(AboutActiviy.class).setup().get();
		about.findViewById(R.id.bar_guide).performClick();
		Activity again = next(about);
		((ViewPager) again.findViewById(R.id.pager)).getChildAt(0).performClick();
		assertTrue(again.isFinishing());
		// Opened from About, the guide finishes without starting any other screen.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void backOnTheSplashOpensNothingLater() {
		storeUser(0);
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
		// Back is pressed and the splash destroyed before its delay ends, so advancing 3000 ms
		// afterwards must start nothing.
		c.get().onBackPressed();
		c.pause().stop().destroy();
		advance(3000);
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void storedUserGoesToPasswordLockOrGestureLock() {
		storeUser(4242);
		Activity lock = launch();
		assertEquals(LockLoginActivity.class, lock.getClass());
		assertTrue(lock.getIntent().getBooleanExtra("isLaunch", false));

		// gesture set and open, but used within 5 minutes: home
		PasswordEncrypt.saveInfo("4242", "1478", "1", null);
		assertEquals(ProductHome.class, launch().getClass());

		// idle for more than 5 minutes: the gesture lock, and home once it is drawn
		App.userPrefs.setCurrentTime(System.currentTimeMillis() - 300001);
		App.userPrefs.commit();
		ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class).setup();
		Activity splash = c.get();
		advance(3000);
		Intent pattern = nextForResult(splash);
		assertEquals(LockPatternActivity.class.getName(), pattern.getComponent().getClassName());
		assertEquals(0, pattern.getIntExtra("type", -1));
		// The result is delivered while the splash is paused and then resumed, which is Android's
		// order (onActivityResult before onResume); after that the splash starts home.
		c.pause();
		shadowOf(splash).receiveResult(pattern, Activity.RESULT_OK, null);
		c.resume().pause();
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(ProductHome.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isNeedUpdateUserInfo", false));
		// the splash, already left for home, opens nothing more
		advance(3000);
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		// Returns the prefs to a logged-out user, because App.userPrefs keeps its values into the
		// next test.
		App.userPrefs.setCurrent("4242", "");
		storeUser(0);
	}
}
