/*
 * Handles taps on a row of the result list by opening the station detail screen for that row's
 * station and the current query window.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.util.DateUtil;

import org.json.JSONObject;

final class YQCXActivity$6 implements AdapterView.OnItemClickListener {
final YQCXActivity activity;

YQCXActivity$6(YQCXActivity activity) {
	this.activity = activity;
}

public void onItemClick(AdapterView adapterView, View view,
		int position, long id) {
	// Expects the row view's tag to hold the station's JSONObject as set by the list adapter; a
	// missing STCD or STNM is sent as an empty string.
	JSONObject jsonObj = (JSONObject) view.getTag();
	Intent intent = new Intent(this.activity, YQCXDetailActivity.class);

	intent.putExtra("app",
			YQCXActivity.getFirstAppNode(this.activity.appInfo));

	intent.putExtra("stcd", jsonObj.optString("STCD", ""));
	intent.putExtra("stnm", jsonObj.optString("STNM", ""));
	intent.putExtra("startTime", DateUtil.formatDate(
			this.activity.startTime, "yyyy-MM-dd HH:mm:00"));
	intent.putExtra("endTime", DateUtil.formatDate(this.activity.endTime,
			"yyyy-MM-dd HH:mm:00"));
	this.activity.startActivity(intent);
}
}
