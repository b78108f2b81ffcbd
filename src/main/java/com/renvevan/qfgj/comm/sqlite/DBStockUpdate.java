/*
 * Checks the server for stock-list changes and writes them into the local stock database, holding
 * the calling thread until the work ends. The constructor prepares a Looper on the current thread,
 * sends the AddStockUpdate request and blocks in Looper.loop(). callBack routes the reply to
 * netFinishOk or netErr. For this_all "1" with one path, a FileDownloader fetches the file and its
 * listener parses it. For this_all "0", every listed URL is fetched on this thread and the records
 * are merged. The success, failure and error paths call quit on mLooper, which lets the
 * constructor return.
 */
package com.renvevan.qfgj.comm.sqlite;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvevan.comm.network.NetworkResultInfo;
import com.renvevan.comm.network.RequestInfo;
import com.renvevan.qfgj.comm.App;
import com.renvevan.qfgj.comm.BaseRes;
import com.renvevan.qfgj.mode.comm.sqlite.DBStockRes;
import com.renvevan.qfgj.mode.home.AddStockUpdate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;
import unnamed.FileDownloader;
import unnamed.NetworkRequest;
import unnamed.TextFiles;
import unnamed.UserPrefs;

/**
 * 股票列表数据库更新
 */
public class DBStockUpdate implements NetworkRequest.Callback{
	
	private static final String Tag = "DBStockUpdate";
	/**
	 * Assigned only after the constructor's loop has ended, so it holds an instance whose update
	 * run is already finished.
	 */
	private static DBStockUpdate mDBUpdate;
	/**
	 * Kept in a field so the download listener can read the save directory and file name once the
	 * download ends.
	 */
	private FileDownloader fileDownloader;
	private Context mContext;
	/**
	 * Database version read before this run, passed to the helper's updateDbStock on the
	 * single-file path.
	 */
	private String mDBVersion;
	/**
	 * Looper of the thread that built this object; quitting it ends Looper.loop() in the
	 * constructor.
	 */
	private Looper mLooper;
	/**
	 * Looper.prepare() throws if the thread already has a Looper, so this must run on a thread
	 * without one; the call blocks until some path quits the loop.
	 */
	private DBStockUpdate(Context c) {
		mContext = c;
		// 保存之前的资料库版本
		mDBVersion = UserPrefs.getInstance(mContext).getStockDbVersion().trim();
		Looper.prepare();
		mLooper = Looper.myLooper();
		// Sent after the Looper is prepared and before loop() starts, so the loop is in place when
		// the reply arrives.
		DBAddStockUpdate();
		Looper.loop();
	}
	
	private void DBAddStockUpdate(){
		AddStockUpdate.Params p = new AddStockUpdate.Params();
		// Sends the update time that a previous successful run saved.
		p.stocktime = App.userPrefs.getStockUpdateTime();
		AddStockUpdate.doRequest(p, this);
	}
	
	/**
	 * Lazy and unsynchronized; the first call blocks its thread for the whole update.
	 */
	public static DBStockUpdate getInstance() {
		if (mDBUpdate == null) {
			mDBUpdate = new DBStockUpdate(App.getContext());
		}
		return mDBUpdate;
	}
	
	/**
	 * Handles only ADD_STOCK_UPDATE replies; a result other than "Y" (case-insensitive) ends the
	 * loop at once without touching the database.
	 */
	public void netFinishOk(String operationType,BaseRes result,String extra) {
		if (RequestInfo.ADD_STOCK_UPDATE.getOperationType().equals(operationType)) {
			final AddStockUpdate up = (AddStockUpdate) result;
			if(!up.result.equalsIgnoreCase("Y")) {
				if (mLooper != null) mLooper.quit();
				return;
			}
	        // The this_all "1" path needs exactly one path_name entry, so the loop below runs
	        // once.
	        if(up.this_all.equals("1") &&  up.path_name != null && up.path_name.size() == 1  ) {
	           for(final String path_name: up.path_name.keySet() ) {
	        	   String url = up.path_name.get(path_name);
	        	   fileDownloader = new FileDownloader(mContext, url, "stock_list");
	        	   fileDownloader.setListener(new FileDownloader.Listener() {
						public void onPartFinish() {}
						public void onFinish() {
							try {
								ArrayList<DBStockRes> list = new ArrayList<DBStockRes>();
								// Reads back the file the downloader just saved, using its
								// directory and current name.
								String result = TextFiles.readText(fileDownloader.getSaveDir(), fileDownloader.getCurrentName());
								AppLog.verbose(Tag, "result = " + result);
								ArrayList<DBStockRes> limtAdd = new Gson().fromJson(result, new TypeToken<ArrayList<DBStockRes>>(){}.getType());
								for(DBStockRes res:limtAdd) {
									list.add(res);
								}
								AppLog.verbose(Tag, "records.size() = " + list.size());
								// updateDbStock quits the looper itself, so this success path does
								// not.
								updateDbStock(up, list);
							} catch (Exception e) {
								e.printStackTrace();
								// A read or parse failure ends the run without saving a new update
								// time.
								if (mLooper != null) mLooper.quit();
							}finally {
								// The saved download directory is deleted on success and on
								// failure.
								FileDownloader.deleteFiles(fileDownloader.getSaveDir());
							}
						}
	        	   });
			    }
			}else if(up.this_all.equals("0") && up.path_name != null && up.path_name.size() > 0) {
				try {
					ArrayList<DBStockRes> list = new ArrayList<DBStockRes>();
					for(String path_name: up.path_name.keySet()) {
						String url = up.path_name.get(path_name);
						List<DBStockRes> records = null;
						// Any URL that yields null or no records aborts the whole batch; with
						// three URLs and an empty second one, the first one's records are dropped
						// and nothing is written.
						if((records = downLoadStock(url))!= null && records.size() != 0) {
							list.addAll(records);
						}else {
							if (mLooper != null) mLooper.quit();
							return ;
						}
					}
					
					// Runs only after every URL has returned records, so the merge sees the
					// complete list.
					addUpdateDbStock(up, list);
				} catch (Exception e) {
					// Covers bad URLs, I/O errors and JSON errors from downLoadStock; the stored
					// update time stays as it was.
					AppLog.verbose(Tag, e.getMessage());
					if (mLooper != null) mLooper.quit();
				}
			 }
		}
	}
	
	private void netFinishOk(String operationType,String str,String extra) {
	}

	/**
	 * The status code and message are not used; the only effect is ending the loop.
	 */
	private void netErr(String operationType, int statusCode, String str, String extra) {
		if (mLooper != null) mLooper.quit();
	}
	
	/**
	 * Fetches the URL synchronously on the calling thread and reads the whole body into memory in
	 * 1 KB chunks until read() returns -1. It decodes the body with the platform default charset.
	 * Gson returns null for an empty body, which the caller treats as a failure.
	 */
	private List<DBStockRes> downLoadStock(String persistNo) throws Exception {
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(persistNo);
			conn = (HttpURLConnection) url.openConnection();
			inputStream = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int len = -1;
			while((len = inputStream.read(b)) >= 0) {
				out.write(b, 0, len);
			}
			String json = out.toString();
			AppLog.verbose(Tag, json);
			Gson gson = new Gson();
			List<DBStockRes> records = gson.fromJson(json, new TypeToken<ArrayList<DBStockRes>>(){}.getType());
			return records;
		}finally {
			if(inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	private void addUpdateDbStock(AddStockUpdate up, ArrayList<DBStockRes> records){
		// The new update time is saved only when the helper reports success; otherwise the next
		// request sends the old time again.
		boolean isAdd = DBManager.getInstance().getDBHelperStock().addUPdateDbStock(records);
		AppLog.verbose(Tag, "updateDbStock isUpated=" + isAdd);
		if (isAdd) {
			UserPrefs prefs = UserPrefs.getInstance(mContext);
			prefs.setStockUpdateTime(up.update_time);
			prefs.commit();
		}
		
		if (mLooper != null) {
			mLooper.quit();
		}
	}
	
	private void updateDbStock(AddStockUpdate up, ArrayList<DBStockRes> records) {
		// Same rule as addUpdateDbStock: the time is saved only on success, and the loop is quit
		// either way.
		boolean isUpated = DBManager.getInstance().getDBHelperStock().updateDbStock(mDBVersion, "", records);
		AppLog.verbose(Tag, "isUpated=" + isUpated);
		if (isUpated) {
			UserPrefs prefs = UserPrefs.getInstance(mContext);
			prefs.setStockUpdateTime(up.update_time);
			prefs.commit();
		}
		
		if (mLooper != null) {
			mLooper.quit();
		}
	}

	/**
	 * data is either a raw String, whose error_code is checked by parsing it as BaseRes, or a
	 * BaseRes object that is used only when isSuccess is 0. Any exception here, such as a bad cast
	 * or a JSON error, goes to netErr with code 2, which ends the loop.
	 */
	@Override
	public void callBack(String operationType, Object data,
			int isSuccess, String extra) {
		try {
			if(data instanceof String){
				String result = (String) data;
				if (result!=null && result.startsWith("\\ufeff"))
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
						if (mLooper != null) mLooper.quit();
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
		}
		
	}
}
