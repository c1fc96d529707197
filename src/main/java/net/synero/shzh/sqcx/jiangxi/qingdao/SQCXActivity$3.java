/*
 * Click handler for a map info window. It opens the detail screen for the station captured at
 * construction, together with the current query range and the app node.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity;
import net.synero.util.DateUtil;

final class SQCXActivity$3 implements View.OnClickListener {

	SQCXActivity$3(SQCXActivity activity, String stationName, String stationCode,
			String sqType, double warningLevel) {
		this.activity = activity;
		this.stationName = stationName;
		this.stationCode = stationCode;
		this.sqType = sqType;
		this.warningLevel = warningLevel;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		// Minute precision here (HH:mm:00), whereas the list row handler rounds to the hour.
		intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("startTime", DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("stnm", stationName);
		intent.putExtra("stcd", stationCode);
		intent.putExtra("sqType", sqType);
		// The row's WRZ, or Double.MAX_VALUE when the row has none.
		intent.putExtra("wrz", warningLevel);
		intent.putExtra("app", SQCXActivity.appNodeOf(activity.appInfo));
		activity.startActivity(intent);
	}

	private final SQCXActivity	activity;
	private final String	stationName;
	private final String	stationCode;
	private final String	sqType;
	private final double	warningLevel;
}
