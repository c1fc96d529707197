package net.synero.shzh.yqcx;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

/**
 * The arrow points up while the list is closed.
 */
final class YQCXActivity$9 implements SlidingDrawer.OnDrawerCloseListener {
	final YQCXActivity activity;

	YQCXActivity$9(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerClosed() {
		// The arrow drawable goes to the left of the title; 0 clears the other three sides.
		activity.titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
	}
}
