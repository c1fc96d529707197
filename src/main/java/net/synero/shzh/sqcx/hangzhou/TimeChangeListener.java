/*
 * Shifts the detail activity's window by a day per button click, snapping both bounds to 08:00,
 * then refreshes the time label and reloads data with the new bounds.
 */
package net.synero.shzh.sqcx.hangzhou;

import android.view.View;

import java.util.Calendar;

import net.synero.shzh.R;

final class TimeChangeListener implements View.OnClickListener {
	final SQCXDetailActivity activity;

	TimeChangeListener(SQCXDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		activity.startCalendar.set(Calendar.HOUR_OF_DAY, 8);
		activity.endCalendar.set(Calendar.HOUR_OF_DAY, 8);
		if (id == R.id.ibBackTime) {
			// With the end at day 10 08:00, back gives day 8 to day 9 and forward gives day 10 to
			// day 11.
			activity.endCalendar.add(Calendar.DAY_OF_MONTH, -2);// 结束日期向前两天
			// Cloned so the next add moves only the end.
			activity.startCalendar = (Calendar) activity.endCalendar.clone();
			activity.endCalendar.add(Calendar.DAY_OF_MONTH, 1);// 结束日期向后一天
		} else if (id == R.id.ibForwordTime) {
			activity.startCalendar = (Calendar) activity.endCalendar.clone();// 开始日期取原结束日期
			activity.endCalendar.add(Calendar.DAY_OF_MONTH, 1);// 结束日期向后一天
		}
		activity.updateTimeText();
		activity.loadData(activity.startCalendar.getTime(), activity.endCalendar.getTime());
	}
}
