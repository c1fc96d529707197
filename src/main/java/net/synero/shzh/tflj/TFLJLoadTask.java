/*
 * Loads typhoon data off the UI thread. It requests the saved or configured URL with "@tfbh@"
 * replaced by the selected years, and tries the backup URLs if the body is not valid JSON. The
 * first URL that parses is saved as "KEY_TFLJ", and the next load starts from it. On the UI thread
 * it shows and removes the loading dialog, redraws the borders and either draws the typhoons or
 * shows a no-cyclone message.
 */
package net.synero.shzh.tflj;

import android.os.AsyncTask;

import net.synero.shzh.common.ShzhCommon;
import net.synero.util.HttpUtils;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TFLJLoadTask extends AsyncTask<Object, Void, JSONObject> {
	TFLJLoadTask(TFLJActivity activity) {
		this.activity = activity;
	}

	final TFLJActivity activity;

	private JSONObject loadTyphoonData() {
		String baseUrl = TFLJActivity.getTyphoonUrl(activity);
		String bodyString = HttpUtils.get(baseUrl.replace("@tfbh@", activity.selectedYears));
		JSONObject object = null;
		try {
			object = new JSONObject(bodyString);
			return object;
		} catch (Exception e) {
			ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
			e.printStackTrace();
			// fall back to the alternative URLs
			int len = activity.backupUrls == null ? 0 : activity.backupUrls.length();
			for (int i = 0; i < len; i++) {
				if (!activity.backupUrls.optString(i, "").equals(baseUrl)) {
					baseUrl = activity.backupUrls.optString(i);
				}else
					baseUrl = activity.baseUrl;
				bodyString = HttpUtils.get(baseUrl.replace("@tfbh@", activity.selectedYears));
				try {
					object = new JSONObject(bodyString);
					ShzhCommon.saveStringPref(activity, "KEY_TFLJ", baseUrl);
					return object;
				} catch (JSONException e1) {
					ShzhCommon.saveStringPref(activity, "KEY_TFLJ", "");
					e1.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected final JSONObject doInBackground(Object... params) {
		return loadTyphoonData();
	}

	@Override
	protected final void onPostExecute(JSONObject object) {
		activity.removeDialog(TFLJActivity.LOADING_DATA);
		TFLJActivity.drawBorders(activity);
		// STATU is compared case-insensitively with "success"; a failed or empty result falls
		// through to the no-cyclone message.
		if (object != null
				&& object.optString("STATU", "").toLowerCase().equals("success")) {
			JSONArray tArray = object.optJSONArray("RESULT");
			activity.drawTyphoonList(tArray);
			if( JsonUtils.safeLength(tArray) != 0)
				return;
		}
		activity.newsText.setText("当前无热带气旋");
	}

	@Override
	protected final void onPreExecute() {
		activity.showDialog(TFLJActivity.LOADING_DATA);
	}

}
