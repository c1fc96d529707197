/*
 * When the station list drawer opens, the title's left icon becomes the title_down drawable. The
 * time panel is also hidden, since 8 is View.GONE.
 */
package net.synero.shzh.sqcx.nantong;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$5 implements SlidingDrawer.OnDrawerOpenListener {

	final SQCXActivity activity;

	SQCXActivity$5(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onDrawerOpened() {
		activity.titleView8.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.title_down, 0, 0, 0);
		activity.timePanel.setVisibility(8);
	}
}
