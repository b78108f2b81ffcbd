package com.renvevan.qfgj.comm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.mode.product.comm.UnsignAgreement;

import unnamed.AppLog;
import unnamed.NetworkRequest;

/**
 * Base for the fragments hosted by a BaseActivity. It routes network callbacks like
 * BaseActivity.callBack does, to onResponse, onRawResponse and onRequestError, and asks its host,
 * through FragmentCallback, to switch to another fragment.
 */
public class FragmentBase extends Fragment implements NetworkRequest.ResponseCallback {

	/**
	 * The host switches to the fragment with this id, handing it the bundle.
	 */
	public interface FragmentCallback {
		public void onFragmentChange(int id, Bundle data);
	}

	private static final String Tag = "FragmentBase";

	/** The host activity, set in onAttach. */
	protected Context context;

	/** The tab or fragment id given by the host. */
	private int fragmentId;

	private FragmentCallback fragmentCallback;

	/**
	 * Tag of the request this fragment owns. Only an error carrying this tag, or a null tag, shows
	 * an error toast.
	 */
	private String operationType;

	public FragmentBase() {
	}

	public FragmentBase(int id) {
		fragmentId = id;
	}

	@Override
	public void callBack(String requestTag, Object data, int retType, String params) {
		BaseActivity host = (BaseActivity) getActivity();
		// A reply arriving after the fragment left its activity is dropped.
		if (host == null) {
			return;
		}
		try {
			String jsonData = null;
			BaseRes res;
			// A String reply is raw JSON: here only its head is read, and the whole text is passed
			// on.
			if (data instanceof String) {
				jsonData = (String) data;
				// A leading byte-order mark is dropped; with it in place Gson cannot parse the reply.
				if (jsonData.startsWith("\ufeff")) {
					jsonData = jsonData.substring(1);
				}
				res = new Gson().fromJson(jsonData, BaseRes.class);
			} else if (retType == 0) {
				res = (BaseRes) data;
			} else {
				// 1 为网络未连，其他为服务器异常
				onRequestError(requestTag, retType == 1 ? 1 : 2, null, params);
				return;
			}
			if (res.error_code == NetworkResultInfo.WITH_UNSIGNED_AGREEMENT.getValue()
					|| res.error_code == NetworkResultInfo.WITH_UNSIGNED_FRAME_AGREEMENT.getValue()) {
				// The host handles the reply and opens the signing screen.
				UnsignAgreement.doRequest(res.product_type, App.userPrefs.getUserInfo().user_type + "", host,
						BaseActivity.class.getName());
			} else if (res.error_code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
				host.sessionTimeout(null, res.error_msg);
			} else if (jsonData != null && res.error_code == NetworkResultInfo.SUCCESS.getValue()) {
				onRawResponse(requestTag, jsonData, params);
			} else if (jsonData == null && (res.error_code == NetworkResultInfo.SUCCESS.getValue() || res.error_code <= 2)) {
				// 错误码不大于 2 时按正常数据显示
				onResponse(requestTag, res, params);
			} else {
				onRequestError(requestTag, res.error_code, res.error_msg, params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.error(Tag, e + "");
			onRequestError(requestTag, 2, null, params);
		} finally {
			// Runs on every path after the host check, so the wait dialog for this tag is closed.
			hideWaitDialog(requestTag);
		}
	}

	public FragmentCallback getFragmentCallback() {
		return fragmentCallback;
	}

	/**
	 * Throws if the fragment is no longer attached to its activity.
	 */
	public void hideWaitDialog(String requestTag) {
		((BaseActivity) getActivity()).hideWaitDialog(requestTag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/**
	 * Hook for subclasses: a successful raw JSON reply (request without a response class).
	 */
	public void onRawResponse(String operationType, String result, String tag) {

	}

	/**
	 * Hook for subclasses: a failed request.
	 * 
	 * @return 1 已经处理，0 没有处理
	 */
	public int onRequestError(String operationType, int code, String des, String tag) {
		int retFlag = 0;
		// A null tag counts as this fragment's own. && binds before ||, so the second test needs
		// both a recorded tag and a match.
		if (operationType == null || this.operationType != null && operationType.equals(this.operationType)) {
			BaseActivity host = (BaseActivity) getActivity();
			if (code == 1) {
				host.networkResultErr(getString(R.string.net_unusual));
			} else if (code == 2) {
				host.networkResultErr(getString(R.string.server_unusual));
			} else {
				// Codes other than 1 and 2 show the server's message as it is.
				host.networkResultErr(des);
			}
			retFlag = 1;
		}
		return retFlag;
	}

	/**
	 * Hook for subclasses: a successful parsed reply.
	 */
	public void onResponse(String operationType, BaseRes result, String tag) {

	}

	public void setFragmentCallback(FragmentCallback callback) {
		fragmentCallback = callback;
	}

	/**
	 * Records the request this fragment owns without showing a wait dialog.
	 */
	public void setOperationType(String requestTag) {
		operationType = requestTag;
	}

	public void showWaitDialog(String requestTag) {
		// The tag is recorded before the dialog shows, so onRequestError treats an error for this
		// request as this fragment's own.
		operationType = requestTag;
		((BaseActivity) getActivity()).showWaitDialog("", requestTag);
	}
}
