package com.renvevan.qfgj.product.future;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.product.future.activity.FutureActivity;
import com.renvevan.qfgj.product.future.activity.FutureSubscribeActivity;

import org.junit.Test;
import unnamed.CipherUtil;
import org.robolectric.Robolectric;

/** Index futures point-buy jobs, from FutureActivity against the stand-in server. */
public class FutureJobsTest extends AppTestBase {

	private static int phone = 100;

	private static void login() {
		String mobile = "1361010" + String.format("%04d", phone++);
		server.addUser(mobile, CipherUtil.encrypt("abc12345"), "fut" + phone);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(mobile);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(() -> App.isLogin());
	}

	@Test
	public void quoteAndChartsOfThePoolContract() {
		Activity future = Robolectric.buildActivity(FutureActivity.class).setup().get();
		TextView price = (TextView) future.findViewById(R.id.future_curr_price);
		advance(3000);
		waitFor(() -> !price.getText().toString().startsWith("-"));
		System.out.println("SCREEN " + texts(future));
	}

	@Test
	public void buyLong() {
		login();
		Activity future = Robolectric.buildActivity(FutureActivity.class).setup().get();
		advance(3000);
		waitFor(() -> future.findViewById(R.id.btn_bullish).isEnabled());
		future.findViewById(R.id.btn_bullish).performClick();
		Activity sub = next(future);
		assertEquals(FutureSubscribeActivity.class, sub.getClass());
		System.out.println("SCREEN " + texts(sub));
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity commit = next(sub);
		System.out.println("SCREEN " + texts(commit));
	}
}
