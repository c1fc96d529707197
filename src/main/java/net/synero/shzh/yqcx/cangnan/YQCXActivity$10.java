/*
 * Handles the quick-range buttons. The clicked button's id picks an hour count and the start is
 * set that many hours before the current end. Both ends are then cut to the whole hour and written
 * back to the dates and the two edit fields, without reloading data.
 */
package net.synero.shzh.yqcx.cangnan;

import android.view.View;

import java.util.Calendar;

final class YQCXActivity$10 implements View.OnClickListener
{
	final YQCXActivity activity;

	YQCXActivity$10(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onClick(View v)
	{
		int i = v.getId();
		int j;
		// Any id not listed falls back to one hour.
		if(i == net.synero.shzh.R.id.btn1)
			j = 1;
		else
		if(i == net.synero.shzh.R.id.btn3)
			j = 3;
		else
		if(i == net.synero.shzh.R.id.btn6)
			j = 6;
		else
		if(i == net.synero.shzh.R.id.btn9)
			j = 9;
		else
		if(i == net.synero.shzh.R.id.btn12)
			j = 12;
		else
		if(i == net.synero.shzh.R.id.btn24)
			j = 24;
		else
			j = 1;
		Calendar calendar = Calendar.getInstance();
		// Date.getYear counts from 1900 and the seconds are zeroed, so the calendar copies endTime
		// to the minute.
		calendar.set(activity.endTime.getYear() + 1900, activity.endTime.getMonth(), activity.endTime.getDate(), activity.endTime.getHours(), activity.endTime.getMinutes(), 0);
		// Field 11 is Calendar.HOUR_OF_DAY, so adding -j moves back j hours and crosses midnight
		// or a month end as needed.
		calendar.add(11, 0 - j);
		activity.startTime = calendar.getTime();
		String s = net.synero.util.DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:00");
		// Both ends are cut to the whole hour. Example: end 10:40 with the 3-hour button gives
		// start 07:00 and end 10:00.
		String s1 = net.synero.util.DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00");
		activity.startTime = net.synero.util.DateUtil.parseDate((new StringBuilder(String.valueOf(s))).append(":00").toString(), "yyyy-MM-dd HH:mm:ss", null);
		activity.endTime = net.synero.util.DateUtil.parseDate((new StringBuilder(String.valueOf(s1))).append(":00").toString(), "yyyy-MM-dd HH:mm:ss", null);
		activity.editBegin.setText(s);
		activity.editEnd.setText(s1);
	}
}
