/*
 * Keeps one shared pair of SQLite helpers for the stock and broker databases, seeds those
 * databases from bundled assets, and hands out reference-counted writable handles. The constructor
 * creates the helpers and starts one background update thread per database. copyDB runs on its own
 * thread: it seeds any database that fails to open read-only, either by unzipping a matching asset
 * archive through external storage or by copying the raw asset file. openDatabase and
 * closeDatabase must be called in pairs with the same type code, so that the shared writable
 * handle stays open until its last user releases it.
 */
package com.renvevan.qfgj.comm.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;

import com.renvevan.qfgj.comm.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import unnamed.AppLog;

public class DBManager {
	/**
	 * Type codes for checkUpdate, openDatabase and closeDatabase; openDatabase and closeDatabase
	 * treat any other value as STOCK.
	 */
	public static final int STOCK = 0;
	public static final int BROKER = 1;
	
	private static final String Tag = "DBManager";
	
	/**
	 * Static, so every DBManager instance shares the same helpers and only the first constructor
	 * call creates them.
	 */
	private static SQLiteOpenHelper mDBHelperBroker;
	private static SQLiteOpenHelper mDBHelperStock;
	private static SQLiteOpenHelper mDBXLSHelper;
	
	/**
	 * Index 0 is the stock database and index 1 the broker database; the constructor relies on
	 * this order.
	 */
	private static final String[] DB_NAMES = {"stocklist.db", "securities.db"};
	private static final String PACKAGE_NAME = "com.renvevan.qfgj";
	/**
	 * Built from the platform data directory plus the package name and "databases"; copyFile,
	 * copyDB and extraction all write here.
	 */
	private static final String DB_DEST_PATH = "/data"
	+ Environment.getDataDirectory().getAbsolutePath() + "/"+PACKAGE_NAME + "/databases";
	/**
	 * An archive serves a database whose name matches it once the extensions are stripped, so
	 * "securities.zip" seeds "securities.db".
	 */
	private static String[] ASSETS_NAME = {"securities.zip"};
	private static String DB_ZIP_PATH = Environment.getExternalStorageDirectory().getPath() + "/"+PACKAGE_NAME + "/zip";
	private static String DB_TOPATH = DB_DEST_PATH;
	
	/**
	 * Shared writable handles, non-null only while the matching counter is above zero.
	 */
	private SQLiteDatabase mDBWriteStock;
	private SQLiteDatabase mDBWriteBroker;
	//分别为stocklist, securities 使用一个writable AtomicInteger保证多线程正常
	private final AtomicInteger mStockWritableCounter = new AtomicInteger(0);
	private final AtomicInteger mBrokerWritableCounter = new AtomicInteger(0);
	
	private SQLiteDatabase getDBWriteStock() {
		return mDBHelperStock.getWritableDatabase();
	}
	
	private SQLiteDatabase getDBWriteBroker() {
		return mDBHelperBroker.getWritableDatabase();
	}
	
	public static String getDbDestPath() {
		return DB_DEST_PATH;
	}
	
	/**
	 * The holder class is loaded on the first getInstance call, so the instance is built lazily
	 * and the JVM class-init lock makes that thread-safe.
	 */
	static class SingletonHolder {
		private static final DBManager mInstance = new DBManager();
		
		private SingletonHolder() {}
	}
	
	public static final DBManager getInstance() {
		return SingletonHolder.mInstance;
	}
	/**
	 * Each helper is created only while it is still null, so a second instance reuses the existing
	 * helpers and starts no further update threads.
	 */
	public DBManager() {
		if (mDBHelperStock == null) {
			mDBHelperStock = new DBHelperStock(App.getContext(), DB_NAMES[0], 1);
			checkUpdate(STOCK);
		}
		if (mDBHelperBroker == null) {
			mDBHelperBroker = new DBHelperBroker(App.getContext(), DB_NAMES[1], 1);
			checkUpdate(BROKER);
		}
	}
	/**
	 * 在后台线程中检查对应数据库的更新
	 * @param dbType
	 */
	private static void checkUpdate(int dbType) {
		// Returns at once; the update singleton is only obtained on a new thread, so its work
		// never blocks the caller.
		switch (dbType) {
		case STOCK:
 		new Thread(new Runnable() {
			@Override
			public void run() {
				DBStockUpdate.getInstance();
			}
		}).start();
 			break;
		case BROKER:
			new Thread(new Runnable() {
 				@Override
				public void run() {
 					DBBrokerUpdate.getInstance();
 				}
			}).start();
 			break;
		default:
 			break;
		}
	}
    /**
     * 在后台线程中把assets中的数据库拷贝到数据库目录
     * */
	public static void copyDB() {
		new Thread() {
			public void run() {
				// A database that already opens read-only is left alone; only missing or
				// unreadable files are seeded.
				for(String dbName : DB_NAMES){
					String filePathName = DB_DEST_PATH + "/" + dbName;
					// 检查数据库是否有效
					boolean hasCopy = checkDataBase(filePathName);
					if (!hasCopy) {
						boolean furl = false;
						// The archive path is tried only below API level 14; on newer devices furl
						// stays false and the raw asset is copied.
						if (Build.VERSION.SDK_INT < 14) {
							for(String assets_name : ASSETS_NAME){
								// The base name is the text before the last dot, so "stocklist.db"
								// becomes "stocklist", which matches no archive and falls through
								// to copyFile.
								String dbName_lable = dbName.substring(0, dbName.lastIndexOf("."));
								String asset_lable = assets_name.substring(0, assets_name.lastIndexOf("."));
								if(dbName_lable.equals(asset_lable)) {
									try {
									     copyZip2Db(assets_name);
									     furl = true;
									     break;
									} catch (Exception e) {
									furl = false;
									e.printStackTrace();
									break;
									}
									}
								}
							}
								// Also reached when the archive copy threw, so the raw asset copy
								// acts as the fallback.
								if (!furl) {
									try{
									    copyFile(filePathName, dbName);
									}catch (Exception e) {
										e.printStackTrace();
									}finally{
								        hasCopy = checkDataBase(filePathName);
									}
								}
							}
						}
				
			}
		}.start();
	}
	
	/**先拷贝资料库再解压ZIP 库*/
	private static void copyZip2Db(String assets_name){
		// Exceptions from the copy step are caught here, so extraction is still attempted on
		// whatever zip file is on disk.
		try {
			 copyZipDataBase(assets_name);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		AppLog.debug(Tag, "DB_ZIP_PATH="+DB_ZIP_PATH);
		AppLog.debug(Tag, "DB_TOPATH="+DB_TOPATH);
		String filePathName = DB_ZIP_PATH + "/" + assets_name;
		File zip_file = new File(filePathName);
		try {
			upZipFile(zip_file, DB_TOPATH);
		} catch (ZipException e) {
		    e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 拷贝ZIP资料库
	 * @param assets_name
	 * @throws IOException
	 */
	private static void copyZipDataBase(String assets_name) throws IOException {
		String filePathName = DB_ZIP_PATH + "/" + assets_name;
		// Creates the zip directory tree first, so that the FileOutputStream below can create the
		// file.
		File zipFile = new File(DB_ZIP_PATH);
		if(!zipFile.exists()) zipFile.mkdirs();
		zipFile = new File(filePathName);
		if(!zipFile.exists()) zipFile.createNewFile();
		InputStream myInput = App.getContext().getAssets().open(assets_name);
		OutputStream myOutput = new FileOutputStream(filePathName);
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	/**
	 * 拷贝assests目录下的db文件
	 * @throws IOException
	 */
	private static void copyFile(String filePathName, String dbName)
			throws FileNotFoundException, IOException {
		// The asset must be stored under exactly the database file name.
		InputStream myInput = App.getContext().getAssets().open(dbName);
		File allDBFile = new File(DB_DEST_PATH);
		// mkdir creates only the last directory level, so the parent of DB_DEST_PATH must already
		// exist.
		if(!allDBFile.exists()) allDBFile.mkdir();
		OutputStream myOutput = new FileOutputStream(filePathName);
		if(myInput!=null && myOutput!=null){
			byte[] buffer = new byte[1024];
			int length;
			int sum = 0;
			while((length = myInput.read(buffer))>0) {
				myOutput.write(buffer, 0, length);
				sum+=length;
			}
			myOutput.flush();
			// Logs the destination path followed by the total number of bytes copied.
			AppLog.debug(Tag, filePathName.toString()+sum);
			myOutput.close();
			myInput.close();
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void upZipFile(File file2upzip,String fromPath) throws ZipException,IOException {
		File folderPath = new File(fromPath);
		if (!folderPath.exists()) {
			folderPath.mkdirs();
		}
		ZipFile zf = new ZipFile(file2upzip);
		// fromPath is the destination directory; each entry is written under it with its own
		// relative path.
		for (Enumeration entries = zf.entries(); entries.hasMoreElements();) {
		    ZipEntry entry = ((ZipEntry)entries.nextElement());
		    InputStream in = zf.getInputStream(entry);
		    String str = fromPath+File.separator+entry.getName();
		    // Re-reads the path's ISO-8859-1 bytes as GB2312 text before the file is created.
		    str = new String(str.getBytes("8859_1"), "GB2312");
		    File desFile = new File(str);
		    if(!desFile.exists()){
		    	File fileParentDir = desFile.getParentFile();
		    	// Missing parent directories are created so that entries in nested folders can be
		    	// written.
		    	if(!fileParentDir.exists()){
		    		fileParentDir.mkdirs();
		    	}
			    desFile.createNewFile();
		    }
		    OutputStream out = new FileOutputStream(desFile);
		    byte buffer[] = new byte[1024];
		    int realLength;
		    while ((realLength = in.read(buffer)) > 0) {
		        out.write(buffer, 0, realLength);
		    }
		    in.close();
		    out.close();
		}
		// The archive is closed before the zip file is deleted, so only the extracted files
		// remain.
		zf.close();
		/*删除zip 数据库*/
		file2upzip.delete();
	}
	
	/*检查数据库的正规性*/
	private static boolean checkDataBase(String dbName) {
		// Returns true only if the file opens read-only without an SQLiteException; a missing file
		// throws, so the result is false.
		SQLiteDatabase checkDB = null;
		boolean checkFlag = true;
		try {
			checkDB = SQLiteDatabase.openDatabase(dbName, null,
					SQLiteDatabase.OPEN_READONLY);
			if (checkDB == null) {
				return false;
			}
		} catch (SQLiteException e) {
			checkFlag = false;
		} finally {
			if (checkDB != null) {
				checkDB.close();
			}
		}
		
		return checkFlag;
	}

	public DBHelperStock getDBHelperStock() {
		mDbType = STOCK;
		AppLog.info(Tag, "mDbType=STOCK");
		return (DBHelperStock) mDBHelperStock;
	}
	
	public DBHelperBroker getDBHelperBroker() {
		mDbType = BROKER;
		AppLog.info(Tag, "mDbType=BROKER");
		return (DBHelperBroker) mDBHelperBroker;
	}
	
	private int mDbType = STOCK;
	
	public SQLiteDatabase openXLSDatabase() {
		return mDBXLSHelper.getWritableDatabase();
	}
	
	public synchronized SQLiteDatabase openDatabase(int dbType) {
		switch (dbType) {
		case STOCK:
			// Only the first opener fetches the handle. For example, two opens raise the count to
			// 2 and share one handle; the first close drops it to 1 and leaves the handle open,
			// and the second close drops it to 0 and closes it.
			if (mStockWritableCounter.incrementAndGet() == 1) {
				mDBWriteStock = getDBWriteStock();
			}
			return mDBWriteStock;
		case BROKER:
			if(mBrokerWritableCounter.incrementAndGet() == 1) {
				mDBWriteBroker = getDBWriteBroker();
			}
			return mDBWriteBroker;	
		default:
			// An unknown type opens the stock database, so the caller must close it with the same
			// code.
			if (mStockWritableCounter.incrementAndGet() == 1) {
				mDBWriteStock = getDBWriteStock();
			}
			return mDBWriteStock;
		}
	}
	
	public synchronized void closeDatabase(int dbType) {
		switch (dbType) {
		case STOCK:
			closeDBWriteStock();
			break;
		case BROKER:
			closeDBWriteBroker();
			break;	
		default:
			closeDBWriteStock();
			break;
		}
	}
	
	private void closeDBWriteStock() {
		// Only the release that brings the count to zero closes the handle and clears the field.
		if (mStockWritableCounter.decrementAndGet() == 0) {
			mDBWriteStock.close();
			mDBWriteStock = null;
		}
		// A close without a matching open drives the count to -1; this resets it to 0 so that the
		// next open still fetches a fresh handle.
		mStockWritableCounter.compareAndSet(-1, 0);
	}
	
	private void closeDBWriteBroker() {
		if (mBrokerWritableCounter.decrementAndGet() == 0) {
			mDBWriteBroker.close();
			mDBWriteBroker = null;
		}
		// Same reset as for stock: a surplus close leaves the broker count at 0 rather than -1.
		mBrokerWritableCounter.compareAndSet(-1, 0);
	}
}
