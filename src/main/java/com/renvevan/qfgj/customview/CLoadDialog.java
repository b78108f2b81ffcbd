/*
 * Dialog that downloads an update and shows its progress. setLoaderValue must come before check,
 * which reads mUrl. The dialog must already have been created, because check posts to
 * mProgressBar, which onCreate sets. While the dialog shows, mProgressUpdater polls the downloader
 * every 500 ms. onFinish closes the dialog and opens the saved file with the package installer.
 */
package com.renvevan.qfgj.customview;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevan.qfgj.R;
import com.renvevan.qfgj.comm.BaseActivity;

import java.io.File;

import unnamed.FileDownloader;

/**
 * Update download: check() closes the update prompt, downloads the APK with FileDownloader while
 * showing the percentage, and hands the file to the installer when done.
 */
public class CLoadDialog extends Dialog {
	private BaseActivity mActivity;
	private Dialog mParentDialog;
	private String mUrl;
	private ProgressBar mProgressBar;
	private TextView mProgressText;
	private FileDownloader mDownloader;

	/** Shows the progress every half second while the dialog is up. */
	private Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			if (!isShowing()) {
				return;
			}
			long total = mDownloader.getTotalBytes();
			// Multiplies by 100 before dividing to keep the result whole: 3 000 000 of 12 000 000
			// bytes gives 25. A total of zero or less shows 0.
			int percent = total > 0 ? (int) (mDownloader.getDownloaded() * 100 / total) : 0;
			mProgressBar.setProgress(percent);
			mProgressText.setText(percent + "%");
			// Re-posts itself; the loop stops at the first run after the dialog stops showing.
			mProgressBar.postDelayed(this, 500);
		}
	};

	public CLoadDialog(BaseActivity activity, Dialog parentDialog) {
		super(activity, R.style.DialogStyle);
		mActivity = activity;
		mParentDialog = parentDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_load_dialog);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		mProgressText = (TextView) findViewById(R.id.message);
	}

	public void setLoaderValue(BaseActivity activity, String url) {
		mActivity = activity;
		mUrl = url;
	}

	/**
	 * Free bytes on the external storage.
	 */
	public long getSDSize() {
		return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
	}

	public void check() {
		// The update prompt is closed before the download starts.
		mParentDialog.dismiss();
		mDownloader = new FileDownloader(mActivity, mUrl, "update/");
		mDownloader.setListener(new FileDownloader.Listener() {
			@Override
			public void onFinish() {
				dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Save directory and file name are joined with no separator added.
				intent.setDataAndType(Uri.fromFile(new File(mDownloader.getSaveDir() + mDownloader.getCurrentName())),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mActivity.startActivity(intent);
			}

			@Override
			public void onPartFinish() {
			}
		});
		// Posted on the progress bar so the first update runs on the UI thread.
		mProgressBar.post(mProgressUpdater);
	}
}
