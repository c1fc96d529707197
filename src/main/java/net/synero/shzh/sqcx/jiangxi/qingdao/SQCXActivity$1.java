/*
 * Confirm handler for the time panel: when the date range is valid it stores both times, reloads
 * data for that range and hides the panel.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.view.View;

import net.synero.util.DateUtil;

/**
 * 确定按钮点击事件(时间)
 */
final class SQCXActivity$1 implements View.OnClickListener {
	
	SQCXActivity$1(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View arg0_v) {
		if(activity.focusListener.isValid()){
			String startTime1 = activity.startTimeEdit.getText().toString();
			String endTime1 = activity.endTimeEdit.getText().toString();
			// Minute text gets :00 appended, so 08:30 becomes 08:30:00 before parsing with the
			// seconds pattern.
			activity.startTime = DateUtil.parseDate(startTime1+":00", "yyyy-MM-dd HH:mm:ss", null);
			activity.endTime = DateUtil.parseDate(endTime1+":00", "yyyy-MM-dd HH:mm:ss", null);
			//加载查询时间段的数据。
			activity.loadData();
			activity.timeLayout.setVisibility(View.GONE);
		}
	}

	private final SQCXActivity	activity;
}
