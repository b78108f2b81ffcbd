package com.renvevan.qfgj.product.auag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevan.qfgj.AppTestBase;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.login.LoginActivity;
import com.renvevan.qfgj.product.auag.activity.AuActivity;
import com.renvevan.qfgj.product.auag.activity.AgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.CipherUtil;

/** Gold and silver point-buy jobs, driven through AuActivity / AgActivity against the stand-in. */
public class AuagTradeTest extends AppTestBase {

	private static int phones = 0;

	/** Logs a fresh user in through LoginActivity; returns the mobile. */
	static String login() {
		String mobile = "1391100" + String.format("%04d", (int) (System.nanoTime() / 1000 % 10000) + phones++);
		server.addUser(mobile, CipherUtil.encrypt("abc123456"), "金银" + phones);
		Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_number)).setText(mobile);
		((EditText) a.findViewById(R.id.et_pwd)).setText("abc123456");
		a.findViewById(R.id.rl_confirm).performClick();
		waitFor(() -> App.isLogin());
		return mobile;
	}

	static Activity open(boolean ag) {
		App.setProductType(ag ? "ag" : "au");
		return start(new android.content.Intent(App.getContext(), ag ? AgActivity.class : AuActivity.class));
	}

	@Test
	public void quoteShowsDayAndNightCharts() {
		login();
		Activity a = open(false);
		advance(3000);
		waitFor(() -> !((TextView) a.findViewById(R.id.auag_curr_price)).getText().toString().startsWith("-"));
		System.out.println("SCREEN " + texts(a));
	}

	@Test
	public void buyLongGoesThroughSubscribeCommitAndFeedback() {
		login();
		Activity a = open(true);
		waitFor(() -> a.findViewById(R.id.btn_bullish).isEnabled());
		a.findViewById(R.id.btn_bullish).performClick();
		Activity sub = next(a);
		System.out.println("SCREEN " + texts(sub));
		sub.findViewById(R.id.agreement_confirm_btn).performClick();
		waitFor(() -> sub.findViewById(R.id.subscribe_commit) != null);
		System.out.println("SCREEN " + texts(sub));
		sub.findViewById(R.id.subscribe_commit).performClick();
		Activity commit = next(sub);
		System.out.println("SCREEN " + texts(commit));
		commit.findViewById(R.id.instruct_commit).performClick();
		Activity fb = next(commit);
		waitFor(() -> fb.findViewById(R.id.feedback_final_result).getVisibility() == android.view.View.VISIBLE);
		System.out.println("SCREEN " + texts(fb));
		advance(3000);
		Activity sell = next(fb);
		System.out.println("SCREEN " + texts(sell));
	}
}
