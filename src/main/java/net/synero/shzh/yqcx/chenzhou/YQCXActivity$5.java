/*
 * When the station drawer opens, the title gets the down-arrow icon and the time panel is hidden,
 * so it is not left showing over the list.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.view.View;
import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class YQCXActivity$5 implements SlidingDrawer.OnDrawerOpenListener {
final YQCXActivity activity;

YQCXActivity$5(YQCXActivity activity) {
	this.activity = activity;
}

public void onDrawerOpened() {
	// 右边箭头向下
	this.activity.titleDataView.setCompoundDrawablesWithIntrinsicBounds(
			R.drawable.title_down, 0, 0, 0);
	this.activity.timeLayout.setVisibility(View.GONE);
}
}
