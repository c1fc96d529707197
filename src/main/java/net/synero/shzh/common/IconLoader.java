/*
 * Resolves an icon in three tiers: first a valid file at the given path, then a bundled resource
 * found by name in ShzhCommon.iconIds, then the default drawable. downloadIcons starts the
 * background task that fills the icons folder under the network image directory, so later loads
 * can take the first tier.
 */
package net.synero.shzh.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import net.synero.shzh.R;
import net.synero.util.FileChecker;

/**
 * 与图标资源有关的功能
 * 
 */
public final class IconLoader {

	/**
	 * 根据指定的路径加载图标资源
	 * 
	 * @param path
	 *            图标的路径
	 * @param iconName
	 *            图标响应的ID
	 * @param context
	 * @return Drawable
	 */
	public static Drawable loadIcon(String path, String iconName,
			Context context) {
		Drawable icon;
		if (FileChecker.isFileValid(path)) {
			icon = Drawable.createFromPath(path);
			// createFromPath yields null for a file it cannot decode, so the default drawable is
			// used instead.
			if (icon == null) {
				icon = context.getResources()
						.getDrawable(R.drawable.defaluticon);
			}
		} else if (ShzhCommon.iconIds.containsKey(iconName)) {
			icon = context.getResources().getDrawable(
					((Integer) ShzhCommon.iconIds.get(iconName)).intValue());
		} else {
			icon = context.getResources().getDrawable(R.drawable.defaluticon);
		}
		return icon;
	}

	/**
	 * 下载指定数据源对应的所有图标
	 * 
	 * @param context
	 * @param data
	 *            数据源
	 * @param finalCallback
	 *            回调
	 */
	public static void downloadIcons(Context context, String data,
			TaskCallback finalCallback) {
		String imgdir = ShzhCommon.getNetImageDir(context);
		String iconDir = imgdir + "/icons/";
		TaskCallback downloadCallback = new IconDownloadTask(finalCallback,
				data, iconDir);
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(downloadCallback).execute(new Void[] { null });
	}
}
