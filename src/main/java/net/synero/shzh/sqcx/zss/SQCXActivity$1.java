/*
 * Handles the time panel's confirm button. When the range watcher accepts both edit fields, it
 * parses their text into the activity's start and end times, runs the query again and hides the
 * panel.
 */
package net.synero.shzh.sqcx.zss;

import android.view.View;

import net.synero.util.DateUtil;

final class SQCXActivity$1 implements View.OnClickListener {
    final SQCXActivity activity;
    
    SQCXActivity$1(SQCXActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onClick(View v) {
		if (activity.rangeWatcher.isValid()) {
			String start = activity.beginEdit.getText().toString();
			String end = activity.endEdit.getText().toString();

			// The edit fields hold yyyy-MM-dd HH:mm text, so ':00' is appended to fit the seconds
			// pattern. Both values are written before query() reads them.
			activity.startTime = DateUtil.parseDate(start + ":00",
					"yyyy-MM-dd HH:mm:ss", null);
			activity.endTime = DateUtil.parseDate(end + ":00",
					"yyyy-MM-dd HH:mm:ss", null);

			activity.query();

			activity.timeLayout.setVisibility(View.GONE);
		}
	}
}
