/*
 * Finds every ICONBYANDROID value in a JSON string, splits each on semicolons into icon URLs, and
 * downloads each into iconDir unless a valid file is already there. It runs as the background body
 * of a JsonRequestTask. onStart and onResult pass through to the wrapped callback, and progress is
 * dropped.
 */
package net.synero.shzh.common;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.synero.util.FileChecker;
import net.synero.util.FileOpener;

import org.apache.commons.lang3.StringUtils;

/**
 * 图标获取(内部使用)
 * 
 */
final class IconDownloadTask implements TaskCallback {

	private final TaskCallback callback;

	private final String json;

	private final String iconDir;

	IconDownloadTask(TaskCallback callback, String json, String iconDir) {
		this.callback = callback;
		this.json = json;
		this.iconDir = iconDir;
	}

	@Override
	public Object runInBackground(Object... params) {
		Pattern pattern = Pattern.compile("\"ICONBYANDROID\":\"(.*?)\"");
		// downloadFile cannot create the file when the icon folder is missing
		FileOpener.ensureDir(iconDir);
		Matcher matcher = pattern.matcher(json);
		String iconString;
		while (matcher.find()) {
			iconString = matcher.group(1);
			if (!StringUtils.isEmpty(iconString)) {
				String[] iconArray = StringUtils.split(iconString, ';');
				for (int i = 0; i < iconArray.length; i++) {
					if (!StringUtils.isEmpty(iconArray[i])) {
						// JSON escapes slashes as \/, so they are turned back into plain slashes
						// before the URL is used.
						iconArray[i] = StringUtils.replace(iconArray[i],
								"\\/", "/");
						// 取最后一个'/'之后的部分作为文件名
						String iconUrl = iconArray[i];
						int lastSlash = iconUrl.lastIndexOf("/");
						String fileName = "";
						// Because the check is lastSlash > 0, a URL with no slash or only a
						// leading one gets an empty name, and the path is iconDir itself.
						if (lastSlash > 0) {
							fileName = iconUrl.substring(lastSlash + 1);
						}
						String iconfilePath = iconDir + fileName;
						// Valid files already on disk are skipped, so repeated runs fetch only
						// icons that are missing.
						if (!FileChecker.isFileValid(iconfilePath)) {
							FileChecker.downloadFile(iconfilePath,
									iconArray[i], true);
						}
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onStart() {
		callback.onStart();
	}

	@Override
	public void onResult(Object element) {
		callback.onResult(element);
	}

	@Override
	public void onProgress(Object... progress) {
	}
}
