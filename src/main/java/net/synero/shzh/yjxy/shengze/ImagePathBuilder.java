/*
 * Builds the path for a new camera photo: a timestamped .jpg name inside an Images folder under
 * the app tag on external storage. getImagePath creates that folder if needed. newImageFilePath
 * returns "" when external storage is not mounted or the folder is missing, and callers treat ""
 * as failure.
 */
package net.synero.shzh.yjxy.shengze;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.common.ShzhCommon;

/**
 * 相机要创建图片存储路径
 */
public final class ImagePathBuilder {
	private Context context;

	/**
	 * 构造函数
	 */
	public ImagePathBuilder(Context context) {
		this.context = context;
	}

	/**
	 * 创建图片的存储路径
	 * 
	 * @return 缓冲照片的路径
	 */
	public String newImageFilePath() {
		String imagePath = "";
		// Names have one-second resolution, so two calls within the same second give the same file
		// name and the second photo overwrites the first.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		String str = formatter.format(date); // 存储的照片名
		String root = this.getImagePath(context);
		File path = new File(root);
		// getImagePath returns "" when storage is not mounted, and new File("") does not exist, so
		// that case also ends here with "".
		if (!path.exists()) {
			imagePath = "";
		} else {
			String imageCachePath = path.getAbsolutePath();
			// For example, folder <storage>/<tag>/Images and stamp 20240101_093005 give
			// <storage>/<tag>/Images/20240101_093005.jpg.
			imageCachePath += File.separator + str + ".jpg";
			imagePath = imageCachePath;
		}
		return imagePath;
	}

	private String getImagePath(Context context) {
		String path = "";
		// Unless storage is mounted, path stays "" and no folder is created.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File storageDir = Environment.getExternalStorageDirectory();
			String appName = ShzhCommon.getAppTag(context) + "";
			String imagePath = appName + File.separator + "Images";
			storageDir = new File(storageDir, imagePath);
			if (!storageDir.exists()) {
				storageDir.mkdirs();
			}
			path = storageDir.getAbsolutePath();
		}
		return path;
	}
}
