package net.synero.shzh.yqcx;

import android.view.View;

import net.synero.util.DateUtil;

/**
 * Time panel OK: applies the edited range when it is valid, reloads and hides the panel.
 */
final class YQCXActivity$1 implements View.OnClickListener {
	final YQCXActivity activity;

	YQCXActivity$1(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// An invalid range changes nothing and leaves the panel open.
		if (activity.timeRangeWatcher.isValid()) {
			// The fields hold "yyyy-MM-dd HH:mm"; ":00" is added to match the pattern with
			// seconds.
			activity.startTime = DateUtil.parseDate(activity.editBegin.getText() + ":00", "yyyy-MM-dd HH:mm:ss", null);
			activity.endTime = DateUtil.parseDate(activity.editEnd.getText() + ":00", "yyyy-MM-dd HH:mm:ss", null);
			activity.loadLayer();
			activity.timeLayout.setVisibility(View.GONE);
		}
	}
}
