/*
 * Click handler for the station list. The tapped row's tag is a station JSON. It starts
 * YQCXDetailActivity with the station's code and name, the current range and the app node.
 */
package net.synero.shzh.yqcx;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.util.DateUtil;

import org.json.JSONObject;

/**
 * A list row (its tag is the station) opens the station's rainfall detail.
 */
final class YQCXActivity$12 implements AdapterView.OnItemClickListener {
	final YQCXActivity activity;

	YQCXActivity$12(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject station = (JSONObject) view.getTag();
		Intent intent = new Intent(activity, YQCXDetailActivity.class);
		intent.putExtra("app", YQCXActivity.appNodeString(activity.appInfo));
		// A missing STCD or STNM is sent as "".
		intent.putExtra("stcd", station.optString("STCD", ""));
		intent.putExtra("stnm", station.optString("STNM", ""));
		// Seconds are written as 00 and minutes are kept.
		intent.putExtra("startTime", DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm:00"));
		intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		activity.startActivity(intent);
	}
}
