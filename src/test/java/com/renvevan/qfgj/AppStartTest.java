package com.renvevan.qfgj;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.ProductHome;
import com.renvevan.qfgj.instruction.LoadingUPdateActivity;
import com.renvevan.qfgj.login.LaunchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, from the launcher to the home screen; also the README's start command, which prints each
 * screen it reaches.
 */
public class AppStartTest extends AppTestBase {

	@Test
	public void launchGoesThroughGuideToHome() {
		// a first run: no guide seen, no user
		App.userPrefs.setLastInstructedVersion("");
		App.userPrefs.setUid(0);
		App.userPrefs.commit();
		Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		print(screen);
		// The launch screen moves on from a timer or a delayed post, so the looper clock is run 3
		// seconds ahead before the next screen is looked for.
		advance(3000);
		screen = next(screen);
		print(screen);
		assertEquals(LoadingUPdateActivity.class, screen.getClass());
		// the user swipes to the last guide page and taps it
		ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
		pager.setCurrentItem(2);
		// The pager attaches its pages on the looper, and getChildAt(2) is null until three pages
		// are there.
		waitFor(() -> pager.getChildCount() == 3);
		pager.getChildAt(2).performClick();
		screen = next(screen);
		print(screen);
		assertEquals(ProductHome.class, screen.getClass());
	}

	/**
	 * Each line starts with SCREEN and the class name, so the start command's output can be
	 * followed screen by screen.
	 */
	private static void print(Activity screen) {
		System.out.println("SCREEN " + screen.getClass().getName() + ": " + texts(screen));
	}
}
