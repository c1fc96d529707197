/*
 * Callback for the label layer after a zoom change. onStart shows a loading dialog, and
 * runInBackground fetches the one URL. onResult adds each feature to featureMap under its trimmed
 * FeatureID and redraws the stored stationData. It never recenters the map.
 */
package net.synero.shzh.yqcx;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Layer for a new zoom: the FeatureIDs name the stations that get a text label; the stations are
 * redrawn without moving the camera.
 */
final class YQCXActivity$7 implements TaskCallback<String, String[]> {
	ProgressDialog progressDialog;
	final YQCXActivity activity;

	YQCXActivity$7(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public String[] runInBackground(String... urls) {
		return JsonRequestTask.parseResponse(activity, urls[0]);
	}

	@Override
	public void onProgress(Object... progress) {
	}

	@Override
	public void onResult(String[] result) {
		progressDialog.dismiss();
		JSONArray features = new JSONArray();
		// On any status other than "success", no features are added, and the markers are still
		// redrawn with the entries already in the map.
		if (result[0].equals("success")) {
			try {
				features = new JSONArray(result[1]);
			} catch (Exception e) {
				activity.titleDataView.setText(R.string.dataparseerror);
				// A parse error leaves features empty and offers a retry, which reloads the whole
				// range.
				YQCXActivity.showRetryAlert(activity, activity.getString(R.string.dataparseerror));
			}
		}
		// The features are merged into the existing map and do not replace it.
		for (int i = 0; i < features.length(); i++) {
			JSONObject feature = features.optJSONObject(i);
			activity.featureMap.put(feature.optString("FeatureID").trim(), feature);
		}
		YQCXActivity.drawRainfallMarkers(activity, activity.stationData);
	}

	@Override
	public void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}
}
