/*
 * When the bottom drawer closes, the data title's left icon becomes title_up, the counterpart of
 * the title_down icon set on opening.
 */
package net.synero.shzh.sqcx.tiantai;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$7 implements SlidingDrawer.OnDrawerCloseListener {
	final SQCXActivity activity;

	SQCXActivity$7(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onDrawerClosed() {
		activity.dataTitleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
	}
}
