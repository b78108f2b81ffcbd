package com.renvevan.qfgj.product.stock;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.login.LoginActivity;

import org.robolectric.Robolectric;

import unnamed.CipherUtil;

/** Logs a fresh user in through LoginActivity, as showLoginActivity starts it. */
public abstract class StockTestBase extends AppTestBase {

	private static int seq;

	protected String login() {
		String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
		server.addUser(phone, CipherUtil.encrypt("abc12345"), "u" + phone.substring(7));
		Intent intent = new Intent(App.getContext(), LoginActivity.class).putExtra("from_login", true);
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.et_number)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("abc12345");
		login.findViewById(R.id.rl_confirm).performClick();
		waitFor(login::isFinishing);
		waitFor(() -> App.isLogin());
		return phone;
	}
}
