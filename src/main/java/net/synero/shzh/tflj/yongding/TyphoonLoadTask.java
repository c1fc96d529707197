/*
 * Fetches typhoon JSON off the UI thread for TFLJActivity. It tries the URL saved under KEY_TFLJ,
 * or else appUrl, with @tfbh@ replaced by selectedYears. If that fails, it clears the saved URL
 * and tries each backup, saving the first one that parses. onPreExecute shows loading dialog 1.
 * onPostExecute removes that dialog, resets the map and draws RESULT when STATU is success;
 * otherwise it shows the no-cyclone text.
 */
package net.synero.shzh.tflj.yongding;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading historical typhoon
 */

final class TyphoonLoadTask extends AsyncTask {
	final TFLJActivity activity;

	private TyphoonLoadTask(TFLJActivity tflj) {
		super();
		activity = tflj;
	}

	/**
	 * @param activity
	 * @param tyhoonLoadtask
	 */
	TyphoonLoadTask(TFLJActivity activity, byte tyhoonLoadtask) {
		// The byte argument is ignored.
		this(activity);
	}

	private JSONObject fetchTyphoonJson() {
		String appUrl = ShzhCommon.getPrefString(activity, "KEY_TFLJ");
		if (appUrl.length() == 0) {
			appUrl = activity.appUrl;
		}

		String response = HttpUtils.get(appUrl.replace("@tfbh@",
				activity.selectedYears));
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			// Clear the saved address on failure
			ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
			e.printStackTrace();
			int backupCount = activity.backupUrls == null ? 0
					: activity.backupUrls.length();
			for (int j = 0; j < backupCount; j++) {
				// Select a secondary / main server
				String url = activity.backupUrls.optString(j, "");
				// A backup equal to the URL just tried is swapped for appUrl, so that URL is not
				// repeated unchanged.
				if (!url.equals(appUrl)) {
					appUrl = activity.backupUrls.optString(j);
				} else {
					appUrl = activity.appUrl;
				}
				String newRespons = HttpUtils.get(appUrl.replace("@tfbh@",
						activity.selectedYears));
				try {
					JSONObject obj = new JSONObject(newRespons);
					// Save the address that was successfully opened
					ShzhCommon.saveStringPref(activity, "KEY_TFLJ", appUrl);
					return obj;
				} catch (JSONException e2) {
					ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
					e2.printStackTrace();
				}
			}
			return null;
		}
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return fetchTyphoonJson();
	}

	@Override
	protected final void onPostExecute(Object result) {
		JSONObject mTyphoon = (JSONObject) result;
		// Loading dialog
		activity.removeDialog(1);
		activity.resetMap();

		if (mTyphoon != null) {
			String statu = mTyphoon.optString("STATU", "").toLowerCase();
			if (statu.equals("success")) {
				// Draw typhoon relative to the existing websites
				JSONArray typhoons = mTyphoon.optJSONArray("RESULT");
				activity.drawTyphoons(typhoons);
				// An empty or missing RESULT draws nothing and falls through to the no-cyclone
				// message.
				if (JsonUtils.safeLength(typhoons) != 0) {
					return;
				}
			}
		}
		activity.newsText.setText("当前无热带气旋");

	}

	@Override
	protected final void onPreExecute() {
		activity.showDialog(1);
	}
}
