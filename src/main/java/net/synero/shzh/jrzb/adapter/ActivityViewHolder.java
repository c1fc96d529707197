package net.synero.shzh.jrzb.adapter;

import android.widget.TextView;

/**
 * 值班信息列表项的控件缓存: caption and value text of each of the five rows
 */
final class ActivityViewHolder {
	/**
	 * Each of the five rows has a caption (…Label) and a value (…Text).
	 */
	TextView dutyTimeLabel, adcdLabel, dutyPersonLabel, groupNameLabel, nameLabel;
	TextView dutyTimeText, adcdText, dutyPersonText, groupNameText, nameText;
	/**
	 * The adapter that created this holder.
	 */
	final JrzbActivityAdapter adapter;

	ActivityViewHolder(JrzbActivityAdapter adapter) {
		this.adapter = adapter;
	}
}
