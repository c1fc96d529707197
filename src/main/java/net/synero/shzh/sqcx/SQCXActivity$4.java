/*
 * When the station list drawer closes, the title's left icon switches to the title_up drawable;
 * the open handler sets title_down.
 */
package net.synero.shzh.sqcx;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

/**
 * 抽屉关闭时事件
 * 
 */
final class SQCXActivity$4 implements SlidingDrawer.OnDrawerCloseListener {
	final SQCXActivity	activity;

	SQCXActivity$4(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed() {
		activity.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up, 0, 0, 0);
	}
}
