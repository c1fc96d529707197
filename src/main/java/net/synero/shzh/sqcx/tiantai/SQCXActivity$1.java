/*
 * Handles the OK button of the time panel. When the date watcher accepts both edit fields, it
 * parses them into the activity's time range, reloads the data and hides the panel.
 */
package net.synero.shzh.sqcx.tiantai;

import android.view.View;

import net.synero.util.DateUtil;

final class SQCXActivity$1 implements View.OnClickListener {
	final SQCXActivity activity;

	SQCXActivity$1(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onClick(View v) {
		if (activity.focusListener.isValid()) {
			String bt = activity.beginTimeEdit.getText().toString();
			String et = activity.endTimeEdit.getText().toString();
			// The edits hold minute precision, so ":00" is added to match the seconds pattern; for
			// example, 08:00 becomes 08:00:00.
			activity.beginTime = DateUtil.parseDate((new StringBuilder()).append(bt).append(":00").toString(), "yyyy-MM-dd HH:mm:ss", null);
			activity.endTime = DateUtil.parseDate((new StringBuilder()).append(et).append(":00").toString(), "yyyy-MM-dd HH:mm:ss", null);
			activity.loadData();
			// 8 is View.GONE.
			activity.timePanel.setVisibility(8);
			return;
		} else {
			return;
		}
	}
}
