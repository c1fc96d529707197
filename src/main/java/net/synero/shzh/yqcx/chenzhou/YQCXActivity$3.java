/*
 * Shared click handler told apart by view id: the cancel button hides the time panel and the
 * setting button shows it.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.view.View;

import net.synero.shzh.R;

final class YQCXActivity$3 implements View.OnClickListener {
final YQCXActivity activity;

YQCXActivity$3(YQCXActivity activity) {
	this.activity = activity;
}

public void onClick(View view) {
	if (view.getId() == R.id.time_set_qx_btn) {
		this.activity.timeLayout.setVisibility(View.GONE);
	} else if (view.getId() == R.id.ibSetting) {// 设置
		this.activity.timeLayout.setVisibility(View.VISIBLE);
	}
}
}
