/*
 * Click handler for a map marker's info window. It opens the detail screen for the station whose
 * name and code were captured when the window was built, and passes the app node and the current
 * query range with seconds fixed at 00.
 */
package net.synero.shzh.yqcx.cangnan;

import android.content.Intent;
import android.view.View;

final class YQCXActivity$4 implements View.OnClickListener
{
	final YQCXActivity activity;
	private final String stationName;
	private final String stationCode;
	
	YQCXActivity$4(YQCXActivity yqcxactivity, String s, String s1)
	{
		activity = yqcxactivity;
		stationName = s;
		stationCode = s1;
	}

	@Override
	public void onClick(View v)
	{
		// SHOW_DETAIL_BUTTON chooses the detail screen, as for the list rows.
		Intent intent = new Intent(activity, activity.displayConfig != null && Boolean.TRUE.equals(activity.displayConfig.SHOW_DETAIL_BUTTON)
				? net.synero.shzh.yqcx.jiangxi.sheng.YQCXDetailActivity.class : net.synero.shzh.yqcx.cangnan.YQCXDetailActivity.class);
		// The range sent is the one active at click time, which is not necessarily the one active
		// when the bubble was created.
		intent.putExtra("startTime", net.synero.util.DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("endTime", net.synero.util.DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("stnm", stationName);
		intent.putExtra("stcd", stationCode);
		intent.putExtra("app", YQCXActivity.appNodeOf(activity.appInfo));
		activity.startActivity(intent);
	}
}
