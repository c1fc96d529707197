/*
 * Handles the confirm button: it appends ":00" to the typed end time (which has no seconds),
 * parses it into the activity's endTime, reruns the query and hides the time panel.
 */
package net.synero.shzh.sqcx;

import android.view.View;

import net.synero.util.DateUtil;

/**
 * 确认查询按钮
 * 
 */
final class SQCXActivity$1 implements View.OnClickListener {
	final SQCXActivity	activity;

	SQCXActivity$1(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String s = activity.endTimeEdit.getText().toString();
		activity.endTime = DateUtil.parseDate((new StringBuilder()).append(s).append(":00").toString(),
				"yyyy-MM-dd HH:mm:ss", null);
		activity.queryData();
		activity.timeLayout.setVisibility(View.GONE);
	}
}
