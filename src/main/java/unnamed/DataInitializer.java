/*
 * Sends two requests that share one callback. Each reply is matched by its type and stored only
 * when its error_code equals the success value. The two replies may arrive in either order.
 */
package unnamed;

import android.content.Context;

import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.qfgj.mode.home.MsgNew;
import com.renvevan.qfgj.mode.home.UserInfo;

/**
 * Reloads the per-user data kept in UserPrefs: the user info and the new-message count.
 */
public class DataInitializer {

	public static void init(Context context) {
		final UserPrefs prefs = UserPrefs.getInstance(context);
		NetworkRequest.ResponseCallback callback = new NetworkRequest.ResponseCallback() {
			@Override
			public void callBack(String requestTag, Object data, int retType, String params) {
				if (data instanceof UserInfo && ((UserInfo) data).error_code == NetworkResultInfo.SUCCESS.getValue()) {
					prefs.setUserInfo((UserInfo) data);
				} else if (data instanceof MsgNew && ((MsgNew) data).error_code == NetworkResultInfo.SUCCESS.getValue()) {
					prefs.setMsgNewCount(((MsgNew) data).count);
				}
				// commit runs on every reply, including failed ones where nothing was set.
				prefs.commit();
			}
		};
		UserInfo.Params p = new UserInfo.Params();
		// The user-info request is keyed by the stored uid; the message request sends default
		// params.
		p.uid = prefs.getUid();
		UserInfo.doRequest(p, callback);
		MsgNew.doRequest(new MsgNew.Params(), callback);
	}
}
