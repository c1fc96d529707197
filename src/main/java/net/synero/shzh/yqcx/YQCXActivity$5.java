/*
 * Click handler for a station's map bubble. It starts YQCXDetailActivity with the station's code
 * and name, the app node, and the current start and end times, each with seconds set to 00.
 */
package net.synero.shzh.yqcx;

import android.content.Intent;
import android.view.View;

import net.synero.util.DateUtil;

/**
 * Map bubble: opens the station's rainfall detail for the current range.
 */
final class YQCXActivity$5 implements View.OnClickListener {
	final YQCXActivity activity;
	/**
	 * The name and code are fixed when the bubble is made, while the times are read at click time.
	 */
	private final String stationName;
	private final String stationCode;

	YQCXActivity$5(YQCXActivity activity, String stationName, String stationCode) {
		this.activity = activity;
		this.stationName = stationName;
		this.stationCode = stationCode;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, YQCXDetailActivity.class);
		intent.putExtra("startTime", DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("stnm", stationName);
		intent.putExtra("stcd", stationCode);
		intent.putExtra("app", YQCXActivity.appNodeString(activity.appInfo));
		activity.startActivity(intent);
	}
}
