/*
 * Opens a station's detail screen when a row of the list is clicked. It passes the app node, the
 * station code and name from the row's JSON, and the current query range with seconds fixed at 00.
 */
package net.synero.shzh.yqcx.cangnan;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;

final class YQCXActivity$11 implements android.widget.AdapterView.OnItemClickListener
{
	final YQCXActivity activity;

	YQCXActivity$11(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public void onItemClick(android.widget.AdapterView adapterview, View view, int i, long l)
	{
		// The cast requires each row view's tag to be the station JSONObject; a missing STCD or
		// STNM is sent as an empty string.
		JSONObject jsonobject = (JSONObject)view.getTag();
		Intent yqIntent;
		// The jiangxi.sheng detail screen is used only when SHOW_DETAIL_BUTTON is true; a null
		// config or a null flag falls back to the cangnan screen.
		if(activity.displayConfig != null && activity.displayConfig.SHOW_DETAIL_BUTTON != null && activity.displayConfig.SHOW_DETAIL_BUTTON.booleanValue())
			yqIntent = new Intent(activity, net.synero.shzh.yqcx.jiangxi.sheng.YQCXDetailActivity.class);
		else
			yqIntent = new Intent(activity, net.synero.shzh.yqcx.cangnan.YQCXDetailActivity.class);
		yqIntent.putExtra("app", YQCXActivity.appNodeOf(activity.appInfo));
		yqIntent.putExtra("stcd", jsonobject.optString("STCD", ""));
		yqIntent.putExtra("stnm", jsonobject.optString("STNM", ""));
		yqIntent.putExtra("startTime", net.synero.util.DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm:00"));
		yqIntent.putExtra("endTime", net.synero.util.DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm:00"));
		activity.startActivity(yqIntent);
	}
}
