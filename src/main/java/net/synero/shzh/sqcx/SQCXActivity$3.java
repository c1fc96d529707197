/*
 * Both the settings button and the time panel's cancel button use this handler. The clicked view's
 * id decides whether the time panel is shown or hidden, and any other id does nothing.
 */
package net.synero.shzh.sqcx;

import android.view.View;

import net.synero.shzh.R;

/**
 * 点击右上角"。。。"，打开、关闭查询界面
 * 
 */
final class SQCXActivity$3 implements View.OnClickListener {
	final SQCXActivity	activity;

	SQCXActivity$3(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		if (v.getId() == R.id.time_set_qx_btn) {
			activity.timeLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.ibSetting) {
			activity.timeLayout.setVisibility(View.VISIBLE);
		}
	}
}
