/*
 * Caches the views of one txl_item row so ContactListAdapter can rebind them without lookups.
 */
package net.synero.shzh.txl2;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
	final ContactListAdapter owner;

	ContactViewHolder(ContactListAdapter adapter) {
		this.owner = adapter;
	}

	ImageView icon;

	ImageView photo;

	TextView nameText;

}
