/*
 * Row click handler for the station list. It reads the JSONObject that SqItemAdapter.getView
 * stored as the row's tag and opens the station detail screen with that station's fields and the
 * current time range.
 */
package net.synero.shzh.sqcx.zss;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity;
import net.synero.util.DateUtil;

import org.json.JSONObject;

final class SQCXActivity$6 implements AdapterView.OnItemClickListener {
    final SQCXActivity activity;
    
    SQCXActivity$6(SQCXActivity activity) {
    	this.activity = activity;
    }
    
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item comes from the clicked view's tag, not from the adapter position. This depends
		// on getView calling setTag(item) on every row it binds.
		JSONObject item = (JSONObject) view.getTag();

		Intent intent = new Intent(activity,
				SQCXDetailActivity.class);
		intent.putExtra("app", SQCXActivity.appNodeOf(activity.appInfo));
		intent.putExtra("stcd", item.optString("STCD", ""));
		intent.putExtra("stnm", item.optString("STNM", ""));
		intent.putExtra("sqType", item.optString("TYPE", ""));
		// A missing WRZ is sent as Double.MAX_VALUE, the same "no value" marker that showStations
		// and SqItemAdapter test against.
		intent.putExtra("wrz", item.optDouble("WRZ", Double.MAX_VALUE));
		// Unlike the info-window path, these times are truncated to the hour. For example, a start
		// of 08:30 is sent as 08:00:00.
		intent.putExtra("endTime",
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00:00"));
		intent.putExtra("startTime",
				DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:00:00"));
		activity.startActivity(intent);
	}
}
