/*
 * Keeps a group row's name TextView, stored as the row's tag for reuse.
 */
package net.synero.shzh.gqcx.chenzhou;

import android.widget.TextView;

final class SkcxGroupHolder {

	final SkcxGroupAdapter owner;

	SkcxGroupHolder(SkcxGroupAdapter o) {
		this.owner = o;
	}

	TextView nameView;
}
