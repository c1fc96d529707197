/*
 * Downloads one URL to a local file on its own thread and reports each stage to a Handler. Every
 * report goes through sendProgress as a message with what = 2 and a Bundle holding the percent, a
 * text message, an error flag and the target path. run moves through URL checks, folder creation,
 * the copy loop and a final success, cancel or error report. cancel, called from another thread,
 * only changes runState (and errorFlag if running), which the copy loop checks after each 512-byte
 * read.
 */
package net.synero.shzh.xqcheck.db;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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

/**
 * 文件下载线程类
 * 
 */
public final class FileDownloadThread extends Thread {
	// 成员变量
	private Context context;
	private String url;
	private String filePath;
	private Handler handler;
	/**
	 * 1 while run is working; 0 before start, after any finish and after cancel.
	 */
	private int runState;
	/**
	 * Integer.MAX_VALUE means the size is unknown; it is replaced only by a positive content
	 * length.
	 */
	private int totalBytes;
	private int progress;
	private String message;
	/**
	 * 1 marks failure or cancellation in reports, 0 otherwise.
	 */
	private int errorFlag;

	/**
	 * 初始化FileDownloadThread对象
	 * 
	 * @param context
	 * @param handler
	 *            回调句柄
	 * @param fileUrl
	 *            下载地址
	 * @param sdCardPath
	 *            本地路径
	 */
	public FileDownloadThread(Context context, Handler handler, String fileUrl,
			String sdCardPath) {
		this.context = context;
		this.totalBytes = Integer.MAX_VALUE;
		this.url = fileUrl;
		this.filePath = sdCardPath;
		this.handler = handler;
		this.progress = 0;
		this.message = "正在获取下载文件信息...";
		this.errorFlag = 0;
	}

	/**
	 * 向主窗口发送进度消息
	 * 
	 */
	private void sendProgress() {
		Message msg = this.handler.obtainMessage();
		Bundle msgData = new Bundle();
		// Key total carries the percent from 0 to 100, not a byte count.
		msgData.putInt("total", this.progress);
		msgData.putString("message", this.message);
		msgData.putInt("iserror", this.errorFlag);
		msgData.putString("file", this.filePath);
		msg.setData(msgData);
		msg.what = 2;
		this.handler.sendMessage(msg);
	}

	/**
	 * 取消或中断下载线程
	 * 
	 */
	public void cancel() {
		// Only a running download is reported as an error; cancelling before or after run leaves
		// errorFlag as it is.
		if (this.runState == 1)
			this.errorFlag = 1;
		this.runState = 0;
	}

	@Override
	public void run() {
		InputStream in = null;
		FileOutputStream out = null;

		// 发送初始进度
		this.runState = 1;
		this.progress = 0;
		this.message = "文件下载中...";
		this.errorFlag = 0;
		sendProgress();

		// 判定Url是否有效
		if (this.url.equals("") || this.totalBytes <= 0) {
			this.errorFlag = 1;
			this.runState = 0;
			this.message = "无效的文件地址!";
			sendProgress();
			return;
		}

		// 在本地建立空文件
		File file = new File(this.filePath);
		// Removes a leftover file from an earlier download before the folder check and the copy.
		if (file.exists())
			file.delete();

		// 确保文件路径存在
		if (!FileOpener.ensureDir(file.getParent())) {
			this.errorFlag = 1;
			this.runState = 0;
			this.message = "无法将文件写入到指定的文件!";
			sendProgress();
			return;
		}

		// 文件下载
		try {
			// Only http and https URLs pass; any other scheme is reported as a connection failure
			// without opening anything.
			if (!URLUtil.isNetworkUrl(this.url)) {
				this.errorFlag = 1;
				this.runState = 0;
				this.message = "网络连接失败或无效的下载地址!";
				sendProgress();
				return;
			} else {
				URL url = new URL(this.url);
				URLConnection con = url.openConnection();
				con.connect();
				in = con.getInputStream();
				if (in == null) {
					this.errorFlag = 1;
					this.runState = 0;
					this.message = "服务器端文件不存在!";
					sendProgress();
					return;
				}
				if (this.totalBytes == Integer.MAX_VALUE) {
					// getContentLength returns -1 when the server sends no length; a length of 0 or
					// less leaves totalBytes at Integer.MAX_VALUE ("size unknown").
					int contentLength = con.getContentLength();
					if (contentLength > 0)
						this.totalBytes = contentLength;
				}
				out = new FileOutputStream(file);
				byte[] buffer = new byte[512];
				int readSize = 0;
				int readCount = 0;
				while ((readSize = in.read(buffer)) > 0) {
					out.write(buffer, 0, readSize);
					readCount += readSize;
					// The long cast keeps readCount*100 from overflowing int past about 21 MB;
					// e.g. 1,024 of 2,048 bytes gives 50. With the size unknown the divisor is
					// Integer.MAX_VALUE, so the percent stays near 0, and 100 is held back at 99
					// until the loop ends.
					this.progress = (int) ((long) readCount * 100 / this.totalBytes);
					if (this.progress >= 100) {
						this.progress = 99;
					}
					this.message = "文件下载中...\n["
							+ Formatter.formatFileSize(this.context, readCount)
							+ (this.totalBytes == Integer.MAX_VALUE ? "" : "/"
							+ Formatter.formatFileSize(this.context,
									this.totalBytes)) + "]";
					// After cancel no further progress is sent, and the next check breaks out of
					// the loop.
					if (this.runState != 0) {
						sendProgress();
					}
					if (this.runState != 1) {
						break;
					}
				}
				out.flush();
				out.close();
				in.close();
				// runState is 0 here only after cancel; that path reports errorFlag 1 with an
				// empty message, while the normal path reports 100 and completion.
				if (this.runState == 0) {
					this.errorFlag = 1;
					this.message = "";
					sendProgress();
				} else {
					this.runState = 0;
					this.message = "下载完成!";
					this.progress = 100;
					sendProgress();
				}
			}
		} catch (MalformedURLException ex) {
			this.errorFlag = 1;
			this.runState = 0;
			this.message = "网络连接失败或无效的下载地址!";
			sendProgress();
		} catch (FileNotFoundException ex) {
			this.errorFlag = 1;
			this.runState = 0;
			this.message = "文件存储失败!";
			sendProgress();
		} catch (IOException ex) {
			this.errorFlag = 1;
			this.runState = 0;
			this.message = "网络连接失败或无效的下载地址!";
			sendProgress();
		} finally {
			// Closes the streams on early returns and exceptions too; errors from close are
			// discarded.
			try {
				if (null != out)
					out.close();
				if (null != in)
					in.close();
			} catch (Exception ex) {
			}
		}
	}
}
