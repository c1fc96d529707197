package net.synero.shzh.yqcx;

import android.view.View;
import android.widget.SlidingDrawer;

import net.synero.shzh.R;

/**
 * Opening the list turns the arrow down and hides the time panel.
 */
final class YQCXActivity$10 implements SlidingDrawer.OnDrawerOpenListener {
	final YQCXActivity activity;

	YQCXActivity$10(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDrawerOpened() {
		activity.titleDataView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
		// Hides the time panel while the list is open.
		activity.timeLayout.setVisibility(View.GONE);
	}
}
