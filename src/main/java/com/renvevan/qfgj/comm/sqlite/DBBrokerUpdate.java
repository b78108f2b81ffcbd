/*
 * Checks the broker list version on the server against the one saved in user preferences and, when
 * they differ, downloads the new list and rebuilds the broker table through DBHelperBroker. The
 * constructor sends an update-path request and then blocks its thread in a looper. A successful
 * parsed reply reaches netFinishOk, which stops if the versions match; otherwise it downloads an
 * index of file names, then each named file, and passes the gathered records to updateDBbyRecords.
 * A path that ends the check quits the looper, and that is what lets the constructor return.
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
import com.renvevan.qfgj.mode.comm.sqlite.DBBrokerRes;
import com.renvevan.qfgj.mode.home.UpdatePathGet;

import java.util.ArrayList;

import unnamed.AppLog;
import unnamed.FileDownloader;
import unnamed.NetworkRequest;
import unnamed.TextFiles;
import unnamed.UserPrefs;

public class DBBrokerUpdate implements NetworkRequest.ResponseCallback{
	private DBBrokerUpdate(Context c)
	{
		mContext = c;
		mDBVersion = UserPrefs.getInstance(mContext).getBrokerDbVersion().trim();
		// The constructor makes the calling thread a looper thread and blocks in loop() until
		// the check or update ends and the looper is quit, so getInstance() does not return
		// while an update is running and must not be called on the main thread.
		Looper.prepare();
		mLooper = Looper.myLooper();
		DBUpdateRequest();
		Looper.loop();
	}
	
	/**
	 * Assigned only after the constructor returns, which is after the check or update has
	 * finished.
	 */
	private static DBBrokerUpdate mDBUpdate;
	private Context mContext;
	private static final String Tag = "DBBrokerUpdate";
	private String mDBVersion;

	public static DBBrokerUpdate getInstance(){
		if(mDBUpdate == null){
			mDBUpdate = new DBBrokerUpdate(App.getContext());
		}
		return mDBUpdate;
	}
	
	private void DBUpdateRequest(){
		UpdatePathGet.Params para = new UpdatePathGet.Params();
		// "trader_list" is the key sent in the update-path request, and the reply comes back
		// through callBack on this object.
		para.name = "trader_list";
		UpdatePathGet.doRequest(para, this);
	}
	/**
	 * Holds the first downloader, the one that fetches the index file; updateDBbyRecords clears
	 * its save directory after a successful update.
	 */
	private FileDownloader downloader;
	@Override
	public void callBack(String operationType, Object object,
			int errorType, String add) {
		String data = null;
		try{
			if(object instanceof String){
				data = (String)object;
				if(data!=null){
					// strip a leading byte order mark
					if(data.startsWith("\uFEFF")){
						data = data.substring(1);
					}
				}
				Gson gson = new Gson();
				BaseRes baseRes = gson.fromJson(data, BaseRes.class);
				// Session timeout codes are ignored on both paths, so no update happens; a parsed
				// reply with one ends the check.
				if(baseRes.error_code==NetworkResultInfo.SESSION_TIMEOUT.getValue())
				{
					// session timeout is not handled here
				}
				else
				{
					if(baseRes.error_code==NetworkResultInfo.SUCCESS.getValue()){
						AppLog.error(Tag, "netFinishOkString");
						// A String reply goes as raw text to the String overload of netFinishOk,
						// whose body is empty, so it starts no download.
						netFinishOk(operationType, (String)object, add);
					}
				}
			}else{
			// Non-string responses are only read when errorType is 0; any other errorType is
			// passed to netErr.
			if(errorType==0){
				// With errorType 0 the object is taken to be an already parsed reply; a null
				// object makes the field read throw, and the catch then reports error 2.
				BaseRes baseRes = (BaseRes)object;
				AppLog.error(Tag, "BaseRes");
				if(baseRes.error_code==NetworkResultInfo.SESSION_TIMEOUT.getValue())
				{
					// session timeout is not handled here, the check just ends
					quitLooper();
				}
				else
				{
					if(baseRes.error_code==NetworkResultInfo.SUCCESS.getValue()){
						AppLog.error(Tag, "netFinishOkBaseRes");
						netFinishOk(operationType, baseRes, add);
					}
					else				
						netErr(operationType, baseRes.error_code, baseRes.error_msg, add);
				}
			}else{
				netErr(operationType, errorType, null, add);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			// Any exception, such as a JSON parse failure or a failed cast, is reported as error
			// type 2, and netErr ends the check.
			netErr(operationType, 2, null, add);
		}
	}

	public void netFinishOk(String operationType, BaseRes data, String add) {
		if (RequestInfo.UPDATE_PATH_GET.getOperationType().equals(operationType)) {
			final UpdatePathGet up = (UpdatePathGet)data;
			// The same version means nothing is downloaded and the looper is quit.
			if(mDBVersion.equalsIgnoreCase(up.res_data.version)){
				//版本没有更新，不去下载
				quitLooper();
			}else{
				//下载新的文件，存入数据库
						downloader = new FileDownloader(mContext, up.res_data.url, "trader_list");
						downloader.setListener(new FileDownloader.Listener() {
							
							@Override
							public void onPartFinish() {
							}
							
							@Override
							public void onFinish() {
								try{
									//多文件下载
										final ArrayList<DBBrokerRes> records = new ArrayList<DBBrokerRes>();
										
										//获取文件
										String result = TextFiles.readText(downloader.getSaveDir(), downloader.getCurrentName());
										AppLog.error(Tag, "result="+result);
										
										Gson gson = new Gson();
										ArrayList<String> fileNameArry = gson.fromJson(result, new TypeToken<ArrayList<String>>(){}.getType());
										final ArrayList<String> newUrl = new ArrayList<String>();
										// Each listed name replaces the last path segment of the
										// index url: for url "a/b/index" and names ["p1","p2"] the
										// downloads are "a/b/p1" and "a/b/p2".
										for(String url2 : fileNameArry){
											String dUrl = up.res_data.url.substring(0, up.res_data.url.lastIndexOf("/")+1)+url2;
											newUrl.add(up.res_data.url.substring(0, up.res_data.url.lastIndexOf("/")+1)+url2);
											AppLog.error(Tag, "newUrl="+dUrl);
										}
										//下载
										final FileDownloader downloader = new FileDownloader(mContext, newUrl, "trader_list");
										downloader.setListener(new FileDownloader.Listener() {
											
											@Override
											public void onPartFinish() {
												// Reads the file the downloader reports as current
												// and appends its JSON array of broker records to
												// the shared list, so records grows across parts.
												String result = TextFiles.readText(downloader.getSaveDir(), downloader.getCurrentName());
											
												//解析内容
												Gson gson = new Gson();
												ArrayList<DBBrokerRes> arry = gson.fromJson(result, new TypeToken<ArrayList<DBBrokerRes>>(){}.getType());
												for(DBBrokerRes res : arry){
													records.add(res);
												}
												AppLog.error(Tag, "records..size()="+records.size());
											}
											
											@Override
											public void onFinish() {
												// The accumulated records replace the broker table
												// in one call, and updateDBbyRecords also quits the
												// looper.
												updateDBbyRecords(up,records);
											}
										});
								
									
								}catch(Exception e){
									e.printStackTrace();
									// A failure reading or parsing the index file ends the check
									// without touching the database.
									quitLooper();
								}
						}});
			}
		}
	}

	private void netFinishOk(String operationType, String data, String add) {
	}

	private void netErr(String operationType, int errorType,
			String errorMsg, String add) {
		quitLooper();
	}

	private void quitLooper(){
		if(mLooper!=null){
			mLooper.quit();
		}
	}

	

	private Looper mLooper;
	private void updateDBbyRecords(final UpdatePathGet up,final ArrayList<DBBrokerRes> records){
		//插入数据库
		long time1 = System.currentTimeMillis();
		// Returns false unless every record reached the temporary table; the saved version then
		// stays old, so the next check downloads again.
		boolean isUpated = DBManager.getInstance().getDBHelperBroker().updateDbBroker(mDBVersion, up.res_data.version, records);
		AppLog.error(Tag,"isUpated="+isUpated);
		long time2 = System.currentTimeMillis();
		if(isUpated){
			// The new version is saved only after a successful swap, which keeps the preference
			// and the table in step.
			UserPrefs.getInstance(mContext).setBrokerDbVersion(up.res_data.version);
			UserPrefs.getInstance(mContext).commit();
			FileDownloader.deleteFiles(downloader.getSaveDir());
		}
		if(mLooper!=null){
			mLooper.quit();
		}
	
	}
}
