/*
 * Caches a group row's name TextView so recycled rows skip the lookup.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.widget.TextView;

final class GroupHolder {
	final SoilGroupAdapter adapter;
	TextView nameView;

	GroupHolder(SoilGroupAdapter adapter) {
		this.adapter = adapter;
	}
}
