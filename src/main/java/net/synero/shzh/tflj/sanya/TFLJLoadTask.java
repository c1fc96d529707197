/*
 * Loads typhoon track data off the UI thread for TFLJActivity. onPreExecute shows loading dialog
 * 1. doInBackground fetches JSON, trying the saved URL first and then fallbacks. onPostExecute
 * removes the dialog, redraws the base lines and either draws the result or shows a no-cyclone
 * message.
 */
package net.synero.shzh.tflj.sanya;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台风路径数据查询
 * 
 */
final class TFLJLoadTask extends AsyncTask<Object, Object, Object> {

	final TFLJActivity activity;

	TFLJLoadTask(TFLJActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(1);
	}

	private JSONObject fetchData() {
		JSONObject json = null;
		// KEY_TFLJ holds the last URL whose response parsed; empty means fall back to the
		// configured APPURL.
		String appUrl = ShzhCommon.getPrefString(activity, "KEY_TFLJ");

		appUrl = appUrl.length() == 0 ? activity.appUrl : appUrl;
		String url = appUrl.replace("@tfbh@", activity.selectedYears);
		String res = HttpUtils.get(url);
		try {
			json = new JSONObject(res);
			return json;
		} catch (Exception e1) {
			// On any failure the saved URL is cleared and each OURL entry is tried in order. An
			// entry equal to the failed URL is swapped for APPURL. The first response that parses
			// is saved and returned.
			ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
			// 地址失败，外网依次切换下一个地址。
			e1.printStackTrace();
			int size = activity.otherUrls == null ? 0 : activity.otherUrls
					.length();
			for (int i = 0; i < size; i++) {
				String appUrl1 = activity.otherUrls.optString(i, "");
				if (!appUrl1.equals(appUrl)) {
					appUrl = activity.otherUrls.optString(i);
				} else {
					appUrl = activity.appUrl;
				}
				String url1 = appUrl.replace("@tfbh@",
						activity.selectedYears);
				String res1 = HttpUtils.get(url1);
				try {
					json = new JSONObject(res1);
					ShzhCommon.saveStringPref(activity,
							"KEY_TFLJ", appUrl);
					return json;
				} catch (JSONException e) {
					ShzhCommon.saveStringPref(activity,
							"KEY_TFLJ", "");
					e.printStackTrace();
					continue;
				}
			}
		}
		// Null means every URL failed; onPostExecute then shows the no-cyclone message.
		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchData();
	}

	@Override
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject) result;
		activity.removeDialog(1);
		// Base lines are redrawn even when the load failed, so the map never keeps stale typhoons.
		TFLJActivity.drawBaseLines(activity);

		// STATU is compared case-insensitively with "success". A non-empty RESULT returns early;
		// an empty or failed response falls through to the message.
		if (json != null
				&& json.optString("STATU", "").toLowerCase().equals("success")) {
			JSONArray array = json.optJSONArray("RESULT");
			activity.drawForecasts(array);
			if (JsonUtils.safeLength(array) != 0) {
				return;
			}
		}
		activity.newsText.setText("当前无热带气旋");

	}
}
