/*
 * Click handler for a marker's info window. It opens the station detail screen with the station
 * name, code, type and WRZ captured when the window was built, plus the activity's current time
 * range and app node.
 */
package net.synero.shzh.sqcx.zss;

import android.content.Intent;
import android.view.View;

import net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity;
import net.synero.util.DateUtil;

final class SQCXActivity$2 implements View.OnClickListener {
    final SQCXActivity activity;
	private final String stnm, stcd, shuiqingType;
	private final double wrz;

	SQCXActivity$2(SQCXActivity activity, String stnm, String stcd, String shuiqingType,
			double wrz) {
		super();
		this.activity = activity;
		this.stnm = stnm;
		this.stcd = stcd;
		this.shuiqingType = shuiqingType;
		this.wrz = wrz;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity,SQCXDetailActivity.class);
		// Both times keep minute precision with seconds forced to 00. The list-row path in
		// SQCXActivity$6 truncates them to the hour instead.
		intent.putExtra("endTime",
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("startTime",
				DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("stnm", stnm);
		intent.putExtra("stcd", stcd);
		intent.putExtra("sqType", shuiqingType);
		intent.putExtra("wrz", wrz);
		intent.putExtra("app", SQCXActivity.appNodeOf(activity.appInfo));
		activity.startActivity(intent);

	}
}
