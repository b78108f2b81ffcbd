/*
 * Checks low-level rules the app's screens depend on: the path each request type names, the
 * gesture store kept per user id, the shared picture loader and how NetworkRequest hands replies
 * back. Each test talks to the local server the base class starts on port 18080, and waitFor keeps
 * running the main looper while replies come in from background threads.
 */
package com.renvevan.qfgj.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.raltator.android.app.encrypt.PasswordEncrypt;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.mode.home.TradeTime;

import org.junit.Test;

import unnamed.GlobalInfo;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;

/** Rules of the data layer that every job rests on. */
public class CoreRulesTest extends AppTestBase {

	@Test
	public void passwordPathsGetTheMaskSuffixOthersDoNot() {
		// Only the login path, which carries a password, ends in Mask here; the logout path stays
		// bare.
		assertEquals("/user/loginMask", RequestInfo.LOGIN.getOperationType());
		assertEquals("/user/logoff", RequestInfo.LOGOUT.getOperationType());
	}

	@Test
	public void gestureHashesTellTheStoredGestureAndItsOpenFlag() {
		App.userPrefs.setUid(7L);
		App.userPrefs.commit();
		// The uid 7 is committed before saveInfo gets the same "7", so the gesture calls below act
		// on that user's record.
		PasswordEncrypt.saveInfo("7", "13800000007", "1", "u");
		PasswordEncrypt.updateGesture("0124");
		PasswordEncrypt.openGesture();
		assertTrue(PasswordEncrypt.gestureIsSetted("7"));
		assertTrue(PasswordEncrypt.checkGesture("0124"));
		assertFalse(PasswordEncrypt.checkGesture("0125"));
		assertTrue(PasswordEncrypt.gestureIsOpen());
		// Closing clears only the open flag: the stored gesture still matches "0124" afterwards.
		PasswordEncrypt.closeGesture();
		assertFalse(PasswordEncrypt.gestureIsOpen());
		assertTrue(PasswordEncrypt.checkGesture("0124"));
	}

	@Test
	public void twoViewsAskingForOnePictureAtOnceBothShowIt() {
		// The nanoTime suffix makes a URL no earlier test asked for, so both views must wait on
		// the same download rather than find the picture already loaded.
		String url = "http://127.0.0.1:18080/user/user/getsecuritycodepic?UUID=pic" + System.nanoTime();
		ImageView a = new ImageView(App.getContext());
		ImageView b = new ImageView(App.getContext());
		GlobalInfo.showAvatar(a, url);
		GlobalInfo.showAvatar(b, url);
		waitFor(() -> a.getDrawable() != null && b.getDrawable() != null);
		assertNotNull(((BitmapDrawable) b.getDrawable()).getBitmap());
	}

	@Test
	public void requestHandsReplyAndFailureBackOnTheLooper() {
		final Object[] got = new Object[4];
		NetworkRequest.ResponseCallback cb = new NetworkRequest.ResponseCallback() {
			@Override
			public void callBack(String tag, Object data, int retType, String params) {
				got[0] = tag;
				got[1] = data;
				got[2] = retType;
				got[3] = Thread.currentThread();
			}
		};
		// The tag handed back is the operation path, as the assertion below shows, not the "x"
		// passed here.
		new NetworkRequest(cb).sendMapRequest(RequestInfo.IS_TRADE_TIME.getOperationType(),
				ResourceUtils.getString(R.string.service_platform), null, TradeTime.class, "x", false);
		waitFor(() -> got[0] != null);
		assertEquals("/public/is_trade_time", got[0]);
		// retType 0 comes with a parsed TradeTime; the failure below gives 1 with null data.
		assertEquals(0, got[2]);
		assertTrue(got[1] instanceof TradeTime);
		// The callback ran on the test's thread, which runs the main looper, so the reply was
		// posted there rather than delivered in the request pool.
		assertEquals(Thread.currentThread(), got[3]);

		got[0] = null;
		// Nothing listens on port 1 of the loopback host, so the request fails and the failure
		// path is taken.
		new NetworkRequest(cb).sendJsonRequest("/user/login", "http://127.0.0.1:1", "{}", TradeTime.class, "x",
				false, false);
		waitFor(() -> got[0] != null);
		assertEquals(1, got[2]);
		assertNull(got[1]);
	}
}
