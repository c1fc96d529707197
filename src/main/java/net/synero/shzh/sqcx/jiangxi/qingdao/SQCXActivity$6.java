/*
 * Toggles the time panel: the cancel button hides it and the setting button shows it.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.view.View;

import net.synero.shzh.R;

final class SQCXActivity$6 implements View.OnClickListener {

	SQCXActivity$6(SQCXActivity activity) {
		this.activity = activity;
	}

	/**
	 * 设置按钮点击事件
	 */
	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.time_set_qx_btn) {
			// 8 is the value of View.GONE.
			activity.timeLayout.setVisibility(8);
		} else if (view.getId() == R.id.ibSetting) {
			activity.timeLayout.setVisibility(View.VISIBLE);
		}
	}

	private final SQCXActivity	activity;
}
