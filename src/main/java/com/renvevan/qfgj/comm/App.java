/*
 * Application object that stores itself in a static field on start and offers static helpers for
 * login state, the chosen product type, main-thread posting and the shared fund group lists, plus
 * instance helpers for request parameters, unit conversion and an idle lock. Every static helper
 * that reads app or userPrefs works only after onCreate has run. The lock is due when lockTask has
 * fired, the user left the app or the screen went off. startLockTimer restarts the countdown, and
 * onLockScreenClosed clears all three flags.
 */
package com.renvevan.qfgj.comm;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import com.renvevan.qfgj.product.sfundb.SfundbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConstants;
import unnamed.TickTimer;
import unnamed.UserPrefs;

/**
 * Application singleton. Holds the user preference store, the lock timer and the duplicate-login
 * timer.
 */
public class App extends Application {

	/** Idle time after which the lock screen is due. */
	private static final int LOCK_DELAY = 5 * 60 * 1000;

	/**
	 * getProductName reads this array at the index where AppConstants.productTypes matches. It
	 * therefore needs an entry at every index that productTypes can match, in the same order.
	 */
	private static final String productNames[] = {"股票", "期指", "沪金", "沪银", "分级B"};

	private static App app;

	public static UserPrefs userPrefs;

	/**
	 * Bound to the main looper, so runnables posted through post, postDelayed and the lock timer
	 * run on the UI thread, whatever thread posts them.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	private static ArrayList<String> groupList = new ArrayList<String>();

	private static ArrayList<ArrayList<SfundbInfo>> childList = new ArrayList<ArrayList<SfundbInfo>>();

	public String currentActivityName = "";

	public TickTimer dulpLoginTimer;

	public boolean volumeChartEnabled = true;

	public boolean stockPageCreated;

	public boolean productPageOpened;

	private boolean lockDue;

	private boolean leftApp;

	private boolean screenOff;

	/**
	 * Sets only the flag; isLockDue reports it, and onLockScreenClosed resets it.
	 */
	private Runnable lockTask = new Runnable() {
		@Override
		public void run() {
			lockDue = true;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because getInstance and getContext read this field. getContext throws if it
		// is called before onCreate.
		app = this;
		userPrefs = UserPrefs.getInstance(this);
		// Duplicate-login timer with a 60 000 ms period.
		dulpLoginTimer = new TickTimer(null, 60 * 1000);
	}

	public static App getInstance() {
		return app;
	}

	public static Context getContext() {
		return app.getApplicationContext();
	}

	public static boolean isLogin() {
		// Any uid above zero counts as logged in; 0 or a negative uid counts as logged out.
		return userPrefs.getUid() > 0;
	}

	public static boolean isAg() {
		// True when the stored type equals index 3 of productTypes, the index whose display name
		// in productNames is 沪银.
		return AppConstants.productTypes[3].equals(getProductType());
	}

	public static String getProductType() {
		return userPrefs.getProductType();
	}

	public static void setProductType(String productType) {
		// Committed at once, so the next getProductType call sees the new value.
		userPrefs.setProductType(productType);
		userPrefs.commit();
	}

	public static String getProductName() {
		// Linear search. A stored type that matches no entry, null included, gives "".
		for (int i = 0; i < AppConstants.productTypes.length; i++) {
			if (AppConstants.productTypes[i].equals(getProductType())) {
				return productNames[i];
			}
		}
		return "";
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean keepsCookies() {
		return false;
	}

	public static void post(Runnable r) {
		handler.post(r);
	}

	public static void postDelayed(Runnable r, int delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	public static ArrayList<String> getGroupList() {
		return groupList;
	}

	public static void setGroupList(ArrayList<String> list) {
		// Null becomes an empty list, so getGroupList never returns null; setChildList stores what
		// it is given.
		groupList = list == null ? new ArrayList<String>() : list;
	}

	public static ArrayList<ArrayList<SfundbInfo>> getChildList() {
		return childList;
	}

	public static void setChildList(ArrayList<ArrayList<SfundbInfo>> list) {
		childList = list;
	}

	/** A fresh map on every call; callers add their own fields and send it. */
	public HashMap<String, String> getBaseParams() {
		// Built fresh on each call, so a caller adding fields never changes another caller's map.
		// A logged-out uid of 0 is sent as "0".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(userPrefs.getUid()));
		params.put("session_id", userPrefs.getSessionId());
		return params;
	}

	public HashMap<String, String> getRequestHeaders() {
		return new HashMap<String, String>();
	}

	public int dpToPx(float dp) {
		// The cast truncates: 1.5 dp at density 1.5 is 2.25 px, which gives 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	public int spToPx(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
	}

	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	public String deriveKey(String key) {
		// Returns the key reversed, so "abc" gives "cba".
		return new StringBuilder(key).reverse().toString();
	}

	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null; the method then returns false.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(getPackageName())
						&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	public void setLeftApp(boolean leftApp) {
		this.leftApp = leftApp;
	}

	public void setScreenOff(boolean screenOff) {
		this.screenOff = screenOff;
	}

	/** Records when the user went idle and makes the lock due after LOCK_DELAY. */
	public void startLockTimer() {
		// Removes any pending lockTask first, so only one countdown runs and each call restarts
		// the full 300 000 ms.
		stopLockTimer();
		userPrefs.setCurrentTime(System.currentTimeMillis());
		userPrefs.commit();
		handler.postDelayed(lockTask, LOCK_DELAY);
	}

	public void stopLockTimer() {
		handler.removeCallbacks(lockTask);
	}

	public boolean isLockDue() {
		// Leaving the app or turning the screen off makes the lock due at once, without waiting
		// for the timer.
		return lockDue || leftApp || screenOff;
	}

	public void onLockScreenClosed() {
		// Does not cancel a pending lockTask, which can still set lockDue later unless
		// stopLockTimer is called.
		lockDue = false;
		leftApp = false;
		screenOff = false;
	}
}
