/*
 * Holds one detail row's TextViews for reuse; the second pair is set only on two-pair rows.
 */
package net.synero.shzh.sqcx.jiangxi.quanzhou;

import android.widget.TextView;

final class DetailViewHolder {
	final DetailAdapter owner;
	TextView nameView;
	TextView nameView2;
	TextView valueView;
	TextView valueView2;

	DetailViewHolder(DetailAdapter owner) {
		this.owner = owner;
	}
}
