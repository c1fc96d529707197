/*
 * Applies the begin and end times typed in the time panel. When the range watcher accepts them,
 * both texts are parsed into the activity's dates, the data is reloaded and the panel is hidden
 * (GONE).
 */
package net.synero.shzh.yqcx.cangnan;

import android.view.View;

final class YQCXActivity$1 implements View.OnClickListener
{
	final YQCXActivity activity;
	
	YQCXActivity$1(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onClick(View v)
	{
		if(activity.timeRangeWatcher.isValid())
		{
			String s = activity.editBegin.getText().toString();
			String s1 = activity.editEnd.getText().toString();
			// The fields hold "yyyy-MM-dd HH:mm" text, so appending ":00" supplies the seconds
			// that the parse pattern needs.
			activity.startTime = net.synero.util.DateUtil.parseDate((new StringBuilder(String.valueOf(s))).append(":00").toString(), "yyyy-MM-dd HH:mm:ss", null);
			activity.endTime = net.synero.util.DateUtil.parseDate((new StringBuilder(String.valueOf(s1))).append(":00").toString(), "yyyy-MM-dd HH:mm:ss", null);
			activity.loadData();
			activity.timeLayout.setVisibility(8);
		}
	}
}
