/*
 * Holds a group header's title TextView and expand-indicator ImageView, kept in the header's tag
 * for reuse.
 */
package net.synero.shzh.yqcx.expandable;

import android.widget.ImageView;
import android.widget.TextView;

final class GroupViewHolder {
	final ExpandableStatAdapter owner;

    GroupViewHolder(ExpandableStatAdapter owner) {
		this.owner = owner;
	}

	TextView rangeView;
	ImageView indicatorView;
}
