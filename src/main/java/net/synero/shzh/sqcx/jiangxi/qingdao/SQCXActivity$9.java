/*
 * Drawer open handler: the summary header's left icon becomes title_down, and the time panel is
 * hidden while the list is open.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.view.View;
import android.widget.SlidingDrawer;

import net.synero.shzh.R;

final class SQCXActivity$9 implements SlidingDrawer.OnDrawerOpenListener {

	SQCXActivity$9(SQCXActivity activity) {
		this.activity = activity;
	}

	/**
	 * 抽屉打开事件
	 */
	@Override
	public final void onDrawerOpened() {
		// 改变箭头图片为向下
		activity.summaryText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.title_down,
				0, 0, 0);
		// 关闭时间查询面板
		activity.timeLayout.setVisibility(View.GONE);
	}

	private final SQCXActivity	activity;
}
