/*
 * Caches the name TextView of one Xhst group row between recycles.
 */
package net.synero.shzh.gqcx.chenzhou;

import android.widget.TextView;

final class SkcxXhstGroupHolder {

	final SkcxXhstAdapter owner;

	SkcxXhstGroupHolder(SkcxXhstAdapter o) {
		this.owner = o;
	}

	TextView nameView;
}
