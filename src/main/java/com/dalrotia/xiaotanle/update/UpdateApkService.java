/*
 * Downloads an update package in a started service and hands it to the system installer. onStart
 * accepts only ACTION_UPDATE with "Url" and "AppName" extras and runs one background task at a
 * time. The task writes to a temporary file and publishes progress into a single notification. On
 * success it renames the file and opens it with ACTION_VIEW. A failure replaces the progress
 * notification with an error one, and destroying the service cancels a running task, whose cancel
 * path removes the notification.
 */
package com.dalrotia.xiaotanle.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.RemoteViews;

import com.dalrotia.xiaotanle.R;
import com.dalrotia.xiaotanle.util.FileUtil;
import com.dalrotia.xiaotanle.util.HttpRequest2;

import java.io.File;

/**
 * 更新程序服务
 */
public class UpdateApkService extends Service {
	public static final String ACTION_ADD = "add";
	public static final String ACTION_CANCEL_ALL = "cancelall";
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_STOP = "stop";
	public static final String ACTION_UPDATE = "update";
	public static final int ON_START = 1;
	public static final int ON_STOP = 2;
	public static final int ON_QUEUE_CHANGED = 3;
	public static final int ON_DONWLOAD_PROGRESS = 4;
	public static final int ON_DONWLOAD_SUCCESSED = 5;
	public static final int ON_DONWLOAD_FAILED = 6;
	public static final int ON_DONWLOAD_NEXT = 7;
	public static final int ON_DONWLOAD_CANCELED = 8;
	public static final String CACHE_FILE_EXTENSION = ".dwl";
	/**
	 * Every notify and cancel uses this one id, so each update replaces the previous notification.
	 */
	public static final int DOWNLOAD_NOTIFYCATION_ID = 23512;
	AsyncTaskInstallUpdateApk asyncInstallUpdate = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.i("APP", "UpdateApkService onCreate");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			String action = intent.getAction();
			Log.i("APP", "UpdateApkService onStart, action:" + action);
			// Other action strings are logged and ignored here.
			if (action != null && action.equals(ACTION_UPDATE)) {
				String url = intent.getStringExtra("Url");
				String appName = intent.getStringExtra("AppName");
				installUpdateApk(appName, url);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (asyncInstallUpdate != null && asyncInstallUpdate.getStatus().equals(AsyncTask.Status.RUNNING)) {
			asyncInstallUpdate.cancel(true);
		}
	}

	private void installUpdateApk(String appname, String url) {
		// A request arriving while a download is running is dropped, and nothing starts when there
		// is no external cache dir or storage is not writeable.
		if (asyncInstallUpdate == null || asyncInstallUpdate.getStatus() != AsyncTask.Status.RUNNING) {
			if (getExternalCacheDir() != null && FileUtil.isSDWriteable()) {
				// The data first goes to this path plus CACHE_FILE_EXTENSION, and the final name
				// is taken only by the rename in onPostExecute.
				String saveAs = getExternalCacheDir() + "/" + FileUtil.getFileName(url);
				asyncInstallUpdate = new AsyncTaskInstallUpdateApk(appname, url, saveAs);
				asyncInstallUpdate.execute();
			}
		}
	}

	class AsyncTaskInstallUpdateApk extends AsyncTask<Void, Integer, Boolean> {
		private String url = null;
		private String saveAs = null;
		private String taskName = null;
		/**
		 * Highest percent already shown; it starts at 0, so notifications begin at 1 percent and
		 * never repeat a value.
		 */
		private int shownPercent;

		public AsyncTaskInstallUpdateApk(String taskName, String url, String saveAs) {
			this.taskName = taskName;
			this.url = url;
			this.saveAs = saveAs;
		}

		protected Boolean doInBackground(Void... data) {
			// A one-element array lets the anonymous handler set the flag, since captured locals
			// cannot be reassigned.
			final boolean[] failed = {false};
			// 下载文件到SD卡
			HttpRequest2.Download(url, saveAs + CACHE_FILE_EXTENSION, true, new ResponseHandler() {

				@Override
				public void onStoped() {

				}

				@Override
				public boolean isCancle() {
					// Exposes this task's cancel state, set from onDestroy, to the download
					// through the handler.
					return isCancelled();
				}

				@Override
				public void onFinshed() {

				}

				@Override
				public void OnProgress(int contentLength, int readLength, int dataLength, byte[] data, int length) {
					// Forwards the first argument as the total and the third as the amount done;
					// onProgressUpdate reads them in that order.
					publishProgress(contentLength, dataLength);

				}

				@Override
				public void onError(Exception ex) {
					failed[0] = true;
				}
			});
			return !failed[0];
		}

		/**
		 * 在UI线程中执行
		 */
		protected void onProgressUpdate(Integer... progress) {
			// 设置进度
			int totalSize = progress[0];
			int progressSize = progress[1];
			// A total of 0 or less means the size is unknown, so no progress is shown.
			if (totalSize > 0) {
				// Computed in float so that progressSize * 100 cannot overflow int for large
				// files, e.g. 500,000 of 2,000,000 gives 25.
				int downloadPercent = (int) ((progressSize * 100f) / totalSize);
				if (shownPercent < downloadPercent) {
					shownPercent = downloadPercent;
					showDownloadNotifycation(ON_DONWLOAD_PROGRESS, taskName, downloadPercent);
				}
			}
		}

		/**
		 * 运行在UI线程当中，可以对UI控件进行设置
		 */
		protected void onPostExecute(Boolean flag) {
			if (isCancelled())
				return;
			if (!flag) {
				showDownloadNotifycation(ON_DONWLOAD_FAILED, "下载失败", -1);
			} else {
				cancelDownloadNotifycation();
				// Any older file with the final name is removed first, since renameTo may fail
				// when the target exists.
				File file = new File(saveAs);
				if (file.exists())
					file.delete();
				File cacheFile = new File(saveAs + CACHE_FILE_EXTENSION);
				if (!cacheFile.renameTo(file)) {
					showDownloadNotifycation(ON_DONWLOAD_FAILED, "下载失败", -1);
					return;
				}
				// 安装新下载的apk
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is needed to start an activity from a service context.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The MIME type is looked up from the saved file's extension, and the system uses
				// it to pick the handler.
				intent.setDataAndType(Uri.fromFile(file),
						MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getPath())));
				startActivity(intent);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			cancelDownloadNotifycation();
		}
	}

	public void showDownloadNotifycation(int type, String infos, int progress) {
		Notification downloadNotifycation = new Notification();
		// 根据状态选择通知显示图标
		if (type == ON_DONWLOAD_PROGRESS) {
			downloadNotifycation.icon = android.R.drawable.stat_sys_download;
		} else if (type == ON_DONWLOAD_SUCCESSED) {
			downloadNotifycation.icon = android.R.drawable.stat_sys_download_done;
		} else if (type == ON_DONWLOAD_FAILED) {
			downloadNotifycation.icon = android.R.drawable.stat_notify_error;
		}

		downloadNotifycation.tickerText = infos;
		downloadNotifycation.defaults = Notification.DEFAULT_LIGHTS;

		// 下载结束时向通知添加声音效果
		if (type == ON_DONWLOAD_FAILED || type == ON_DONWLOAD_SUCCESSED) {
			downloadNotifycation.defaults |= Notification.DEFAULT_SOUND;
			// Terminal notifications sound and clear on tap; progress ones are marked ongoing so
			// they stay while the download runs.
			downloadNotifycation.flags |= Notification.FLAG_AUTO_CANCEL;
		} else {
			downloadNotifycation.flags |= Notification.FLAG_ONGOING_EVENT;
		}

		// 显示下载进度
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
		contentView.setTextViewText(R.id.labInfo, infos);
		// Failed notifications hide the bar, so the -1 progress passed with them is never drawn.
		if (type == ON_DONWLOAD_FAILED) {
			contentView.setViewVisibility(R.id.progressBar1, View.GONE);
		} else {
			contentView.setProgressBar(R.id.progressBar1, 100, progress, false);
		}

		downloadNotifycation.contentView = contentView;

		// 点击后打开空的服务
		downloadNotifycation.contentIntent = PendingIntent.getService(this, 0, new Intent(this, EmptyService.class), 0);
		// Notification failures are printed and swallowed so the download task continues.
		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.notify(DOWNLOAD_NOTIFYCATION_ID, downloadNotifycation);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	private void cancelDownloadNotifycation() {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(DOWNLOAD_NOTIFYCATION_ID);
	}

}
