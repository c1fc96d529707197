package net.synero.shzh.yqcx;

import android.view.View;

import net.synero.shzh.R;

/**
 * The title-bar button shows the time panel, its cancel button hides it.
 */
final class YQCXActivity$8 implements View.OnClickListener {
	final YQCXActivity activity;

	YQCXActivity$8(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// One listener serves both buttons; the id picks hide or show, and any other view changes
		// nothing.
		if (v.getId() == R.id.time_set_qx_btn) {
			activity.timeLayout.setVisibility(View.GONE);
		} else if (v.getId() == R.id.ibSetting) {
			activity.timeLayout.setVisibility(View.VISIBLE);
		}
	}
}
