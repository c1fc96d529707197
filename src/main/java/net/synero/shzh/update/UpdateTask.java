/*
 * Downloads a URL into a file on its own thread and reports each state to a Handler as what=2
 * messages. Each message's Bundle carries total (a percent), message and iserror. Checks run in
 * order: empty URL, parent directory, network-URL form, then the connection. Each failed check
 * sets error, posts one message and returns. The running flag is shared with cancel(), which
 * another thread calls. The copy loop reads it after every chunk and stops when it is 0.
 */
package net.synero.shzh.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.webkit.URLUtil;

import net.synero.util.FileOpener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class UpdateTask extends Thread {
  private String url;
  private String filePath;
  private Handler handler;
  private Context context;

  /**
   * This is 1 while a download runs and 0 otherwise. cancel() marks an error only when it changes
   * the flag from 1.
   */
  private int running;
  private int progress;
  private String message;
  private int error;

  /**
   * Integer.MAX_VALUE means the length is unknown. It is replaced by a positive Content-Length,
   * and the progress text leaves out the total while it keeps this value.
   */
  private int totalLength;

  public UpdateTask(Context context, Handler handler, String url,
          String filePath) {
    this.context = context;
    this.totalLength = Integer.MAX_VALUE;
    this.url = url; // 下载地址
    this.filePath = filePath; // 保存的文件路径
    this.handler = handler;

    this.progress = 0;
    this.message = "正在更新资料信息...";
    this.error = 0;
  }

  /**
   * Sends the current progress, message and error; the ints and the string reference are stored in
   * the Bundle when it is built.
   */
  private void notifyHandler() {
    Message msg = handler.obtainMessage();
    Bundle bundle = new Bundle();
    bundle.putInt("total", this.progress);
    bundle.putString("message", this.message);
    bundle.putInt("iserror", this.error);
    msg.setData(bundle);
    msg.what = 2;

    handler.sendMessage(msg);
  }

  /**
   * Only clears the flag. run() sets running to 1 when it starts, so a cancel made before that has
   * no effect.
   */
  public final void cancel() {
    if (this.running == 1) {
      this.error = 1;
    }
    this.running = 0;
  }

  @Override
  public final void run() {
    this.running = 1;
    this.progress = 0;
    this.message = "更新文件下载中...";
    this.error = 0;

    notifyHandler();

    if (this.url.equals("") || this.totalLength <= 0) {
      this.error = 1;
      this.running = 0;
      this.message = "无效的资料更新地址!";
      notifyHandler();

      return;
    }

    File file = new File(this.filePath);

    // The old file is removed so the download is written from an empty file, not over a previous
    // copy.
    if (file.exists()) {
      file.delete();
    }

    if (!FileOpener.ensureDir(file.getParent())) {
      this.error = 1;
      this.running = 0;
      this.message = "无法将文件写入到指定的文件!";
      notifyHandler();

      return;
    }

    if (!URLUtil.isNetworkUrl(this.url)) {
      this.error = 1;
      this.running = 0;
      this.message = "网络连接失败或无效的下载地址!";
      notifyHandler();

      return;
    }
    
    FileOutputStream fos = null;
    InputStream is = null;

    try {
      URL url = new URL(this.url);
      URLConnection conn = url.openConnection();
      conn.connect();

      is = conn.getInputStream();

      if (is == null) {
        this.error = 1;
        this.running = 0;
        this.message = "服务器端文件不存在!";
        notifyHandler();
        
        return;
      }

      // Only a positive Content-Length is used. Without one, progress is computed against
      // Integer.MAX_VALUE and stays at 0.
      if (this.totalLength == Integer.MAX_VALUE && conn.getContentLength() > 0) {
        this.totalLength = conn.getContentLength();
      }

      fos = new FileOutputStream(file);
      byte[] buffer = new byte[512];
      int bufferLength = 0;
      int writeLength = 0;
      int currentPos = 0;

      // 从输入流中读取数据
      while ((bufferLength = is.read(buffer)) > 0) {
        fos.write(buffer, 0, bufferLength);
        // bufferLength is reused as the running byte total. After chunks of 512 and 300 bytes,
        // currentPos becomes 812.
        bufferLength += currentPos;
        currentPos = bufferLength;
        // Example: with totalLength 2000 and 812 bytes written, this gives 40. The cap at 99 keeps
        // 100 for the completion message alone.
        writeLength = currentPos * 100 / this.totalLength;
        this.progress = writeLength;
        this.progress = this.progress >= 100 ? 99 : this.progress;

        this.message = "更新文件下载中...\n["
                + Formatter.formatFileSize(this.context, currentPos)
                + (this.totalLength == Integer.MAX_VALUE ? "" : "/"
                + Formatter.formatFileSize(this.context,
                        this.totalLength)) + "]";

        // After a cancel, no progress message is sent; the loop breaks and the block after the try
        // reports the cancellation.
        if (this.running != 0) {
          notifyHandler();
        }

        if (this.running == 1) {
          continue;
        }

        break;
      }

      fos.flush();
      fos.close();
      is.close();
    } catch (MalformedURLException e) {
      this.error = 1;
      this.running = 0;
      this.message = "网络连接失败或无效的下载地址!";
      notifyHandler();

      return;
    } catch (FileNotFoundException e) {
      this.error = 1;
      this.running = 0;
      this.message = "文件存储失败!";
      notifyHandler();

      return;
    } catch (IOException e) {
      this.error = 1;
      this.running = 0;
      this.message = "网络连接失败或无效的下载地址!";
      notifyHandler();

      return;
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
        if (is != null) {
          is.close();
        }
      } catch (Exception e) {
        // 忽略关闭流时的异常
      }
    }

    // running is 0 here only after cancel(). Then an error with empty text and the last progress
    // value is sent. Otherwise, progress reaches 100 only here.
    if (this.running == 0) {
      this.error = 1;
      this.message = "";
      notifyHandler();
    } else {
      this.running = 0;
      this.message = "更新完成!";
      this.progress = 100;
      notifyHandler();
    }
  }
}
