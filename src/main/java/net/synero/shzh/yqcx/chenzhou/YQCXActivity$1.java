/*
 * OK handler for the time panel: if the range is valid, it stores the parsed times, reruns the
 * query and hides the panel.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.view.View;

import net.synero.util.DateUtil;

final class YQCXActivity$1 implements View.OnClickListener {
final YQCXActivity activity;

YQCXActivity$1(YQCXActivity activity) {
	this.activity = activity;
}

public void onClick(View view) {
	if (this.activity.dateRangeValidator.isValid()) {
		String beginText = this.activity.beginEdit.getText().toString();
		String endText = this.activity.endEdit.getText().toString();

		// The fields hold text only down to minutes, so ":00" adds the seconds the parse pattern
		// needs.
		this.activity.startTime = DateUtil.parseDate(beginText + ":00",
				"yyyy-MM-dd HH:mm:ss", null);
		this.activity.endTime = DateUtil.parseDate(endText + ":00",
				"yyyy-MM-dd HH:mm:ss", null);

		this.activity.queryData();
		this.activity.timeLayout.setVisibility(View.GONE);
	}
}
}
