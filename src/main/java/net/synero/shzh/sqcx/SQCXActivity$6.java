/*
 * Handles taps on the drawer list: it reads the tapped row's station JSON and opens the detail
 * screen with that station's code, name, type and warning level, plus the app node and the end
 * time rounded to the hour.
 */
package net.synero.shzh.sqcx;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.util.DateUtil;

import org.json.JSONObject;

/**
 * 详情列表点击事件
 * 
 */
final class SQCXActivity$6 implements AdapterView.OnItemClickListener {
	final SQCXActivity	activity;

	SQCXActivity$6(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The row view's tag is expected to be the station JSONObject; a null tag makes the
		// optString calls below throw.
		JSONObject json = (JSONObject) view.getTag();
		Intent intent = new Intent(activity, SQCXDetailActivity.class);
		intent.putExtra("app", SQCXActivity.getAppNode(activity.appInfo));
		intent.putExtra("stcd", json.optString("STCD", ""));
		intent.putExtra("stnm", json.optString("STNM", ""));
		intent.putExtra("sqType", json.optString("TYPE", ""));
		// Double.MAX_VALUE marks a missing warning level, the same sentinel the map code uses.
		intent.putExtra("wrz", json.optDouble("WRZ", Double.MAX_VALUE));
		intent.putExtra("endTime",
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00:00"));
		activity.startActivity(intent);
	}
}
