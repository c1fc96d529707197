/*
 * Holds one child row's station-name and value TextViews, kept in that row's tag.
 */
package net.synero.shzh.yqcx.expandable;

import android.widget.TextView;

final class ChildViewHolder {
	final ExpandableStatAdapter owner;

    ChildViewHolder(ExpandableStatAdapter owner) {
		this.owner = owner;
	}

	TextView stnmView, drpView;
}
