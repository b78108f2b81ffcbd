package com.renvevan.qfgj;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import com.renvevan.qfgj.comm.App;

import unnamed.NetworkRequest;
import unnamed.ToastHelper;
import unnamed.UserPrefs;

import stand.in.server.StandInServer;

/** Starts the stand-in server once and drives the app's own screens under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() {
		server = StandInServer.start(18080);
		// the quotes keep one weekday's range, which the prices and amounts that the tests expect lie in
		server.setDay("2026-12-14");
	}

	/** Robolectric keeps static fields between tests: each test starts with fresh stores bound to its own app. */
	@Before
	public void resetSingletons() throws Exception {
		for (Class<?> c : new Class<?>[] {UserPrefs.class, ToastHelper.class}) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		App.userPrefs = UserPrefs.getInstance(App.getInstance());
		App.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity a) { resumed.add(a); }
			public void onActivityPaused(Activity a) { resumed.remove(a); }
			public void onActivityCreated(Activity a, Bundle b) { }
			public void onActivityStarted(Activity a) { }
			public void onActivityStopped(Activity a) { }
			public void onActivitySaveInstanceState(Activity a, Bundle b) { }
			public void onActivityDestroyed(Activity a) { }
		});
	}

	private final List<Activity> resumed = new ArrayList<Activity>();

	/** Lets replies still on their way land in the test that asked for them, not in the next one. */
	@After
	public void drainReplies() throws Exception {
		server.release();
		// open screens are paused, as when the app goes away, so their timers ask no more
		Method pause = Activity.class.getDeclaredMethod("performPause");
		pause.setAccessible(true);
		for (Activity a : new ArrayList<Activity>(resumed)) {
			pause.invoke(a);
		}
		settle();
	}

	/** Waits a while for the app's requests in flight (timers of open screens keep asking) and runs their replies. */
	protected static void settle() {
		try {
			for (long end = System.currentTimeMillis() + 3000; requests().getActiveCount() > 0 && System.currentTimeMillis() < end;) {
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The pool the app's requests run in. */
	private static ThreadPoolExecutor requests() throws ReflectiveOperationException {
		Field f = NetworkRequest.class.getDeclaredField("executor");
		f.setAccessible(true);
		return (ThreadPoolExecutor) f.get(null);
	}

	/** Whether a request of the app is on its way a moment later (one the server holds stays so). */
	protected static boolean asking() throws Exception {
		Thread.sleep(100); // a request just handed to the pool is under way by then
		return requests().getActiveCount() > 0;
	}

	/**
	 * The feedback of a buy the account has no cash for, its status reply held until the close icon is up: the
	 * buy fails, the feedback then asks no more, and closed before it moves on it opens nothing.
	 */
	protected static void failedBuyClosed(Activity fb, String status) throws Exception {
		advance(15000);
		server.release();
		waitFor(() -> texts(fb).contains("[买入失败]"));
		server.hold(status);
		settle();
		waitFor(() -> !asking());
		fb.findViewById(R.id.feedback_title_image).performClick();
		advance(3500);
		assertNull(shadowOf(fb).getNextStartedActivity());
	}

	/** Runs posted main-thread work until the condition holds (replies come from background threads). */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not reached in time");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits for a float field of the screen that no view shows (a trigger range from its handicap reply) to be set. */
	protected static void waitForSet(Activity a, String field) {
		waitFor(() -> field(a, field) > 0);
	}

	/** Waits until the buy tab holds the unsigned agreements it hands on to the order options (they come with their own reply; a guest's tab asks for none). */
	protected static void waitForAgreements(Activity a, String field) {
		waitFor(() -> {
			if (!App.isLogin()) {
				return true;
			}
			Fragment buy = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.super_content);
			Field f = buy.getClass().getDeclaredField(field);
			f.setAccessible(true);
			return f.get(buy) != null;
		});
	}

	protected static float field(Activity a, String name) {
		try {
			Field f = a.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.getFloat(a);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Advances the main looper's clock, running the timers and delayed posts that fall due. */
	protected static void advance(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The screen the activity just started for a result (the same start, also queued as a plain one, is dropped). */
	protected static Intent nextForResult(Activity a) {
		shadowOf(a).getNextStartedActivity();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	/** Waits for the activity to start another screen and brings that screen up as the host would. */
	protected static Activity next(Activity from) {
		final Activity a = from;
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(a).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return start(started[0]);
	}

	@SuppressWarnings("unchecked")
	protected static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The texts a screen shows, in view order. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append('[').append(((TextView) v).getText()).append("] ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
