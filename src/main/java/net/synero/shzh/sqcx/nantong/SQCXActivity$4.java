/*
 * When the station list drawer closes, the title's left icon becomes the title_up drawable. The
 * three zeros leave the top, right and bottom sides empty.
 */
package net.synero.shzh.sqcx.nantong;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$4 implements SlidingDrawer.OnDrawerCloseListener {

	final SQCXActivity activity;

	SQCXActivity$4(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onDrawerClosed() {
		activity.titleView8.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.title_up, 0, 0, 0);
	}
}
