/*
 * Click handler shared by the hour buttons of the time panel. It moves the start to N hours before
 * the current end, cuts both times to the whole hour, and shows them in the edit fields. Nothing
 * is loaded here.
 */
package net.synero.shzh.yqcx;

import android.view.View;

import java.util.Calendar;

import net.synero.shzh.R;
import net.synero.util.DateUtil;

/**
 * 1/3/6/9/12/24 h buttons: the start becomes N hours before the end (whole hour); the OK button
 * then loads it.
 */
final class YQCXActivity$11 implements View.OnClickListener {
	final YQCXActivity activity;

	YQCXActivity$11(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any id other than the listed buttons means 1 hour.
		int hours = id == R.id.btn3 ? 3 : id == R.id.btn6 ? 6 : id == R.id.btn9 ? 9
				: id == R.id.btn12 ? 12 : id == R.id.btn24 ? 24 : 1;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(activity.endTime);
		calendar.add(Calendar.HOUR_OF_DAY, -hours);
		// Minutes are dropped by the pattern. For example, an end of 14:37 with 3 h gives a begin
		// of 11:00 and an end of 14:00.
		String begin = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
		String end = DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00");
		// ":00" is added so the text matches the seconds pattern used for parsing.
		activity.startTime = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
		activity.endTime = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
		activity.editBegin.setText(begin);
		activity.editEnd.setText(end);
	}
}
