/*
 * Keeps one shared Toast so that a new message replaces the text of the current one instead of
 * stacking another toast. makeToast reuses the stored Toast while the same Context is passed and
 * builds a new one when the Context changes. makeBottomToast also moves the toast to the bottom,
 * 60 dp up from the edge.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.renvevan.qfgj.comm.App;

/**
 * Toast管理类
 * 
 */
public class ToastHelper {

	private static ToastHelper instance = null;
	private Context context;
	private Toast toast = null;

	private ToastHelper() {
	}

	public static ToastHelper getInstance() {
		if (instance == null) {
			instance = new ToastHelper();
		}
		return instance;
	}

	public Toast makeToastFromRes(Context context, int msgRes, int duration) {
		return makeToast(context, context.getString(msgRes), duration);
	}

	public Toast makeToast(Context context, String msgString, int duration) {
		if (toast == null || this.context != context) {
			toast = Toast.makeText(context, msgString, duration);
			this.context = context;
		} else {
			toast.setDuration(duration);
			toast.setText(msgString);
		}
		return toast;
	}

	public Toast makeBottomToast(Context context, String msgString, int duration) {
		toast = makeToast(context, msgString, duration);
		if (toast != null) {
			// The gravity stays on the stored toast, so later makeToast calls with the same
			// Context also show at the bottom.
			toast.setGravity(Gravity.BOTTOM, 0, App.getInstance().dpToPx(60f));
		}

		return toast;
	}
}
