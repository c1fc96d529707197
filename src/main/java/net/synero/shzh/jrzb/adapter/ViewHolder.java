/*
 * Caches the checkbox, name and icon of one area tree row, so AreaTreeAdapter binds recycled rows
 * without repeated view lookups.
 */
package net.synero.shzh.jrzb.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 区域树列表项的控件缓存
 * 
 */

final class ViewHolder {
	CheckBox checkBox;
	TextView name;
	ImageView icon;
	final AreaTreeAdapter adapter;

	ViewHolder(AreaTreeAdapter adapter) {
		this.adapter = adapter;
	}
}
