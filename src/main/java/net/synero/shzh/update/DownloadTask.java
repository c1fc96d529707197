/*
 * Downloads one URL to a local file on an AsyncTask worker thread and shows a horizontal progress
 * dialog meanwhile. onPreExecute builds the dialog on the UI thread. doInBackground runs download,
 * which streams the body in 64 KB chunks and publishes one reused Message per chunk.
 * onProgressUpdate copies the fields text and progress into the dialog; it reads these fields, not
 * the Message. onPostExecute dismisses the dialog, shows the final text unless the result is
 * STATE_DONE, and passes savePath to the callback on STATE_DONE.
 */
package net.synero.shzh.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.format.Formatter;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import net.synero.util.FileOpener;
import net.synero.util.Md5Encoder;

public final class DownloadTask extends AsyncTask<String, Object, Object> {
	private DownloadCallback callback;

	private DownloadErrorListener errorListener;

	private Context context;

	private int progress;
	private String text;

	/**
	 * Stays Integer.MAX_VALUE when the server sends no usable length, so the computed percentage
	 * stays 0 for any realistic size and the size text omits the total.
	 */
	private int totalLength = Integer.MAX_VALUE;

	private String url = null;

	private String savePath = null;
	// 下载进度框
	ProgressDialog progressDialog = null;
	// 文件输入流
	InputStream input = null;
	// 文件输出流
	FileOutputStream output = null;
	int count = 0;

	// 是否覆盖已存在的文件
	private boolean overwrite = true;
	// 状态常量,进度
	public final int STATE_PROGRESS = 0;
	// 状态常量,错误
	public final int STATE_ERROR = 1;
	// 状态常量,完成
	public final int STATE_DONE = 2;

	/**
	 * With overwrite true an existing file at the save path is deleted before downloading; with
	 * false the download is skipped and reported as STATE_DONE.
	 */
	public DownloadTask(Context context, boolean overwrite) {
		this.context = context;
		this.overwrite = overwrite;
	}

	/**
	 * Expects params[0] as the URL and params[1] as the target path; it returns a Message whose
	 * what is a STATE_ constant, obj the status text and arg1 the last percentage.
	 */
	private Object download(String... params) {
		Message message = new Message();
		message.obj = "下载文件...";
		message.what = STATE_PROGRESS;
		// With fewer than two parameters savePath stays null, and the result is STATE_ERROR.
		if (params.length < 2) {
			message.obj = "下载文件，传入的参数不对...";
			message.what = STATE_ERROR;
		} else {
			url = params[0];
			savePath = params[1];
			File file = new File(savePath);
			if (file.exists()) {
				if (overwrite) {
					file.delete();
				} else {
					text = "文件已存在！";
					message.obj = text;
					message.what = STATE_DONE;
					return message;
				}
			}

			// A false result from FileOpener.ensureDir for the parent directory ends the download
			// before any network access.
			if (!FileOpener.ensureDir(file.getParent())) {
				text = "无法将文件写入到指定的文件!";
				message.obj = text;
				message.what = STATE_ERROR;
				return message;
			}

			// URLUtil.isNetworkUrl accepts only http and https addresses.
			if (!URLUtil.isNetworkUrl(url)) {
				text = "网络连接失败或无效的下载地址!";
				message.obj = text;
				message.what = STATE_ERROR;
				return message;
			}
			InputStream inStream = null;
			FileOutputStream outStream = null;
			// 已下载的字节数
			int downloaded = 0;
			try {
				URL myFileUrl = new URL(url);
				URLConnection conn = myFileUrl.openConnection();
				conn.connect();
				inStream = conn.getInputStream();
				if (inStream == null) {
					text = "服务器端文件不存在!";
					message.obj = text;
					message.what = STATE_ERROR;
					return message;
				}

				// 所下载的文件大小
				if (conn.getContentLength() > 0)
					totalLength = conn.getContentLength();
				outStream = new FileOutputStream(file);

				byte b[] = new byte[1024 * 64];
				int j = 0;
				while ((j = inStream.read(b)) != -1) {
					outStream.write(b, 0, j);
					downloaded += j;
					// The long cast keeps the product from overflowing int: 30,000,000 bytes times
					// 100 is 3,000,000,000. With a total of 2,000,000 and 500,000 bytes received,
					// progress is 25.
					progress = (int) ((long) downloaded * 100 / totalLength);
					// A body longer than the announced length would push the value past 100, for
					// example 1,100 of 1,000 bytes gives 110, so it is held at 99.
					if (progress > 100) {
						progress = 99;
					}
					// text is a field because onProgressUpdate reads it on the UI thread instead
					// of the Message contents.
					text = "文件下载中...\n[" + Formatter.formatFileSize(context, downloaded)
							+ (totalLength == Integer.MAX_VALUE ? "" : "/" + Formatter.formatFileSize(context, totalLength)) + "]";
					message.obj = text;
					message.arg1 = progress;
					message.what = STATE_PROGRESS;
					// 通知界面刷新进度
					publishProgress(message);
				}
				outStream.flush();
				outStream.close();
				inStream.close();
				text = "文件下载完毕";
				message.obj = text;
				message.arg1 = progress;
				message.what = STATE_DONE;
			} catch (MalformedURLException e) {
				text = "网络连接失败或无效的下载地址!异常信息:" + e.toString();
				message.obj = text;
				message.what = STATE_ERROR;
			} catch (FileNotFoundException e) {
				text = "服务端文件不存在，文件存储失败! 异常信息:" + e.toString();
				message.obj = text;
				message.what = STATE_ERROR;
			} catch (IOException e) {
				file.delete();
				text = "网络连接失败或无效的下载地址!异常信息:" + e.toString();
				message.obj = text;
				message.what = STATE_ERROR;
			} finally {
				// Closes whatever was opened on any exit path; close errors are ignored.
				try {
					if (outStream != null) {
						outStream.close();
					}
					if (inStream != null) {
						inStream.close();
					}
				} catch (Exception ex) {

				}
			}
		}
		return message;
	}

	public void setErrorListener(DownloadErrorListener listener) {
		errorListener = listener;
	}

	public void setCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	// 在后台线程中执行下载
	@Override
	protected Object doInBackground(String... params) {
		return download(params);
	}

	/**
	 * Runs on the UI thread with the Message returned by download.
	 */
	protected void onPostExecute(Object result) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		Message message = (Message) result;
		String msg = (String) message.obj;
		switch (message.what) {
		case STATE_ERROR:
			// 显示错误提示信息
			Md5Encoder.showMessage(context, msg);
			if (errorListener != null) {
				Object[] errorParams = new Object[] { msg };
			}
			break;
		case STATE_DONE:
			if (callback != null) {
				// savePath was set in download, so this also fires for an existing file kept when
				// overwrite is false.
				callback.onResult(savePath);
			}
			break;
		default:
			// 显示提示信息
			Md5Encoder.showMessage(context, msg);
			break;
		}
		super.onPostExecute(result);
	}

	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setTitle("请稍候...");
		progressDialog.setMessage("开始下载文件...");
		progressDialog.setCancelable(true);
		progressDialog.show();

		super.onPreExecute();
	}

	/**
	 * Only STATE_PROGRESS updates change the dialog; the dialog shows the shared fields text and
	 * progress.
	 */
	protected void onProgressUpdate(Object... values) {
		Message message = (Message) values[0];
		switch (message.what) {
		case STATE_PROGRESS:
			progressDialog.setMessage(text);
			progressDialog.setProgress(progress);
			break;
		}
		super.onProgressUpdate(values);
	}
}
