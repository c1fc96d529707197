/*
 * Steps through a JSON array of items that each carry a URL and a TIME, showing one image at a
 * time with a date label, a progress bar and play, previous and next buttons. loadImages names and
 * sizes the cache folder and starts an ImageDownloadTask. resultListener then takes the item list,
 * picks the start position and calls showImage, which loads the bitmap through ImageDownloader and
 * updates the label. While playing is set, each loaded bitmap queues a message to PlaybackHandler,
 * which advances through nextClickListener. PlaybackHandler also reads and writes position, count
 * and playing.
 */
package net.synero.shzh.common.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import net.synero.exview.widget.LoadCallback;
import net.synero.exview.widget.ImageDownloader;
import net.synero.exview.widget.ImageScale;
import net.synero.shzh.R;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.FileChecker;
import net.synero.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;

public final class PlaybackController {
	private final String tag = getClass().getSimpleName();

	ImageButton playButton = null;
	private ImageButton previousButton = null;

	private ImageButton nextButton = null;
	ImageScale imageView = null;
	TextView dateView = null;
	String folder = null;
	ProgressBar progressBar = null;

	Context context;
	JSONArray items;
	int count;
	int position = 0;

	// 是否在播放中
	public boolean playing = false;

	// 播放处理器
	PlaybackHandler playHandler = new PlaybackHandler(this);

	/**
	 * 
	 * 后台下载已完成到的位置
	 */
	int downloadedFrom = 0;

	// 播放恢复位置
	int resumePosition = 0;

	// 缓存限制
	private long cacheLimit = 10 * 1024 * 1024;

	/**
	 * Start item read from APPEXT by PicActivity; -1 makes resultListener start at the last item
	 * instead.
	 */
	int startIndex = -1;

	// 是否使用图片缓存
	private boolean useCache = true;

	public PlaybackController(Context context, View parentView, int pos,
			boolean useCache) {
		playButton = (ImageButton) parentView.findViewById(R.id.play);
		previousButton = (ImageButton) parentView.findViewById(R.id.previous);
		nextButton = (ImageButton) parentView.findViewById(R.id.next);
		imageView = (ImageScale) parentView.findViewById(R.id.img_view);
		dateView = (TextView) parentView.findViewById(R.id.date);
		progressBar = (ProgressBar) parentView
				.findViewById(R.id.progressbar_updown);

		playButton.setOnClickListener(playClickListener);
		previousButton.setOnClickListener(previousClickListener);
		nextButton.setOnClickListener(nextClickListener);

		this.context = context;
		this.startIndex = pos;
		this.useCache = useCache;
	}

	final String getTime(int position) {
		String time = null;
		try {
			time = items.getJSONObject(position).getString("TIME");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * Creates the folder if needed. When the folder's total size exceeds cacheSize, the whole
	 * folder is deleted and recreated rather than trimmed: with the 10 MiB cacheLimit, a 12 MiB
	 * folder is emptied. The method always returns true.
	 */
	private static boolean ensureCacheSize(String path, long cacheSize) {
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		if (FileChecker.getFolderSize(file) > cacheSize) {
			FileChecker.deleteFolder(path);
			file.mkdirs();
		}
		return true;
	}

	/**
	 * 下载图片到本地文件
	 * 
	 * @param url
	 * @param filePath
	 * @return 本地文件路径
	 */
	static String downloadFile(String url, String filePath) throws IOException {
		// The URL stream is opened before the output file is created, so a failed connection
		// leaves no file behind.
		InputStream is = new URL(url).openStream();
		FileOutputStream fos = new FileOutputStream(filePath);
		// Copies in 128-byte reads. On an exception the partial file is deleted.
		byte[] buff = new byte[128];
		int len = 0;
		try {
			while ((len = is.read(buff)) > 0) {
				fos.write(buff, 0, len);
			}
			fos.flush();
		} catch (IOException e) {
			fos.close();
			new File(filePath).delete();
			throw e;
		}
		fos.close();
		return filePath;
	}

	/**
	 * 文件是否存在
	 * 
	 * @param strPath
	 * @return
	 */
	static boolean fileExists(String strPath) {
		File file = new File(strPath);
		return file.exists();
	}

	/**
	 * 显示当前位置的图片
	 */
	private void showImage() {
		try {
			String path = items.getJSONObject(position).getString("URL");
			String time = getTime(position);
			String encodePath = HttpUtils.urlEncodeCjk(path, "UTF-8");
			String nomediaFolder = ShzhCommon.getNetImageDir(context)
					.equals("") ? "" : ShzhCommon.getNetImageDir(context)
					+ "/" + folder + "/";

			// 初始化显示的图片
			String fileName = encodePath.substring(encodePath
					.lastIndexOf("/") + 1);

			if (!fileExists(nomediaFolder + fileName)) {
				progressBar.setVisibility(View.VISIBLE);
			}
			new ImageDownloader(nomediaFolder).load(encodePath,
					new LoadCallback() {
						@Override
						public void onLoaded(Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);

								progressBar.setVisibility(View.GONE);

								// Autoplay tick: the next step is queued one second after each
								// image appears, so a slow download stretches the interval.
								if (playing) {
									playHandler.sendEmptyMessageDelayed(0,
											1000);
								}
							}
						}

						@Override
						public void onError() {
						}
					});
			// Shows the item's time and a 1-based counter, e.g. position 2 of 10 gives "  (3/10)".
			dateView.setText(time + "  (" + (position + 1) + "/" + count
					+ ")");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清理缓存目录
	 */
	public final void clearCache() {
		// A limit of 0 makes any non-empty folder be deleted and recreated empty.
		String cacheDir = ShzhCommon.getNetImageDir(context) + "/" + folder
				+ "/";
		Log.d(tag, "清除缓存文件夹  " + cacheDir);
		ensureCacheSize(cacheDir, 0);
	}

	/**
	 * @描述：加载图片
	 * 
	 */
	public final void loadImages(String url, String date) {
		// The url becomes the name of the cache subfolder, and showImage and clearCache build
		// their paths from it.
		this.folder = url;
		String cacheDir = ShzhCommon.getNetImageDir(context) + "/" + folder
				+ "/";
		if (useCache) {
			ensureCacheSize(cacheDir, cacheLimit);
		} else {
			clearCache();
		}

		// 创建隐藏文件夹
		File noMediaFolder = new File(cacheDir + "/.nomedia/");
		if (!noMediaFolder.exists()) {
			noMediaFolder.mkdirs();
		}
		new ImageDownloadTask(this).execute(date);
	}

	public View.OnClickListener playClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (count != 0) {
				if (playing) {
					playing = false;
					// 记录播放的位置
					resumePosition = position;
					playButton.setImageResource(R.drawable.play_change);
				} else {
					playing = true;
					// When downloadedFrom is above 1, position becomes the larger of
					// downloadedFrom - 1 and resumePosition; for example, 6 and 3 give 5, and the
					// call below then shows item 6.
					if (downloadedFrom - 1 > 0) {
						// 保持播放的位置，如果之前离开的位置已经下载过了，则使用下载的位置
						position = (downloadedFrom - 1 > resumePosition) ? downloadedFrom - 1
								: resumePosition;
						resumePosition = 0;
					}
					playButton.setImageResource(R.drawable.btn_pause);
					// Shows the item after position at once; later steps come from the delayed
					// messages queued in showImage.
					nextClickListener.onClick(null);
				}
			}
		}
	};

	public View.OnClickListener previousClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (count != 0) {
				// 在第一张时回到最后一张
				if (position == 0) {
					// Wraps from the first item to the last: with count 5, position 0 becomes 5
					// and then 4 after the decrement.
					position = count;
				}
				position = Math.max(position - 1, 0);
				position = Math.min(position, count - 1);
				showImage();
			}
		}
	};

	public View.OnClickListener nextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (count != 0) {
				if (position == count - 1) {
					position = 0;
					showImage();
				} else {
					// After PlaybackHandler sets position to -1 at the end of a run, this yields
					// 0, so the next press restarts from the first item.
					position = Math.max(position + 1, 0);
					position = Math.min(position, count - 1);
					showImage();
				}
			}
		}
	};

	/**
	 * 
	 * 图片列表加载结果的响应方法
	 */
	public LoadResultListener resultListener = new LoadResultListener() {

		@Override
		public synchronized void onSuccess(JSONArray data) {
			// count is updated even for an empty array, which disables the buttons, while items
			// keeps the previous array.
			count = data.length();
			if (count > 0) {
				if (startIndex != -1) {
					position = startIndex;
				} else {
					position = count - 1;
				}
				items = data;
				showImage();
			}
		}
	};

	/**
	 * LoadFailListener 加载图片数据的时候，无数据时的响应
	 */
	public LoadFailListener emptyListener = new LoadFailListener() {
		@Override
		public void onNoData() {
			imageView.setImageBitmap(null);
			dateView.setText("0/0");
		}
	};

}
