/*
 * Handles the confirm button on the time panel. Once the date range watcher accepts both fields,
 * it parses the typed begin and end times into the activity's dates. It then reruns the query and
 * hides the panel (8 is View.GONE).
 */
package net.synero.shzh.sqcx.nantong;

import android.view.View;

import java.util.Date;

import net.synero.util.DateUtil;

final class SQCXActivity$1 implements android.view.View.OnClickListener {

	final SQCXActivity activity;

	SQCXActivity$1(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onClick(View view) {
		if (activity.timeValidator.isValid()) {
			String beginTimeString = activity.beginTimeEdit.getText().toString();
			String endTimeString = activity.endTimeEdit.getText().toString();

			// The fields hold minute precision, so ":00" is appended to match the yyyy-MM-dd
			// HH:mm:ss pattern.
			activity.beginTime = DateUtil.parseDate((new StringBuilder()).append(
					beginTimeString).append(":00").toString(),
					"yyyy-MM-dd HH:mm:ss", (Date) null);
			activity.endTime = DateUtil.parseDate((new StringBuilder()).append(
					endTimeString).append(":00").toString(),
					"yyyy-MM-dd HH:mm:ss", (Date) null);
			activity.queryData();
			activity.timePanel.setVisibility(8);
		}
	}
}
