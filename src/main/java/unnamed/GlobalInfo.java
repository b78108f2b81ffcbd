/*
 * Holds app-wide helpers for clearing the signed-in user's stored data and for showing an avatar.
 * clearUserData resets the account fields and the per-user lock flag, but only when the stored
 * flag reads "ok". showAvatar falls back to a bundled default image when no URL is given and
 * otherwise loads the URL through BitmapTarget.
 */
package unnamed;

import android.widget.ImageView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.mode.home.UserInfo;

import java.util.LinkedList;

/**
 * 程序全局信息
 * 
 */
public class GlobalInfo {

	public static String nullToEmpty(String src) {
		return src == null ? "" : src;
	}

	/** 删除用户数据 **/
	public static final void clearUserData() {
		UserPrefs account = UserPrefs.getInstance(App.getInstance());

		if (GlobalInfo.nullToEmpty(account.getFlag()).equals("ok")) {
			account.setSessionId("");
			account.setUid(0L);
			account.setPhone("");
			account.setUserInfo((UserInfo) null);
			account.setNeedVerify(false);
			account.setShowLock(false);
			account.setMsgLastTime(-1L);
			account.setMsgNewCount(0);
			account.setMsgList((LinkedList) null);
			account.setMsgPageNum(0);
			account.setQualificationFutures("N");
			account.commit();

			// The lock settings live in a store keyed by the current user's id, so this must run
			// while App.userPrefs still holds that user.
			LockPrefs prefs = LockPrefs.open(App.getInstance(), "" + App.userPrefs.getUid());
			prefs.setShowLock(false);
			prefs.commit();
		}
	}

	public static void showAvatar(ImageView icon, String url) {
		AppLog.error("GlobalInfo", "url=" + url);
		if (url == null || "".equals(url)) {
			// The default is set as the background, whereas BitmapTarget puts a loaded picture in
			// as the image bitmap.
			icon.setBackgroundResource(R.drawable.default_head2);
		} else {
			new BitmapTarget().load(icon, url);
		}
	}
}
