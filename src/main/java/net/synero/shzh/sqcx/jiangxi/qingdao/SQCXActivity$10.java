/*
 * Opens the detail screen for a tapped list row. It passes the row's station fields, the app node
 * and the current query range rounded down to the hour.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import net.synero.shzh.sqcx.jiangxi.SQCXDetailActivity;
import net.synero.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class SQCXActivity$10 implements AdapterView.OnItemClickListener {

	SQCXActivity$10(SQCXActivity activity) {
		this.activity = activity;
	}

	/**
	 * listItem点击事件
	 */
	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// Reads the row JSONObject from the view tag.
		JSONObject jo = (JSONObject) view.getTag();
		try {
			// get throws JSONException when STCD is absent, so such rows open nothing. The row
			// whose STCD is 10000 is also skipped.
			Object stcd = jo.get("STCD");
			if (!"10000".equals(stcd)) { //去掉汇总项
				Intent intent = new Intent(activity, SQCXDetailActivity.class);
				intent.putExtra("app", SQCXActivity.appNodeOf(activity.appInfo));
				intent.putExtra("stcd", jo.optString("STCD", ""));
				intent.putExtra("stnm", jo.optString("STNM", ""));
				intent.putExtra("sqType", jo.optString("TYPE", ""));
				intent.putExtra("wrz", jo.optDouble("WRZ", Double.MAX_VALUE));
				// Hour precision: HH:00:00 turns 14:37 into 14:00:00, while the map popup keeps
				// minutes.
				intent.putExtra("endTime", DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:00:00"));
				intent.putExtra("startTime", DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:00:00"));
				activity.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private final SQCXActivity	activity;
}
