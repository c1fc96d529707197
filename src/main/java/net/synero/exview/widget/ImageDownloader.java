/*
 * Loads bitmaps from URLs on a five-thread pool and delivers them through a Handler created in the
 * constructor, so the object must be built on a thread with a Looper. With a non-empty cacheDir,
 * load reuses a cached file named after the URL's last path segment or downloads it first, while
 * loadNamed always downloads to the given name. With an empty cacheDir both decode straight from
 * the network stream. Downloads are written to a temp file in the cache directory and renamed into
 * place, so a partial download never carries the final name.
 */
package net.synero.exview.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import net.synero.util.FileChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageDownloader
{
  ExecutorService executor;
  final Handler mainHandler;
  private final String tag;
  /**
   * File names are appended directly, so this must end with a separator: "/data/c" plus "a.png"
   * gives "/data/ca.png", which cachePathOf rejects.
   */
  String cacheDir;

  public ImageDownloader(String cacheDir)
  {
    this.executor = Executors.newFixedThreadPool(5);
    this.mainHandler = new Handler();
    this.tag = getClass().getSimpleName();
    this.cacheDir = cacheDir;
    File dir = new File(this.cacheDir);
    if (!dir.exists())
      dir.mkdirs();
  }

  /**
   * The byte argument is ignored; this constructor differs from the first only in clearing an
   * oversized cache.
   */
  public ImageDownloader(String cacheDir, byte unused)
  {
    this.executor = Executors.newFixedThreadPool(5);
    this.mainHandler = new Handler();
    this.tag = getClass().getSimpleName();
    this.cacheDir = cacheDir;
    File dir = new File(this.cacheDir);
    if (!dir.exists())
      dir.mkdirs();
    // clear the cache once it grows beyond 1 MB
    if (FileChecker.getFolderSize(dir) > 1048576L)
    {
      FileChecker.deleteFolder(this.cacheDir);
      dir.mkdirs();
    }
  }

  /**
   * Copies the stream into a temporary file 128 bytes at a time until read returns 0 or -1, then
   * moves it to the cache file.
   */
  private String downloadTo(String url, String fileName)
    throws IOException
  {
    Log.d(this.tag, "下载图片：" + url);
    String path = cachePathOf(fileName);
    File temp = File.createTempFile("img", null, new File(this.cacheDir));
    try
    {
      InputStream input = new URL(url).openStream();
      FileOutputStream output = new FileOutputStream(temp);
      byte[] buffer = new byte[128];
      int read = 0;
      while ((read = input.read(buffer)) > 0)
        output.write(buffer, 0, read);
      output.flush();
      output.close();
      // The final name appears only after the whole stream has been written and closed.
      if (!temp.renameTo(new File(path)))
        throw new IOException("Cannot move " + temp + " to " + path);
    }
    catch (IOException e)
    {
      // On any I/O failure the temp file is removed and the exception is passed on to the caller.
      temp.delete();
      throw e;
    }
    return path;
  }

  /**
   * Resolves both paths canonically and requires the target to lie under the cache directory; the
   * separator is appended so a base of "/data/cache" does not also admit "/data/cache2/x", and a
   * name like "../x" is rejected.
   */
  private String cachePathOf(String fileName)
    throws IOException
  {
    String path = this.cacheDir + fileName;
    String base = new File(this.cacheDir).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    if (!target.startsWith(base.endsWith(File.separator) ? base : base + File.separator))
      throw new IOException("Invalid file name: " + fileName);
    return path;
  }

  static String fileNameOf(String url)
  {
    int start = url.lastIndexOf("/") + 1;
    return url.substring(start);
  }

  public final void load(final String url, final LoadCallback callback)
  {
    executor.submit(new Runnable() {
      public final void run() {
        try {
          final Bitmap bitmap;
          if (!cacheDir.equals("")) {
            String path = ImageDownloader.this.cachePathOf(ImageDownloader.fileNameOf(url));
            // reuse the cached file if present, otherwise download it first
            bitmap = BitmapFactory.decodeFile(!new File(path).exists()
                ? ImageDownloader.this.downloadTo(url, ImageDownloader.fileNameOf(url)) : path);
          }
          else {
            bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
          }
          // The callback runs on the Handler's thread, not on the pool thread.
          mainHandler.post(new Runnable() {
            public final void run() {
              executor.shutdown();
              if (callback != null)
                callback.onLoaded(bitmap);
            }
          });
        }
        catch (Exception e) {
          // Wrapped and rethrown on the pool thread without calling the callback; with submit it
          // ends up in the Future, which is not kept.
          throw new RuntimeException(e);
        }
      }
    });
  }

  public final void loadNamed(final String url, final String name, final LoadCallback callback)
  {
    executor.submit(new Runnable() {
      public final void run() {
        try {
          final Bitmap bitmap;
          if (!cacheDir.equals("")) {
            String cachedPath = cacheDir + name;
            // Unlike load, an existing file with this name is not reused; it is downloaded again
            // and replaced.
            bitmap = BitmapFactory.decodeFile(downloadTo(url, name));
          }
          else {
            bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
          }
          mainHandler.post(new Runnable()
           {
            public final void run() {
              ImageDownloader.this.executor.shutdown();
              if (callback != null)
                callback.onLoaded(bitmap);
            }
          });
        }
        catch (Exception e) {
          // onError runs on the pool thread, not through mainHandler, and callback must be
          // non-null here or this line throws.
          callback.onError();
          throw new RuntimeException(e);
        }
      }
    });
  }
}
