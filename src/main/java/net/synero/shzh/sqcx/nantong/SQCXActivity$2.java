/*
 * Click handler for a map marker's info window. It opens the station detail screen for the station
 * values captured at construction. The activity's current query range, the station fields and the
 * app node id go along as extras.
 */
package net.synero.shzh.sqcx.nantong;

import android.content.Intent;
import android.view.View;

import net.synero.util.DateUtil;

final class SQCXActivity$2 implements android.view.View.OnClickListener {

	final SQCXActivity activity;
	private final String stnm;
	private final String stcd;
	private final String sqType;
	private final double wrz;

	SQCXActivity$2(SQCXActivity sqcxactivity, String s, String s1,
			String s2, double d) {
		activity = sqcxactivity;
		stnm = s;
		stcd = s1;
		sqType = s2;
		wrz = d;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		// The pattern fixes seconds at 00 but keeps minutes, so a range ending 14:35 is sent as
		// 14:35:00.
		intent.putExtra("endTime",
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("startTime",
				DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("stnm", stnm);
		intent.putExtra("stcd", stcd);
		intent.putExtra("sqType", sqType);
		intent.putExtra("wrz", wrz);
		intent.putExtra("app", SQCXActivity.getAppNodeId(activity.appInfo));
		activity.startActivity(intent);
	}

}
