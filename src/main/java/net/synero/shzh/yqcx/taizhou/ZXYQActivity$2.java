/*
 * Shared by the Cancel button and the title-bar setting button: Cancel hides the time panel and
 * the setting button shows it.
 */
package net.synero.shzh.yqcx.taizhou;

import android.view.View;

import net.synero.shzh.R;

final class ZXYQActivity$2 implements View.OnClickListener {
	final ZXYQActivity activity;

	ZXYQActivity$2(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.time_set_qx_btn) {
			this.activity.timeLayout.setVisibility(View.GONE);
		} else if (view.getId() == R.id.ibSetting) {
			this.activity.timeLayout.setVisibility(View.VISIBLE);
		}
	}
}
