/*
 * Caches one media row's views and file path so a recycled row skips repeated view lookups; it is
 * stored as the row's tag.
 */
package net.synero.shzh.xqcheck;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 照片查看holder
 */
final class MediaViewHolder {
	/** 图片显示 */
	ImageView thumbnailView;
	/** 图片名称 */
	TextView nameView;
	/** 图片删除 */
	ImageView deleteButton;

	/** 图片路径 */
	String path;

	final MediaListAdapter2 adapter;

	MediaViewHolder(MediaListAdapter2 adapter) {
		this.adapter = adapter;
	}
}
