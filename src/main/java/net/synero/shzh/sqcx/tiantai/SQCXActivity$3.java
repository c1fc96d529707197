/*
 * Click handler for a marker's info window. It opens the detail screen for the station captured
 * when the window was built, and adds the activity's current time range and app node.
 */
package net.synero.shzh.sqcx.tiantai;

import android.content.Intent;
import android.view.View;

import net.synero.util.DateUtil;

final class SQCXActivity$3 implements View.OnClickListener {
	final SQCXActivity activity;
	private final String stationName;
	private final String stationCode;
	private final String sqType;
	private final double wrz;

	SQCXActivity$3(SQCXActivity shzhactivity, String stationName, String stationCode, String sqType, double wrz) {
		activity = shzhactivity;
		this.stationName = stationName;
		this.stationCode = stationCode;
		this.sqType = sqType;
		this.wrz = wrz;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		// Times are read at click time, so a range changed after the window opened is used.
		// Minutes are kept and seconds zeroed, unlike the list handler, which drops minutes.
		intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("startTime", DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("stnm", stationName);
		intent.putExtra("stcd", stationCode);
		intent.putExtra("sqType", sqType);
		intent.putExtra("wrz", wrz);
		intent.putExtra("app", SQCXActivity.appNodeOf(activity.appInfo));
		activity.startActivity(intent);
	}
}
