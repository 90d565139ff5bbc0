/*
 * Asks the player whether to fetch a new game package and, only on consent, downloads it from the
 * given URL on a fresh background thread into a fixed folder. Once the whole file is written, the
 * install step is posted back through mHandler to the main thread, which opens the system package
 * installer on the file. A failed request or write ends at the log and starts no install.
 */
package com.selvodex.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载最新游戏包: asks the player, downloads the package off the main thread into the folder that
 * NativeHelper.copyLuaErr writes to, then hands the file to the installer.
 */
public class UpdateManager {

	private static final String SAVE_PATH = "/sdcard/tdhaizeiDownload/";

	private Context mContext;
	/**
	 * Bound to the main looper so that installApk runs on the UI thread even though downloadApk
	 * runs on its own thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * 进行版本更新: the download starts only when the player confirms; later only dismisses.
	 */
	public void checkUpdateInfo(final String appURL) {
		new AlertDialog.Builder(mContext).setTitle("版本更新").setMessage("发现新的游戏版本，是否下载？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A new thread for each confirmation keeps network I/O off the main
						// thread, where Android throws NetworkOnMainThreadException.
						new Thread(new Runnable() {
							@Override
							public void run() {
								downloadApk(appURL);
							}
						}).start();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/** Runs on its own thread. A failed download is logged and installs nothing. */
	private void downloadApk(String appURL) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(appURL).openConnection();
			// Any status but 200, such as 404 for a missing file, becomes an IOException, so the
			// catch logs it and no file is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			File dir = new File(SAVE_PATH);
			dir.mkdirs();
			final File apkFile = new File(dir, Uri.parse(appURL).getLastPathSegment());
			// Both streams close before the install is posted, so the installer never gets a
			// partly written file.
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apkFile)) {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					installApk(apkFile);
				}
			});
		} catch (IOException e) {
			Log.e("UpdateManager", "download failed: " + appURL, e);
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
