/*
 * Turns a WebView download into a DownloadManager request saved under the public Downloads folder.
 * It stores the manager and the enqueued id on the activity.
 */
package net.synero.shzh.web;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;

/**
 * Hands a web page's download link to the DownloadManager; DownloadReceiver opens the file once
 * it is done.
 */
final class FileDownloadListener implements DownloadListener {
	private final WebActivity activity;

	FileDownloadListener(WebActivity activity, byte unused) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType(mimetype);
		// The system notification stays after the download finishes.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
				URLUtil.guessFileName(url, contentDisposition, mimetype));
		activity.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		// Each new download overwrites the stored id, so only the latest one is kept.
		activity.downloadId = activity.downloadManager.enqueue(request);
	}
}
