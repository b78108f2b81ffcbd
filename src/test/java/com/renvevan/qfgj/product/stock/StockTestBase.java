package com.renvevan.qfgj.product.stock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.sqlite.DBManager;
import com.renvevan.qfgj.comm.sqlite.DBStockUpdate;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.product.stock.activity.StockActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import unnamed.CipherUtil;

/** A fresh user per test, logged in through LoginActivity as showLoginActivity starts it, and the steps several stock jobs share. */
public abstract class StockTestBase extends AppTestBase {

	protected static final StockInfo PFYH = new StockInfo("600000", "浦发银行", "sh600000", "PFYH");

	private static long seq = System.nanoTime() % 10000000L;

	protected String phone;

	protected String login() {
		phone = String.format("137%08d", ++seq);
		server.addUser(phone, CipherUtil.encrypt("abc12345"), "s" + phone.substring(7));
		Intent intent = new Intent(App.getContext(), LoginActivity.class).putExtra("from_login", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(login::isFinishing);
		waitFor(() -> App.userPrefs.getUserInfo() != null);
		return phone;
	}

	protected static Activity stock(int tab, StockInfo stock) {
		Intent i = new Intent(App.getContext(), StockActivity.class).putExtra("which_fragment", tab);
		if (stock != null) {
			i.putExtra("stock_info", stock);
		}
		return Robolectric.buildActivity(StockActivity.class, i).setup().get();
	}

	/** A device with storage whose local stock list (stocklist.db) the app has downloaded. */
	protected static void stockList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		if (stocks() == 0) {
			App.userPrefs.setStockUpdateTime("");
			App.userPrefs.commit();
			Field f = DBStockUpdate.class.getDeclaredField("mDBUpdate");
			f.setAccessible(true);
			f.set(null, null);
			Thread t = new Thread(DBStockUpdate::getInstance);
			t.setDaemon(true);
			t.start();
			waitFor(() -> stocks() > 0);
		}
	}

	/** Rows of the local stock list, read beside the app's own connection count. */
	private static int stocks() {
		try (android.database.Cursor c = DBManager.getInstance().getDBHelperStock().getReadableDatabase()
				.rawQuery("select * from stocklist where stockCode='600000'", null)) {
			return c.getCount();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Switches the commit screen's price pages to the trigger price, as a swipe does once the page has scrolled. */
	protected static void triggerPage(Activity ins) {
		ins.findViewById(R.id.snap_right).performClick();
		advance(1000);
		for (int i = 0; i < 3; i++) {
			ins.findViewById(R.id.page_view).computeScroll();
		}
	}

	/** From the buy tab of a stock: 点买 -> (agreements signed) -> 点买选项 with its defaults -> 提交; returns the 点买确认 screen. */
	protected static Activity toCommitScreen(StockInfo stock) {
		return toCommitScreen(stock, false);
	}

	/** As above; a deferrable order picks the T+1|D kind in 点买选项. */
	protected static Activity toCommitScreen(StockInfo stock, boolean deferrable) {
		Activity a = stock(R.id.tab_buy, stock);
		waitFor(() -> !"--".equals(text(a, R.id.stock_curr_price)));
		waitForAgreements(a, "unsignAgreements");
		a.findViewById(R.id.next_step).performClick();
		Activity sub = next(a);
		if (sub.findViewById(R.id.agreement_confirm_btn) != null) {
			sub.findViewById(R.id.agreement_confirm_btn).performClick();
		}
		waitFor(() -> sub.findViewById(R.id.subscribe_commit) != null && sub.findViewById(R.id.subscribe_commit).isEnabled());
		if (deferrable) {
			sub.findViewById(R.id.layout_type).performClick();
			View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			((ListView) picker.findViewById(R.id.list)).performItemClick(null, 1, 1);
			picker.findViewById(R.id.commit_popup_window).performClick();
		}
		sub.findViewById(R.id.subscribe_commit).performClick();
		return next(sub);
	}

	/** Buys the stock at market through the screens; returns the StockActivity the feedback opens. */
	protected static Activity buyAtMarket(StockInfo stock) {
		return buyAtMarket(stock, false);
	}

	protected static Activity buyAtMarket(StockInfo stock, boolean deferrable) {
		Activity ins = toCommitScreen(stock, deferrable);
		ins.findViewById(R.id.instruct_commit).performClick();
		return feedback(next(ins));
	}

	/** Waits on a FeedbackDialog until it moves on, then brings up the screen it opens. */
	protected static Activity feedback(Activity fb) {
		waitFor(() -> {
			advance(500);
			return shadowOf(fb).peekNextStartedActivity() != null;
		});
		Intent first = shadowOf(fb).getNextStartedActivity();
		// a start of the same screen that follows is dropped (the host would take it as onNewIntent)
		advance(3500);
		while (shadowOf(fb).peekNextStartedActivity() != null
				&& shadowOf(fb).peekNextStartedActivity().getComponent().equals(first.getComponent())) {
			shadowOf(fb).getNextStartedActivity();
		}
		return start(first);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the dialog shown last. */
	protected static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d == null ? "" : textsOf(d.getWindow().getDecorView());
	}

	/** Taps the positive button of the dialog shown last. */
	protected static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	protected static String textsOf(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				sb.append(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** The list row that holds this view. */
	protected static View row(View child) {
		View v = child;
		while (!(v.getParent() instanceof AbsListView)) {
			v = (View) v.getParent();
		}
		return v;
	}
}
