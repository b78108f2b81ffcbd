/*
 * Downloads a list of URLs one after another into a folder under external storage, on a background
 * thread that either constructor starts. start checks connectivity. The worker then clears the
 * folder's files, requires at least 2 MB free, and streams each URL to a file named after its last
 * path segment. Progress lives in fields that the worker writes and the getters read. Handler
 * messages log progress and errors and report the end of the whole list to the listener.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 文件下载器
 * 
 */
public class FileDownloader {
	public ArrayList<String> urls = new ArrayList<String>();
	private Context context;
	private volatile String currentName = "";
	private long downloaded;// 已下载数据总量(byte)
	private long totalBytes;// 文件总长度(byte)
	private Listener listener;
	/**
	 * saveDir is this base plus the path given to the constructor, with no separator added, and
	 * file names are appended directly. So a path of "apk/" gives files like
	 * .../ExampleFiles/apk/a.zip.
	 */
	private String saveDir = Environment.getExternalStorageDirectory() + "/ExampleFiles/";
	/**
	 * Static, so it is shared by all instances. Setting it to true makes the read loop of the file
	 * in progress close its streams and return, and the next file resets it to false.
	 */
	public static boolean stopped = false;

	public FileDownloader(Context context, String url, String path) {
		AppLog.info("FileDownload", "url=" + url);
		this.context = context;

		addUrl(url);
		saveDir = saveDir + path;
		start();
	}

	public FileDownloader(Context context, ArrayList<String> list, String path) {
		this.context = context;

		urls = list;
		saveDir = saveDir + path;
		start();
	}

	private void startDownloads(final ArrayList<String> list) {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					long size = getAvailableSpace();
					// Below 2*1024*1024 bytes nothing is downloaded and no message is sent, so the
					// listener never gets onFinish. getAvailableSpace returns -1 when storage is
					// not mounted, which also lands here.
					if (size >= (2 * 1024 * 1024)) {
						for (String url : list) {
							// For a URL ending in /dir/a.zip the name is a.zip. A download that
							// throws is logged and the loop moves on to the next URL.
							currentName = url.substring(url.lastIndexOf("/") + 1, url.length());
							try {
								downloadFile(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// Sent after the loop whatever each file's outcome, including files that
						// failed or were stopped.
						handler.sendEmptyMessage(20004);
					} else {
						// 内存卡空间不足,无法启动更新
					}
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(20002);
		}
	}

	/**
	 * 网络检测
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo net = cm.getActiveNetworkInfo();
			if (net != null && net.isAvailable()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 删除指定目录下所有文件
	 * 
	 * @param path
	 *            文件夹完整绝对路径*
	 */
	public static void deleteFiles(final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				deleteFilesNow(path);
			}
		}).start();
	}

	/**
	 * Deletes plain files only, so subfolders and their contents remain.
	 */
	private static void deleteFilesNow(String path) {
		try {
			File file = new File(path);
			if (file.exists()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private void downloadFile(String url) throws Exception {
		if (URLUtil.isNetworkUrl(url)) {
			if (url != null) {
				stopped = false;
				URL ul = new URL(url);
				URLConnection connection = ul.openConnection();

				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(30 * 1000);

				connection.connect();

				InputStream is = connection.getInputStream();
				totalBytes = connection.getContentLength();
				// A server that sends no Content-Length gives -1 here, so that file is skipped
				// with an error message.
				if (is == null || totalBytes <= 0)
					handler.sendEmptyMessage(20002);
				else {
					File dir = new File(saveDir);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					File file = new File(saveDir + currentName);
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];
					int len = 0;
					while ((len = is.read(buf)) > 0) {
						if (stopped) {
							is.close();
							fos.close();
							return;
						}

						fos.write(buf, 0, len);
						downloaded = file.length();
						handler.sendEmptyMessage(1);
					}
					try {
						if (listener != null) {
							listener.onPartFinish();
						}
						is.close();
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		} else {
			return;
		}
	}

	public long getDownloaded() {
		return downloaded;
	}

	public long getTotalBytes() {
		return totalBytes;
	}

	public String getCurrentName() {
		return currentName;
	}

	public void addUrl(String url) {
		urls.add(url);
	}

	public interface Listener {
		public void onFinish();

		public void onPartFinish();
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getSaveDir() {
		return saveDir;
	}

	public void start() {
		if (isNetworkAvailable(context)) {
			startDownloads(urls);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				AppLog.info("FileDownload", downloaded + "/" + totalBytes);
			} else if (msg.what == 20002) {
				AppLog.warn("FileDownload", "update error");
			} else if (msg.what == 20004) {
				if (listener != null) {
					listener.onFinish();
				}
			}
		};
	};

	/**
	 * 获取内存卡可用空间,首先删除下载文件夹内所有文件,便于统计内存卡可用
	 */
	public long getAvailableSpace() {
		long size = -1;
		// Deleted on the download thread itself, so the delete ends before the new file is written.
		deleteFilesNow(saveDir);
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String path = Environment.getExternalStorageDirectory().getPath();
			StatFs sf = new StatFs(path);

			@SuppressWarnings("deprecation")
			long blockSize = sf.getBlockSize();

			@SuppressWarnings("deprecation")
			long availCount = sf.getAvailableBlocks();
			size = availCount * blockSize;
		}
		return size;
	}
}
