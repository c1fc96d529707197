/*
 * Click handler for the drawer list. It opens the detail screen for the tapped row's station, with
 * the current time range cut to whole hours.
 */
package net.synero.shzh.sqcx.tiantai;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.util.DateUtil;

import org.json.JSONObject;

final class SQCXActivity$9 implements AdapterView.OnItemClickListener {
	final SQCXActivity activity;

	SQCXActivity$9(SQCXActivity shzhactivity) {
		activity = shzhactivity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int pos, long id) {
		// The row view's tag must be the station JSONObject, or the cast fails.
		JSONObject station = (JSONObject) v.getTag();
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		intent.putExtra("app", SQCXActivity.appNodeOf(activity.appInfo));
		intent.putExtra("stcd", station.optString("STCD", ""));
		intent.putExtra("stnm", station.optString("STNM", ""));
		intent.putExtra("sqType", station.optString("TYPE", ""));
		// A missing WRZ is sent as Double.MAX_VALUE, the same sentinel the map code uses for "no
		// value".
		intent.putExtra("wrz", station.optDouble("WRZ", Double.MAX_VALUE));
		// The HH:00:00 pattern drops minutes, so a begin time of 08:45 is sent as 08:00:00.
		intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00:00"));
		intent.putExtra("startTime", DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:00:00"));
		activity.startActivity(intent);
	}
}
