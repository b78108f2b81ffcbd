/*
 * Checks the my-account screen and its flow lists against balances the local server builds from
 * top-ups made in the test. The coupon flow list must show a first page of 20 and load the
 * remaining row on a pull-up at the bottom. A pull-down at the top must bring it back to one page.
 * drag fakes both gestures with raw touch events.
 */
package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;

import org.junit.Test;

import java.io.IOException;
import java.net.URL;

/** Job 3: points and coupon balances, and a flow list paged by pulling up. */
public class UserAccountTest extends SettingsTestBase {

	@Test
	public void balancesAndFlowsPageWithLoadMore() throws IOException {
		AccountCenterActivity centre = loginFromCentre(newMobile(), "abc123");
		// Amounts 1 to 21 add up to 231, so the balance goes from 50000.00 to the 50231.00
		// asserted below.
		for (int i = 1; i <= 21; i++) { // 21 top-ups on the cash page
			new URL("http://127.0.0.1:18080/h5/user/deposit?amount=" + i + "&session_id=" + App.userPrefs.getSessionId()).openStream().close();
		}
		centre.findViewById(R.id.bar_myaccount).performClick();
		Activity account = next(centre);
		// Both balances arrive from the server, so the wait needs both texts before going on.
		waitFor(() -> texts(account).contains("[2000.00]") && texts(account).contains("[50231.00]"));
		account.findViewById(R.id.bar_sp).performClick();
		Activity flow = next(account);
		assertTrue(texts(flow).contains("实盘券明细"));
		ListView list = (ListView) flow.findViewById(R.id.flow_list);
		waitFor(() -> rows(list).getCount() == 20);
		// Newest first: the last top-up, of 21, heads the list with the full balance.
		assertTrue(row(list, 0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\] \\[备注:充值\\] \\[\\+21.00\\] \\[余额:50231.00\\] "));
		drag(list, -900); // at the end of the list, pulled up
		// The 21st row is the first top-up: +1.00 on top of 50000.00.
		waitFor(() -> rows(list).getCount() == 21);
		assertTrue(row(list, 20).contains("[+1.00] [余额:50001.00]"));
		drag(list, 900); // at the top, pulled down
		// A pull-down at the top reloads the list, leaving only the first page of 20.
		waitFor(() -> rows(list).getCount() == 20);
		account.findViewById(R.id.bar_jf).performClick();
		Activity points = next(account);
		assertTrue(texts(points).contains("积分明细"));
	}

	/**
	 * The ListView wraps its adapter in a HeaderViewListAdapter, so counts and rows come from the
	 * wrapped adapter and leave out header and footer views.
	 */
	private static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String row(ListView list, int i) {
		StringBuilder sb = new StringBuilder();
		// Builds a fresh row view with no view to recycle; every child is cast to TextView.
		ViewGroup v = (ViewGroup) rows(list).getView(i, null, list);
		for (int k = 0; k < v.getChildCount(); k++) {
			sb.append('[').append(((TextView) v.getChildAt(k)).getText()).append("] ");
		}
		return sb.toString();
	}

	/** Scrolls to the end the finger pulls away from, then pulls by dy. */
	private static void drag(ListView list, float dy) {
		// Thirty scrolls of 400 px take the list to the end opposite the pull: to the top for a
		// pull down, to the bottom for a pull up.
		for (int i = 0; i < 30; i++) {
			list.scrollListBy(dy > 0 ? -400 : 400);
		}
		long t = SystemClock.uptimeMillis();
		// Starts near the top for a downward pull and low for an upward one. With dy of -900 the
		// finger goes from 1000 to 550 to 100.
		float y0 = dy > 0 ? 10 : 1000;
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		// Two moves 50 ms apart, halfway and then all the way, before the finger lifts at the end
		// point.
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y0 + dy / 2, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, y0 + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50, y0 + dy, 0));
	}
}
