/*
 * Downloads a file from a URL passed in the start intent, using the system DownloadManager, into
 * the public Downloads directory. When a completion broadcast arrives it checks the download's
 * status, and on success it opens the file with the package-installer MIME type. onStartCommand
 * stores the URL and enqueues the download on a background thread. The receiver is registered in
 * onCreate and removed in onDestroy, and it reads the shared downloadId and downloadUrl fields.
 * The service stops itself once the download succeeds, fails or can no longer be found.
 */
package com.lorlenix.wygamesdk.download;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.io.File;

public class DownloadService extends Service {
	/**
	 * Filters only on the action, so it fires for every completed download on the device;
	 * onDownloadComplete narrows this to downloadId.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onDownloadComplete();
		}
	};

	private String downloadUrl;
	/**
	 * Set by enqueue on the worker thread and read in the receiver; each start command overwrites
	 * it, so only the latest download is tracked.
	 */
	private long downloadId;
	private DownloadManager downloadManager;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The extra's key is itself looked up from a string resource.
				downloadUrl = intent.getStringExtra(ResourceUtils.getString(ResourceUtils.getId("key_download_url", "string")));
				startDownload();
			}
		}).start();
		// If the process is killed before stopSelf, the system restarts the service with the same
		// intent.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(downloadReceiver);
	}

	private void startDownload(){
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
		request.setAllowedOverRoaming(false);
		request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(downloadUrl)));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setVisibleInDownloadsUi(true);
		// The file name is the URL tail starting at the last slash, e.g. ".../game.apk" gives
		// "/game.apk"; onDownloadComplete rebuilds the path the same way.
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUrl.substring(downloadUrl.lastIndexOf("/")));
		downloadManager = (DownloadManager) ResourceUtils.getContext().getSystemService(Context.DOWNLOAD_SERVICE);
		downloadId = downloadManager.enqueue(request);
	}

	private void installApk(File file) {
		if (!file.exists()) return;
		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(ResourceUtils.getContext(), ResourceUtils.getContext().getPackageName() + ".fileprovider", file);
			i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// NEW_TASK lets the installer start from a context that need not be an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		} else {
			uri = Uri.fromFile(file);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		i.setDataAndType(uri, "application/vnd.android.package-archive");
		ResourceUtils.getContext().startActivity(i);
	}

	private void onDownloadComplete() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor c = downloadManager.query(query);
		// No row means the download was removed. A pending, running or paused status matches
		// neither branch and leaves the service running.
		if (c.moveToFirst()) {
			int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
				String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator + downloadUrl.substring(downloadUrl.lastIndexOf("/"));
				// installApk returns without action if the file does not exist.
				installApk(new File(downloadPath));
				stopSelf();
			} else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
				stopSelf();
			}
		} else {
			stopSelf();
		}
		c.close();
	}
}
