/*
 * Handles file downloads that start inside the detail WebView. It builds a target path in the
 * app's document directory from the file name in the URL and drops any path that resolves outside
 * that directory. Otherwise it downloads with DownloadTask. When the task reports the saved path,
 * the file is handed to an external app and the activity finishes; if no app can open it, a toast
 * is shown instead.
 */
package net.synero.shzh.xgzl;

import android.content.ActivityNotFoundException;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.update.DownloadCallback;
import net.synero.shzh.update.DownloadErrorListener;
import net.synero.shzh.update.DownloadTask;
import net.synero.util.AppLauncher;
import net.synero.util.FileChecker;
import net.synero.util.FileOpener;

final class FileDownloadListener implements DownloadListener {
	final XGZLDetailActivity activity;

	private FileDownloadListener(final XGZLDetailActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is ignored. This is the constructor callable from outside the class, and
	 * it delegates to the private one.
	 */
	FileDownloadListener(final XGZLDetailActivity activity, final byte b) {
		this(activity);
	}

	@Override
	public void onDownloadStart(final String fileUrl, final String userAgent, final String contentDisposition,
			final String mimetype, final long contentLength) {
		Log.d(activity.tag, "The Download File Url=" + fileUrl);
		
		final String documentDir = ShzhCommon.getDocumentDir(activity);
		final String path = documentDir + File.separator + FileChecker.getFileName(fileUrl);
		// The check runs before any download starts. A rejected path only logs a warning and
		// returns, so the user sees nothing.
		if (!isInsideDir(new File(documentDir), new File(path))) {
			Log.w(activity.tag, "Download path outside document dir: " + path);
			return;
		}
		
		final DownloadErrorListener errorListener = new DownloadErrorListener() {
		};
		
		final DownloadCallback callback = new DownloadCallback() {
			@Override
			public void onResult(final Object... array) {
				// The saved file path is read from the first result element, not from the outer
				// path.
				final String path = (String) array[0];
				try {
					FileOpener.openFile(new File(path), activity);
					// The activity closes only if an app accepted the file.
					activity.finish();
				}
				catch (ActivityNotFoundException ex) {
					// Word-type names (".doc" or ending "docx") also try to launch the package
					// named here. The toast (duration 0, the short length) appears in every
					// failure case.
					if (path.endsWith(".doc") || path.endsWith("docx")) {
						AppLauncher.launch(activity, "cn.wps.moffice_eng");
					}
					Toast.makeText(activity, "手机无法打开文件，请下载相关软件！", 0).show();
				}
			}
		};
		final DownloadTask task = new DownloadTask(activity, false);
		task.setCallback(callback);
		task.setErrorListener(errorListener);
		// The task gets the source URL first and the destination path second.
		task.execute(new String[] { fileUrl, path });
	}

	private static boolean isInsideDir(final File dir, final File file) {
		try {
			// Canonical paths resolve ".." segments and links, so the comparison is between real
			// locations.
			final String dirPath = dir.getCanonicalPath();
			final String filePath = file.getCanonicalPath();
			// Appending a separator stops a sibling such as "/data/docs2/a" from matching the
			// directory "/data/docs".
			final String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
			// The length test requires a name after the separator, so the directory itself does
			// not count as inside.
			return filePath.startsWith(prefix) && filePath.length() > prefix.length();
		} catch (IOException e) {
			// A path that cannot be resolved is treated as outside.
			return false;
		}
	}
}
