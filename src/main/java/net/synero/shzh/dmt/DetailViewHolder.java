/*
 * Holds one detail row's looked-up views and file path so recycled rows skip findViewById.
 */
package net.synero.shzh.dmt;

import android.widget.ImageView;
import android.widget.TextView;

final class DetailViewHolder {
	final DetailAdapter adapter;
	String path;
	ImageView picView;
	TextView nameView;
	ImageView deleteView;

	DetailViewHolder(DetailAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
