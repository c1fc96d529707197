/*
 * Drawer close handler: the summary header's left icon is reset to title_up.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$8 implements SlidingDrawer.OnDrawerCloseListener {
	
	SQCXActivity$8(SQCXActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 抽屉关闭事件
	 */
	@Override
	public final void onDrawerClosed() {
		// 改变箭头图片为向上
		activity.summaryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_up,
				0, 0, 0);
	}

	private final SQCXActivity	activity;
}
