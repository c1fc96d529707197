/*
 * Shared handler for the title-bar time button and the panel's cancel button. Cancel hides the
 * time panel (8 is View.GONE); the setting button shows it (0 is View.VISIBLE).
 */
package net.synero.shzh.sqcx.tiantai;

import android.view.View;

import net.synero.shzh.R;

final class SQCXActivity$5 implements View.OnClickListener {
	final SQCXActivity activity;

	SQCXActivity$5(SQCXActivity renewactivity) {
		activity = renewactivity;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.time_set_qx_btn) {
			activity.timePanel.setVisibility(8);
		} else if (view.getId() == R.id.ibSetting) {
			activity.timePanel.setVisibility(0);
		}
	}
}
