/*
 * Handles a WebView download by saving the file into the app's document directory, named after the
 * URL, and then opening it with an external app. DownloadTask gets the URL and the target path.
 * When it finishes, the callback receives the saved path, opens it through FileOpener and finishes
 * the detail activity. If no app can open the file, Word files also launch a fixed package, and a
 * toast asks the user to install suitable software.
 */
package net.synero.shzh.xgzl.sy.yacx;

import android.content.ActivityNotFoundException;
import android.util.Log;
import android.webkit.DownloadListener;
import android.widget.Toast;

import java.io.File;

import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.update.DownloadCallback;
import net.synero.shzh.update.DownloadErrorListener;
import net.synero.shzh.update.DownloadTask;
import net.synero.util.AppLauncher;
import net.synero.util.FileChecker;
import net.synero.util.FileOpener;

final class FileDownloadListener implements DownloadListener {
	final XGZLDetailActivity activity;

	FileDownloadListener(XGZLDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Log.d(activity.tag, "The Download File Url=" + url);
		String downPath = ShzhCommon.getDocumentDir(activity) + File.separator
				+ FileChecker.getFileName(url);
		// 错误处理时调用该Listener
		DownloadErrorListener errorListener = new DownloadErrorListener() {
		};
		// 下载后处理调用该Listener
		DownloadCallback callback = new DownloadCallback() {
			@Override
			public final void onResult(Object... params) {
				// The first callback parameter is the saved file path as a String.
				String saveFilePath = (String) params[0];
				try {
					File file1 = new File(saveFilePath);
					FileOpener.openFile(file1, activity);
					// The detail screen is closed only when opening succeeded; on failure the user
					// stays on it.
					activity.finish();
				} catch (ActivityNotFoundException e) {
					// The suffix checks are ".doc" and "docx", so both old and new Word names
					// match.
					if(saveFilePath.endsWith(".doc")||saveFilePath.endsWith("docx")){
						AppLauncher.launch(activity, "cn.wps.moffice_eng");
					}
					Toast.makeText(activity, "手机无法打开文件，请下载相关软件！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		DownloadTask downloadTask = new DownloadTask(activity, false);
		downloadTask.setCallback(callback);
		downloadTask.setErrorListener(errorListener);
		// Argument order matters to DownloadTask: source URL first, destination path second.
		downloadTask.execute(new String[] { url, downPath });
	}

}
