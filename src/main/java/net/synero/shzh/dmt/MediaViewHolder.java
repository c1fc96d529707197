/*
 * Holds one media row's looked-up views and file path so recycled rows skip findViewById.
 */
package net.synero.shzh.dmt;

import android.widget.ImageView;
import android.widget.TextView;

final class MediaViewHolder {
	final MediaAdapter adapter;
	String path;
	ImageView picView;
	TextView nameView;
	ImageView deleteView;

	MediaViewHolder(MediaAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
