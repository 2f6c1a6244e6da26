/*
 * Downloads an apk over HTTP on a worker thread, shows its progress in a notification and then
 * opens the system installer. onStartCommand must set appName, updateFile, the notification
 * manager and the builder before it starts the thread, because both the worker and the handler
 * read these fields. The worker writes the response into the file and posts messages to a
 * main-looper Handler. That handler redraws the one shared notification, launches the installer on
 * success and stops the service on either outcome.
 */
package com.valritia.productions.gardenworld.mcheck.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.valritia.productions.gardenworld.mcheck.BaseApplication;
import com.valritia.productions.gardenworld.mcheck.R;
import com.valritia.productions.gardenworld.mcheck.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包：通知栏显示下载进度，下载完成后交给系统安装。
 * Started by UpdateManager with the extras app_name and down_url.
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	private static final String CHANNEL_ID = "gw_mcheck_update";
	/**
	 * Every showNotification call uses this one id, so each call replaces the same notification
	 * instead of adding a new one.
	 */
	private static final int NOTIFICATION_ID = 0x1001;
	/**
	 * These are message codes sent from the download thread to updateHandler; for progress and
	 * fail messages, arg1 carries the percent.
	 */
	private static final int DOWNLOAD_PROGRESS = 1;
	private static final int DOWNLOAD_COMPLETE = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private String appName;
	private String downUrl;
	private File updateFile;
	private NotificationManager notificationManager;
	private Notification.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		appName = intent.getStringExtra("app_name");
		downUrl = intent.getStringExtra("down_url");
		// When no usable name is passed in, the package name is used both as the notification
		// title and as the apk file name.
		if (StringUtils.isEmpty(appName)) {
			appName = getPackageName();
		}

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Android 8.0 and later require a channel before a notification can be posted; low
		// importance shows it without sound.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "软件升级",
					NotificationManager.IMPORTANCE_LOW);
			notificationManager.createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		// setOngoing(true) keeps the notification from being swiped away during the download; the
		// handler clears it on completion or failure.
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("开始下载" + appName)
				.setOngoing(true);
		// Posts an empty bar right away, so the notification is visible before the first progress
		// message arrives.
		showNotification(0, "0%");

		//下载目录
		File dir = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes only from appName, and the stream is opened with append set to false, so
		// a repeated download overwrites the same file.
		updateFile = new File(dir, appName + ".apk");

		new Thread(new DownloadRunnable()).start();
		// With START_NOT_STICKY, the system does not restart the service if its process is killed
		// mid-download.
		return START_NOT_STICKY;
	}

	/**
	 * 更新通知栏的进度
	 */
	private void showNotification(int progress, String percentText) {
		// A new RemoteViews is built on every call; the maximum is fixed at 100, so progress is
		// always a percent.
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
		contentView.setTextViewText(R.id.notificationTitle, appName);
		contentView.setTextViewText(R.id.notificationPercent, percentText);
		contentView.setProgressBar(R.id.notificationProgress, 100, progress, false);
		builder.setContent(contentView);
		// build() exists from API 16 onward; older versions fall back to the deprecated
		// getNotification().
		Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? builder.build() : builder.getNotification();
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * Bound to the main looper, so notification updates and startActivity run on the UI thread
	 * even though the messages come from the download thread.
	 */
	private Handler updateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS:
				showNotification(msg.arg1, msg.arg1 + "%");
				break;
			case DOWNLOAD_COMPLETE:
				builder.setOngoing(false);
				showNotification(100, "下载完成");
				// 打开安装界面
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				// The apk MIME type lets the system package installer handle the file.
				installIntent.setDataAndType(Uri.fromFile(updateFile), "application/vnd.android.package-archive");
				// NEW_TASK is needed because a Service has no task of its own to start an activity
				// in.
				installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(installIntent);
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				builder.setOngoing(false);
				// On failure the bar stays at the last percent that was reported.
				showNotification(msg.arg1, "下载失败");
				stopSelf();
				break;
			}
		}
	};

	/**
	 * 后台下载安装包，进度每增加5%通知一次
	 */
	private class DownloadRunnable implements Runnable {
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is = null;
			OutputStream os = null;
			// Holds the last percent that was sent, and is also passed on as the progress value
			// for a failure.
			int lastPercent = 0;
			boolean success = false;
			try {
				conn = (HttpURLConnection) new URL(downUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// getContentLength returns -1 when the server sends no length; that value
					// turns off the progress reports below.
					long totalSize = conn.getContentLength();
					long downloadSize = 0;
					is = conn.getInputStream();
					os = new FileOutputStream(updateFile, false);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						downloadSize += len;
						if (totalSize > 0) {
							// Multiplies before dividing, in long arithmetic: 1,250,000 of
							// 5,000,000 bytes gives 125,000,000 / 5,000,000 = 25.
							int percent = (int) (downloadSize * 100 / totalSize);
							// Sends at most one message per five-point step: with lastPercent at
							// 20, a value of 24 is skipped and 25 is sent.
							if (percent - lastPercent >= 5) {
								lastPercent = percent;
								updateHandler.sendMessage(updateHandler.obtainMessage(DOWNLOAD_PROGRESS, percent, 0));
							}
						}
					}
					// A stream that ends before totalSize bytes have arrived leaves success false,
					// and the download is handled as a failure.
					os.flush();
					// 长度未知时读到结尾即算完成
					success = totalSize <= 0 || downloadSize >= totalSize;
				} else {
					Log.e(TAG, "download response code:" + conn.getResponseCode());
				}
			} catch (Exception e) {
				Log.e(TAG, "download error:" + e.getMessage());
			} finally {
				// The streams are closed before the connection is disconnected, whether or not the
				// download finished.
				try {
					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Log.e(TAG, "close error:" + e.getMessage());
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
			// The result is posted only after cleanup, so the installer is opened on a closed
			// file.
			if (success) {
				updateHandler.sendEmptyMessage(DOWNLOAD_COMPLETE);
			} else {
				// A partial or empty file is removed whenever the download did not succeed.
				updateFile.delete();
				updateHandler.sendMessage(updateHandler.obtainMessage(DOWNLOAD_FAIL, lastPercent, 0));
			}
		}
	}
}
