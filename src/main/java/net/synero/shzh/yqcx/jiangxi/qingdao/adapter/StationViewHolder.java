/*
 * Holds the two TextViews of one station row so StationAdapter can skip repeated findViewById
 * lookups.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.adapter;

import android.widget.TextView;

final class StationViewHolder {
	final StationAdapter adapter;
	TextView addvcdView;
	TextView drpView;
	StationViewHolder(StationAdapter adapter) {
		this.adapter = adapter;
	}
}
