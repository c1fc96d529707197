/*
 * Caches the name and rainfall TextViews of one ADCDAdapter row, stored as the row view's tag.
 */
package net.synero.shzh.yqcx.jiangxi.qingdao.adapter;

import android.widget.TextView;

final class ViewHolder {
	final ADCDAdapter adapter;
	TextView addvcdView;
	TextView drpView;
	ViewHolder(ADCDAdapter adapter) {
		this.adapter = adapter;
	}
}
