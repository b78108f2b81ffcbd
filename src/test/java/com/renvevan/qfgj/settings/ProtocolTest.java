/*
 * Covers the signed-protocol list and the protocol detail screen. The list test signs agreement 1
 * by a direct request to the local server, then opens the list from the account centre. It expects
 * one signed row and checks the agreement URL that clicking the row loads. The detail test skips
 * the list: it starts ProtocolDetailActiviy with the extras a host would pass, once per type, and
 * checks the title and the sign button.
 */
package com.renvevan.qfgj.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.home.WebActivity;
import com.renvevan.qfgj.mode.settings.ProtocolList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.URL;

/** Job 4: the signed protocols and the agreement page; the detail screen as a host would start it. */
public class ProtocolTest extends SettingsTestBase {

	@Test
	public void signedProtocolsListAndOpenTheAgreementPage() throws IOException {
		AccountCenterActivity centre = loginFromCentre(newMobile(), "abc123");
		String session = App.userPrefs.getSessionId();
		// Signs agreement 1 for this session on the server, so the list below has exactly one row.
		new URL("http://127.0.0.1:18080/user/agreement/signagreement?id=1&session_id=" + session).openStream().close();
		centre.findViewById(R.id.bar_protocol).performClick();
		Activity protocols = next(centre);
		ListView list = (ListView) protocols.findViewById(R.id.protocol_list);
		// The list fills from a server reply, so the row count is polled rather than read at once.
		waitFor(() -> list.getChildCount() == 1);
		// Expects the name, then a yyyy-MM-dd sign date, then the signed label, in that order.
		assertTrue(texts(protocols), texts(protocols).matches(".*\\[股票点买合作协议\\] \\[20\\d\\d-\\d\\d-\\d\\d\\] \\[已签署\\].*"));
		list.getChildAt(0).performClick();
		Activity web = next(protocols);
		assertEquals(WebActivity.class, web.getClass());
		assertEquals("http://127.0.0.1:18080/h5/agreement/showagreementinfo/?name=股票点买合作协议&version=1.0&time=1767196800"
				+ "&agreementId=1&session_id=" + session, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void detailShowsTheTextAndTheSignButtonOnlyForSigning() {
		loginFromCentre(newMobile(), "abc123");
		ProtocolList.ResData data = new ProtocolList.ResData();
		data.id = 8;
		data.version = "1.0";
		data.publish_time = 1767268800L; // 2026-01-01 12:00 UTC
		data.sign_time = 1767355200L;
		// type 1 is the signing mode and 0 the plain detail; the assertions below pick the
		// expected title and button visibility from it.
		for (int type = 0; type <= 1; type++) {
			Intent intent = new Intent(App.getInstance(), ProtocolDetailActiviy.class).putExtra("id", 8).putExtra("type", type)
					.putExtra("name", "递延服务协议").putExtra("data", data);
			Activity detail = Robolectric.buildActivity(ProtocolDetailActiviy.class, intent).setup().get();
			// Waits for a phrase from the agreement body, which shows the text has loaded before
			// the header is checked.
			waitFor(() -> texts(detail).contains("甲方（平台）"));
			assertTrue(texts(detail), texts(detail).contains("[递延服务协议\n1.0] [发布时间：2026-01-01] [签署时间：2026-01-02]"));
			assertTrue(texts(detail).contains(type == 1 ? "协议签署" : "协议详情"));
			assertEquals(type == 1 ? View.VISIBLE : View.GONE, detail.findViewById(R.id.sign_commit).getVisibility());
		}
	}
}
