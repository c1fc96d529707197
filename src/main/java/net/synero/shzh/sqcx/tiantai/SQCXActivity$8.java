/*
 * When the bottom drawer opens, the data title's left icon becomes title_down and the time panel
 * is hidden (8 is View.GONE).
 */
package net.synero.shzh.sqcx.tiantai;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$8 implements SlidingDrawer.OnDrawerOpenListener {
	final SQCXActivity activity;

	SQCXActivity$8(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onDrawerOpened() {
		activity.dataTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down, 0, 0, 0);
		activity.timePanel.setVisibility(8);
	}
}
