/*
 * Shared by the cancel and setting buttons. The cancel button hides the time panel (8 is GONE) and
 * the setting button shows it (0 is VISIBLE); any other view does nothing.
 */
package net.synero.shzh.sqcx.nantong;

import android.view.View;

import net.synero.shzh.R;

final class SQCXActivity$3 implements android.view.View.OnClickListener {

	final SQCXActivity activity;

	SQCXActivity$3(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onClick(View view) {
		if (view.getId() == R.id.time_set_qx_btn)
			activity.timePanel.setVisibility(8);
		else if (view.getId() == R.id.ibSetting)
			activity.timePanel.setVisibility(0);
	}
}
