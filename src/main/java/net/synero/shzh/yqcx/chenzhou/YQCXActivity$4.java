/*
 * When the station drawer closes, the title text gets the up-arrow icon, matching the down arrow
 * set when it opens.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class YQCXActivity$4 implements SlidingDrawer.OnDrawerCloseListener {
final YQCXActivity activity;

YQCXActivity$4(YQCXActivity activity) {
	this.activity = activity;
}

public void onDrawerClosed() {
	// 右边箭头向上
	this.activity.titleDataView.setCompoundDrawablesWithIntrinsicBounds(
			R.drawable.title_up, 0, 0, 0);
}
}
