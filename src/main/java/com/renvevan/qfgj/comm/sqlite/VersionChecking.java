/*
 * Checks whether a newer app version is published and offers it in a dialog. The constructor
 * prepares a Looper on the calling thread, sends an UpdatePathGet request for "version_android"
 * and blocks in Looper.loop(). netFinishOk compares the server version with the app's version name
 * and with the last version the user ignored, and builds a dialog when both differ. In the finally
 * of callBack, the loop is quit when no dialog was created. Otherwise the dialog's buttons end it
 * or start a download.
 */
package com.renvevan.qfgj.comm.sqlite;

import android.app.Dialog;
import android.os.Looper;

import com.google.gson.Gson;
import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseActivity;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.customview.CAlertDialog;
import com.renvevan.qfgj.customview.CLoadDialog;
import com.renvevan.qfgj.mode.home.UpdatePathGet;

import unnamed.AppLog;
import unnamed.NetworkRequest;
import unnamed.ResourceUtils;
import unnamed.UserPrefs;

public class VersionChecking implements NetworkRequest.Callback {
	private static final String Tag = null;
	/**
	 * Set only when netFinishOk decides to prompt; callBack reads it to decide whether to keep the
	 * loop running.
	 */
	private CAlertDialog caDlg;
	private boolean isCancelable = true;
	/**
	 * Holds the app's version name from App.getVersionName, compared against the server's version.
	 */
	private String mDBVersion;
	private BaseActivity activity;
	private Looper mLooper;
	
	/**
	 * Blocks like a modal call until the loop is quit; Looper.prepare() throws if this thread
	 * already has a Looper.
	 */
	public VersionChecking(BaseActivity context) {
		activity = context;
		UserPrefs.getInstance(activity);
		mDBVersion =  App.getVersionName(activity).trim();
		Looper.prepare();
		mLooper = Looper.myLooper();
		VersionUpdateRequest();
		Looper.loop();
	}
   
	private void VersionUpdateRequest(){
		UpdatePathGet.Params params =  new UpdatePathGet.Params();
		params.name = "version_android";
		UpdatePathGet.doRequest(params, this);
	}
	
	@Override
	public void callBack(String operationType, Object data,
			int isSuccess, String extra) {
		try {
			if(data instanceof String){
				String result = (String) data;
				if ( result!= null && result.startsWith("\\ufeff"))
					result = result.substring(1);
				BaseRes rb = new Gson().fromJson(result.toString(), BaseRes.class);
				if (rb.error_code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
					// 会话超时不在此处理
				}else if(rb.error_code == NetworkResultInfo.SUCCESS.getValue()){
					AppLog.verbose(Tag, "netFinishOkString");
					netFinishOk(operationType, (String)data,extra);
				}
			}else{
				if (isSuccess == 0) {
					BaseRes rb = (BaseRes)data;
					AppLog.verbose(Tag, "BaseRes");
					if (rb.error_code == NetworkResultInfo.SESSION_TIMEOUT.getValue()) {
						// 会话超时不在此处理
					}else if(rb.error_code == NetworkResultInfo.SUCCESS.getValue()){
						AppLog.verbose(Tag, "netFinishOkBaseRes");
						netFinishOk(operationType, (BaseRes) data,extra);
					}else {
						netErr(operationType, rb.error_code, rb.error_msg ,extra);
					}	
				}else {
					netErr(operationType, isSuccess, null, extra);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			netErr(operationType, 2, null, extra);
		} finally {
			// An update dialog runs on this thread's looper, so every reply that shows none ends the
			// check here, a session timeout too; ignoring or closing the dialog ends it
			// later (a download goes on using the looper).
			if (caDlg == null && mLooper != null) mLooper.quit();
		}
	}
	
	private void netFinishOk(String operationType,String str,String extra) {}
	
	/**
	 * Comparisons ignore case. Example: app "2.1.0", server "2.1.1" and last ignored "2.1.1" gives
	 * no dialog, so the finally quits the loop. A server value of "2.1.0" also gives no dialog.
	 */
	public void netFinishOk(String operationType, BaseRes result,String extra) {
		if (RequestInfo.UPDATE_PATH_GET.getOperationType().equals(operationType)) {
			final  UpdatePathGet up = (UpdatePathGet)result; 
			AppLog.verbose(Tag, "mDBVersion=" + mDBVersion);  
			AppLog.verbose(Tag, "up.res_data.version="+up.res_data.version);
			if( (!mDBVersion.equalsIgnoreCase(up.res_data.version)) && (!App.userPrefs.getLastIgnoredVersion().equalsIgnoreCase(up.res_data.version))){
				// For flag 2 the user may decline. The negative button stores this version as
				// ignored so it is not offered again, while close only ends this check, so the
				// prompt comes back next time.
				if (up.res_data.flag == 2) {
					caDlg = new CAlertDialog.Builder(activity)
					.setTitle(R.string.dialog_title_text)
					.setMessage(ResourceUtils.getString(R.string.new_version_hint))
					.setDrawableLeft(R.drawable.alert_warn)
					.setButtonPositiveText(R.string.verson_level)
					.setButtonNegativeText(R.string.verson_no_update)
					.setButtonCloseText(R.string.verson_now_no_update).create();
					caDlg.setNegativeListener(new CAlertDialog.onNegativeListener() {
						@Override
						public void onNegative() {
							caDlg.dismiss();
							App.userPrefs.setLastIgnoredVersion(up.res_data.version);
							App.userPrefs.commit();
							mLooper.quit();
						}
					});
					caDlg.setCloseListener(new CAlertDialog.onCloseListener() {
						@Override
						public void onClose() {
							mLooper.quit();
						}
					});
				}else if (up.res_data.flag == 1){
					caDlg = new CAlertDialog.Builder(activity)
					.setTitle(R.string.dialog_title_text)
					.setMessage(ResourceUtils.getString(R.string.new_version_hint))
					.setDrawableLeft(R.drawable.alert_warn)
					.setButtonPositiveText(R.string.verson_level).create();
				}
				if(caDlg!=null){
					
					caDlg.setPositiveListener(new CAlertDialog.onPositiveListener() {
						@Override
						public void onPositive() {
							Download(activity, caDlg, up.res_data.url);
						}
					});
					// The back key cannot close it, so the loop is left only through the button
					// listeners.
					caDlg.setCancelable(false);
					caDlg.show();
					caDlg.setIconId(0);
				}  
			}
		}
	}
	
	/**
	 * Opens a non-cancelable CLoadDialog on top of the alert for the given URL. When getSDSize()
	 * reports more than 10485760 (10 × 1024 × 1024), check() is also called.
	 */
	private void Download(final BaseActivity activity,final Dialog caDlg,final String url) {
		CLoadDialog dialog= new CLoadDialog(activity,caDlg);
		dialog.setCancelable(false);
		dialog.setLoaderValue(activity, url);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		if (dialog.getSDSize()>10485760L) {
			dialog.check();
		}
	}
	
	/**
	 * The status and message are ignored; this only ends the loop.
	 */
	private void netErr(String operationType, int statusCode, String str, String extra) {
		if (mLooper != null) mLooper.quit();
	}

}
