/*
 * Loads the typhoon list for the activity's selected year on a background thread, with a loading
 * dialog shown while it runs. If the main URL's response does not parse as JSON, it tries each URL
 * in activity.otherUrls in order, and records the one that worked under the "KEY_TFLJ_LS"
 * preference. When the task finishes, it turns the RESULT entries into name maps and installs a
 * fresh TyphoonListAdapter on activity.yearList. If every source fails, the installed list is
 * empty.
 */
package net.synero.shzh.tflj.sanya;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.R;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TyphoonLoadTask extends AsyncTask {
	final TFLJSettingActivity activity;

	TyphoonLoadTask(TFLJSettingActivity activity) {
		this.activity = activity;
	}

	private JSONObject loadTyphoons() {
		JSONObject jsonMain = null;
		// The "@year@" placeholder in the URL is replaced with the selected year string before the
		// request is made.
		String jsonStr = HttpUtils.get(TFLJSettingActivity.getLoadUrl(activity).replace("@year@", activity.selectedYear));
		try {
			jsonMain = new JSONObject(jsonStr);
		} catch (Exception e) {
			// The recorded URL is cleared first, so a value from an earlier run does not survive
			// if no alternate URL works either.
			ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
			e.printStackTrace();
			int otherUrlCount = activity.otherUrls == null ? 0 : 
					activity.otherUrls.length();
			// The first alternate URL whose response parses wins, and the loop stops there. If
			// none is given, jsonMain stays null.
			for (int i = 0; i < otherUrlCount; i++) {
				String otherUrl = activity.otherUrls.optString(i);
				jsonStr = HttpUtils.get(otherUrl.replace("@year@", activity.selectedYear));
				try {
					jsonMain = new JSONObject(jsonStr);
					ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", otherUrl);
					break;
				} catch (JSONException e1) {
					ShzhCommon.saveStringPref(activity, "KEY_TFLJ_LS", "");
					e1.printStackTrace();
					continue;
				}
			}
		} 
		
		// The result is null when every source failed to parse.
		return jsonMain;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return this.loadTyphoons();
	}

	@Override
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject) result;
		// The dialog is removed before any parsing, so it closes even when the load failed.
		activity.removeDialog(1);
		ArrayList lst = new ArrayList<HashMap<String, String>>();
		if (json != null) {
			String statu = json.optString("STATU", "");
			// STATU is compared without regard to case. A missing or different status leaves the
			// list empty.
			if (statu.toLowerCase().equals("success")) {
				JSONArray typhoonArr = json.optJSONArray("RESULT");
				int typhoonCount = JsonUtils.safeLength(typhoonArr);
				String nameFormat = activity.getString(R.string.tflj_name);
				// RESULT is walked from last to first, so the rows appear in the reverse of the
				// server's order.
				for (int i = typhoonCount - 1; i >= 0; i--) {
					JSONObject typhoon = typhoonArr.optJSONObject(i);
					String name = typhoon.optString("TYPHOONNAME", "");
					String yearNo = typhoon.optString("TYPHOONNO", "");
					HashMap map = new HashMap<String, String>();
					map.put("yearNo", yearNo);
					// TYPHOONNO is split after its first four characters. For example, "201522"
					// gives "2015" and "22". A number shorter than four characters is shown as it is.
					String fmtName = yearNo.length() < 4 ? yearNo
							: String.format(nameFormat, yearNo.substring(0, 4), yearNo.substring(4));
					name = fmtName + name;
					map.put("name", name);
					lst.add(map);
				}
			}
		}
		// A new adapter replaces the old one on every run, so a failed load clears the previously
		// shown list.
		TyphoonListAdapter adapter2 = new TyphoonListAdapter(activity, lst);
		activity.yearList.setAdapter(adapter2);
	}

	@Override
	protected final void onPreExecute() {
		activity.showDialog(1);
	}
}
