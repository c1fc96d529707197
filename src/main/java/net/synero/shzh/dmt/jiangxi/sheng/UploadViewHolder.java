/*
 * Holds one upload row's views and file path, kept in the row's tag by UploadMediaAdapter to avoid
 * repeated view lookups.
 */
package net.synero.shzh.dmt.jiangxi.sheng;

import android.widget.ImageView;
import android.widget.TextView;

final class UploadViewHolder {
	ImageView deleteView;
	ImageView picView;
	String path;
	TextView nameView;
	final UploadMediaAdapter adapter;

	UploadViewHolder(final UploadMediaAdapter paramUUploadListItem) {
		this.adapter = paramUUploadListItem;
	}
}
