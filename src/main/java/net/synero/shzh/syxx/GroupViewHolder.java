/*
 * Caches a group row's station-name view, kept in the row's tag for reuse.
 */
package net.synero.shzh.syxx;

import android.widget.TextView;

final class GroupViewHolder {

	final StationListAdapter adapter;

	GroupViewHolder(StationListAdapter adapter) {
		this.adapter = adapter;
	}

	TextView stationName;
}
