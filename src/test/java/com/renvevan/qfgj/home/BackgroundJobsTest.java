package com.renvevan.qfgj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.sqlite.DBBrokerUpdate;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.comm.sqlite.DBStockUpdate;
import com.renvevan.qfgj.comm.sqlite.VersionChecking;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CLoadDialog;
import com.renvevan.qfgj.home.adapter.LimitDoubleSpinnerAdapter;
import com.renvevan.qfgj.login.LockLoginActivity;
import com.renvevan.qfgj.settings.AccountCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppConstants;
import unnamed.CipherUtil;

/** Version check, the local stock and broker lists, the duplicate-login check and push registration. */
public class BackgroundJobsTest extends AppTestBase {

	/** Storage that is mounted, with room for downloads. */
	private static void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	private static Activity home() {
		LaunchRoutesTest.storeUser(0);
		ShadowDialog.reset();
		return Robolectric.buildActivity(ProductHome.class).setup().get();
	}

	@Test
	public void optionalUpdateCanBeIgnoredAndForcedUpdateDownloads() throws Exception {
		storage();
		App.userPrefs.setLastIgnoredVersion("");
		App.userPrefs.commit();
		server.publishApp("9.1", 2);
		try {
			Set<Thread> before = checks();
			home();
			CAlertDialog optional = HomeJobsTest.alert();
			Set<Thread> check = checks();
			check.removeAll(before);
			assertEquals(View.VISIBLE, optional.findViewById(R.id.button2).getVisibility());
			optional.findViewById(R.id.button2).performClick();
			assertEquals("9.1", App.userPrefs.getLastIgnoredVersion());
			// the check ends with its dialog
			waitFor(() -> Collections.disjoint(checks(), check));
			// the next start does not ask again for that version
			home();
			long t = System.currentTimeMillis() + 1500;
			waitFor(() -> System.currentTimeMillis() > t);
			assertEquals(null, ShadowDialog.getLatestDialog());

			server.publishApp("9.2", 1);
			Activity home = home();
			CAlertDialog forced = HomeJobsTest.alert();
			assertFalse(((TextView) forced.findViewById(R.id.button2)).getText().length() > 0
					&& forced.findViewById(R.id.button2).getVisibility() == View.VISIBLE);
			forced.findViewById(R.id.button1).performClick();
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof CLoadDialog);
			waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
			Intent install = shadowOf(home).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(new File(install.getData().getPath()).length() > 0);
		} finally {
			server.publishApp("1.0", 0);
		}
	}

	/** The threads of the version checks still running (each waits in its check's message loop). */
	private static Set<Thread> checks() {
		Set<Thread> running = new HashSet<Thread>();
		Thread.getAllStackTraces().forEach((t, stack) -> {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(VersionChecking.class.getName())) {
					running.add(t);
				}
			}
		});
		return running;
	}

	@Test
	public void checksEndWhenTheSessionHasTimedOut() throws Exception {
		String phone = HomeJobsTest.login();
		settle();
		server.expireSession(phone);
		Set<Thread> before = checks();
		server.hold("/update/patchget");
		Robolectric.buildActivity(ProductHome.class).setup();
		waitFor(() -> !before.containsAll(checks()));
		Set<Thread> check = checks();
		check.removeAll(before);
		server.release();
		waitFor(() -> Collections.disjoint(checks(), check));
		// so do the list checks
		update(DBStockUpdate.class);
		update(DBBrokerUpdate.class);
	}

	/** Runs an update as the next app start does (its singleton is made anew) and waits for it to end. */
	private static void update(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("mDBUpdate");
		f.setAccessible(true);
		f.set(null, null);
		Thread t = new Thread(() -> {
			try {
				c.getMethod("getInstance").invoke(null);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		t.setDaemon(true);
		t.start();
		t.join(15000);
		assertFalse("update did not finish", t.isAlive());
	}

	private static int count(String table, String where) {
		android.database.Cursor c = DBManager.getInstance().openDatabase(0).rawQuery("select * from " + table + " where " + where, null);
		int n = c.getCount();
		c.close();
		DBManager.getInstance().closeDatabase(0);
		return n;
	}

	@Test
	public void stockListFullAndIncrementalAndBrokerListFillTheDatabasesTheFormsRead() throws Exception {
		DBManager db = started();

		// a screen looks stocks up while the update runs, several times: neither loses the database
		for (int run = 0; run < 5; run++) {
			App.userPrefs.setStockUpdateTime("");
			App.userPrefs.commit();
			Thread lookups = new Thread(() -> {
				for (int k = 0; k < 300; k++) {
					db.getDBHelperStock().getStockInfo("600000");
				}
			});
			lookups.start();
			update(DBStockUpdate.class);
			lookups.join();
			assertEquals("20260101120000", App.userPrefs.getStockUpdateTime());
		}
		String name = db.getDBHelperStock().getStockInfo("600000").stock_name;
		assertTrue(name != null && !name.isEmpty());
		int all = count("stocklist", "1");

		// an older list gets the changes: a row kept only here stays, a missing one comes back
		db.openDatabase(0).execSQL("insert into stocklist(stockCode,stockName,stockCode_shsz) values('999999','本地','sh999999')");
		db.openDatabase(0).execSQL("delete from stocklist where stockCode='600000'");
		App.userPrefs.setStockUpdateTime("20250101000000");
		App.userPrefs.commit();
		update(DBStockUpdate.class);
		assertEquals(name, db.getDBHelperStock().getStockInfo("600000").stock_name);
		assertEquals(all + 1, count("stocklist", "1"));
		// a full list replaces everything
		App.userPrefs.setStockUpdateTime("");
		App.userPrefs.commit();
		update(DBStockUpdate.class);
		assertEquals(0, count("stocklist", "stockCode='999999'"));

		App.userPrefs.setBrokerDbVersion("");
		App.userPrefs.commit();
		update(DBBrokerUpdate.class);
		assertEquals("20260101", App.userPrefs.getBrokerDbVersion());

		// the quota's detail offers the doubling once its figures are in
		HomeJobsTest.login();
		Intent i = new Intent(App.getContext(), LimitDetailActivity.class).putExtra("p_type", "stock");
		Activity detail = Robolectric.buildActivity(LimitDetailActivity.class, i).setup().get();
		View doubling = detail.findViewById(R.id.double_commit);
		waitFor(() -> doubling.isShown() && doubling.isEnabled());
		doubling.performClick();
		// its form picks broker, province, city and branch from securities.db
		Activity form = next(detail);
		assertEquals(LimitDoubleActivity.class, form.getClass());
		AutoCompleteTextView broker = (AutoCompleteTextView) form.findViewById(R.id.et_limit_double_broker);
		broker.setText("华泰");
		pick(form, "brokerAdapter", "华泰证券");
		pick(form, "provinceAdapter", "北京");
		pick(form, "cityAdapter", "北京市");
		pick(form, "departmentAdapter", "北京市朝阳区营业部");
		View commit = form.findViewById(R.id.limit_double_commit);
		assertFalse(commit.isEnabled());
		((EditText) form.findViewById(R.id.et_limit_double_name)).setText("张三");
		((EditText) form.findViewById(R.id.et_limit_double_id)).setText("12345");
		assertTrue(commit.isEnabled());
		commit.performClick();
		CAlertDialog fail = HomeJobsTest.alert();
		assertTrue(((TextView) fail.findViewById(R.id.message)).getText().toString().contains("身份证"));
		fail.dismiss();
		((EditText) form.findViewById(R.id.et_limit_double_id)).setText("110101199001011234");
		commit.performClick();
		CAlertDialog ok = HomeJobsTest.alert();
		assertEquals(form.getString(R.string.limit_double_success), ((TextView) ok.findViewById(R.id.message)).getText().toString());
		ok.findViewById(R.id.button1).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void stockAndBrokerChecksEndWhenTheListsAreCurrent() throws Exception {
		listsCurrent();
		update(DBStockUpdate.class);
		update(DBBrokerUpdate.class);
	}

	@Test
	public void doublingFormOffersEveryCityOfAProvinceAndEveryBranchOfACity() throws Exception {
		started();
		App.userPrefs.setBrokerDbVersion("");
		App.userPrefs.commit();
		update(DBBrokerUpdate.class);
		// the broker has a second branch in Beijing and a second city in Guangdong
		DBManager.getInstance().openDatabase(1).execSQL("insert into security_department(name,province,city,department,trader_id,"
				+ "province_id,city_id,department_id) values('华泰证券','北京','北京市','北京市海淀区营业部',2,2,2,100),"
				+ "('华泰证券','广东','广州市','广州市天河区营业部',2,3,4,101)");
		DBManager.getInstance().closeDatabase(1);
		Intent i = new Intent(App.getContext(), LimitDoubleActivity.class).putExtra("p_type", "stock");
		Activity form = Robolectric.buildActivity(LimitDoubleActivity.class, i).setup().get();
		((AutoCompleteTextView) form.findViewById(R.id.et_limit_double_broker)).setText("华泰");
		pick(form, "brokerAdapter", "华泰证券");
		pick(form, "provinceAdapter", "广东");
		pick(form, "cityAdapter", "深圳市");
		pick(form, "cityAdapter", "广州市");
		pick(form, "provinceAdapter", "北京");
		pick(form, "cityAdapter", "北京市");
		pick(form, "departmentAdapter", "北京市朝阳区营业部");
		pick(form, "departmentAdapter", "北京市海淀区营业部");
	}

	/** Whether the list check of this class has ended (its instance is set when its looper quits). */
	private static boolean checked(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("mDBUpdate");
		f.setAccessible(true);
		return f.get(null) != null;
	}

	/** Marks the stock and broker lists as current, so a check finds nothing to fetch. */
	private static void listsCurrent() {
		App.userPrefs.setStockUpdateTime("20260101120000");
		App.userPrefs.setBrokerDbVersion("20260101");
		App.userPrefs.commit();
	}

	/** Opens the databases as the app's start does; its own list checks find the lists current and end. */
	private static DBManager started() throws Exception {
		storage();
		listsCurrent();
		DBManager db = DBManager.getInstance();
		waitFor(() -> checked(DBStockUpdate.class) && checked(DBBrokerUpdate.class));
		return db;
	}

	/** Waits for the picker's list to offer this row and taps it. */
	private static void pick(Activity form, String adapter, String row) throws Exception {
		Field f = LimitDoubleActivity.class.getDeclaredField(adapter);
		f.setAccessible(true);
		LimitDoubleSpinnerAdapter a = (LimitDoubleSpinnerAdapter) f.get(form);
		waitFor(() -> {
			for (int k = 0; k < a.getCount(); k++) {
				View v = a.getView(k, null, null);
				if (((TextView) v.findViewById(R.id.broker_name)).getText().toString().equals(row)) {
					v.performClick();
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void loginFromAnotherDeviceShowsTheDialogAndTheLockScreen() throws Exception {
		String phone = HomeJobsTest.login();
		settle(); // home's own requests, still in flight, would be turned away too
		// the same account logs in on another device
		String pwd = AppConstants.encryptEnabled ? CipherUtil.encrypt("abc12345") : "abc12345";
		new URL("http://127.0.0.1:18080/user/user/login?logInID=" + phone + "&password=" + URLEncoder.encode(pwd, "UTF-8"))
				.openStream().close();
		// the account centre is opened from home, so it is not the task's root
		ActivityController<AccountCenterActivity> c = Robolectric.buildActivity(AccountCenterActivity.class);
		shadowOf(c.get()).setIsTaskRoot(false);
		Activity centre = c.setup().get();
		CAlertDialog dialog = HomeJobsTest.alert();
		assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().contains("其他移动设备"));
		dialog.findViewById(R.id.button1).performClick();
		Intent lock = shadowOf(centre).getNextStartedActivity();
		assertEquals(LockLoginActivity.class.getName(), lock.getComponent().getClassName());
		assertTrue(App.userPrefs.isSessionOut());
	}

	@Test
	public void pushIsRegisteredAtHomeAndAfterLogin() {
		PushManager.apiKey = null;
		PushManager.builders.clear();
		LaunchRoutesTest.storeUser(0);
		Robolectric.buildActivity(ProductHome.class).setup();
		assertEquals(App.getContext().getString(R.string.api_key), PushManager.apiKey);
		assertTrue(PushManager.builders.containsKey(1));
		PushManager.apiKey = null;
		HomeJobsTest.login();
		assertEquals(App.getContext().getString(R.string.api_key), PushManager.apiKey);
	}
}
