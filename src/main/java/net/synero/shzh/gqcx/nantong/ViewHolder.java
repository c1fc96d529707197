/*
 * Holds one list row's text views so SluiceListAdapter skips repeated lookups.
 */
package net.synero.shzh.gqcx.nantong;

import android.widget.TextView;

/**
 * Cached views.
 */
final class ViewHolder {
	TextView tvStnm;
	TextView tvOpenNum;
	TextView tvDwz;
	TextView tvUpz;
	TextView tvTqtg;
	TextView tvNum;
}
