/*
 * Opens the station detail screen when a row of the station list is tapped. The station is read
 * from the JSON object stored as the tapped row view's tag.
 */
package net.synero.shzh.sqcx.nantong;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.util.DateUtil;

import org.json.JSONObject;

final class SQCXActivity$6 implements android.widget.AdapterView.OnItemClickListener {

	final SQCXActivity activity;

	SQCXActivity$6(SQCXActivity sqcxactivity) {
		activity = sqcxactivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> adapterview, View view, int i,
			long l) {
		// The row view's tag must hold a JSONObject, or this cast throws.
		JSONObject stnObj = (JSONObject) view.getTag();
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		intent.putExtra("app", SQCXActivity.getAppNodeId(activity.appInfo));
		intent.putExtra("stcd", stnObj.optString("STCD", ""));
		intent.putExtra("stnm", stnObj.optString("STNM", ""));
		intent.putExtra("sqType", stnObj.optString("TYPE", ""));
		// A station without WRZ sends Double.MAX_VALUE, the same no-value marker that showStations
		// uses.
		intent.putExtra("wrz", stnObj.optDouble("WRZ", Double.MAX_VALUE));

		// Unlike the info window path, this pattern cuts minutes to 00, so a range ending 14:35 is
		// sent as 14:00:00.
		intent.putExtra("endTime",
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00:00"));
		intent.putExtra("startTime",
				DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:00:00"));
		activity.startActivity(intent);
	}
}
