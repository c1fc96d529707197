package net.synero.shzh.common.pic;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 离线图片的下载处理任务，已缓存的图片不再下载
 * 
 */
final class ImageDownloadTask extends AsyncTask<String, Integer, Integer> {
	final PlaybackController owner;

	ImageDownloadTask(PlaybackController owner) {
		super();
		this.owner = owner;
	}

	@Override
	protected Integer doInBackground(String... params) {
		return downloadImages(params);
	}

	private Integer downloadImages(String... params) {
		String filePath;
		// An empty image dir means external storage is unavailable, so nothing is downloaded.
		if (ShzhCommon.getNetImageDir(owner.context).equals("")) {
			// 外部存储不可用，无法离线存储备份图片
			return 0;
		} else {
			// 获取图片列表，已存在的文件不再下载
			String data = HttpUtils.get(params[0]);
			if (!data.equals("")) {
				JSONObject jsonObj;
				try {
					jsonObj = new JSONObject(data);
					String statu = jsonObj.getString("STATU").toUpperCase();
					if (statu.equals("SUCCESS")) {
						JSONArray resultJson = jsonObj.getJSONArray("RESULT");

						// Starts at length-2, so the last entry is skipped here; showImage fetches
						// it on display instead.
						for (int i = resultJson.length() - 2; i >= 0; i--) {
							String path = resultJson.getJSONObject(i)
									.getString("URL");
							String nomediaFolder = ShzhCommon
									.getNetImageDir(owner.context)
									+ "/"
									+ owner.folder + "/";

							// 文件名称
							String fileName = path.substring(path
									.lastIndexOf("/") + 1);
							// 判断是否存在 不存在则下载.
							filePath = nomediaFolder + fileName;
							if (!owner.fileExists(nomediaFolder)) {
								ShzhCommon.createAppDir(owner.context, nomediaFolder);
							}
							if (!owner.fileExists(filePath)) {
								PlaybackController.downloadFile(path, filePath);
							}
							owner.downloadedFrom = i;
						}
					}
				} catch (JSONException e) {
					// A JSON error returns null rather than a count.
					return null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns the controller's count, not the number of files downloaded.
		return owner.count;
	}
}
