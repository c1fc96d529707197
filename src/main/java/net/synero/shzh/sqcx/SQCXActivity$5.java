/*
 * When the station list drawer opens, the title's left icon switches to the title_down drawable
 * and the time panel is hidden, so only the list is expanded.
 */
package net.synero.shzh.sqcx;

import android.view.View;
import android.widget.SlidingDrawer;

import net.synero.shzh.R;

/**
 * 抽屉打开时事件
 * 
 */
final class SQCXActivity$5 implements SlidingDrawer.OnDrawerOpenListener {
	final SQCXActivity	activity;

	SQCXActivity$5(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened() {
		activity.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
		activity.timeLayout.setVisibility(View.GONE);
	}
}
