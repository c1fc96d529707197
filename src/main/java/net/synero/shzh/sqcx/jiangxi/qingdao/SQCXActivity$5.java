/*
 * Callback for refreshLayer that fetches features for the new zoom, rebuilds featureMap and
 * redraws the current dataArray with labels. Unlike the loadData callback, it leaves the camera
 * where it is and does not touch the station list.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class SQCXActivity$5 implements TaskCallback {

	SQCXActivity$5(SQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object runInBackground(Object... params1) {
		// refreshLayer passes a single URL, so p[0] is the layer URL.
		String[] p = (String[]) params1;
		String url = p[0];
		String[] isRecords = JsonRequestTask.parseResponse(activity, url);
		return isRecords;
	}

	@Override
	public final void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

	@Override
	public final void onProgress(Object... paramArrayOfObject) {
	}

	@Override
	public final void onResult(Object o) {
		String[] isRecords = (String[]) o;
		progressDialog.dismiss();
		String isSuccess = isRecords[0];
		JSONArray dataArray = new JSONArray();
		// A parse error offers a retry, which runs the full loadData rather than only the layer
		// request.
		if (isSuccess.equals("success")) {
			try {
				dataArray = new JSONArray(isRecords[1]);
			} catch (Exception e) {
				dataArray = new JSONArray();
				activity.summaryText.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		} else if (isSuccess.equals("nodata")) {
			// 没有图层要素时保持空列表
		}
		// With no data nothing is added, so every station is drawn with a plain marker and no
		// label.
		for (int i = 0; i < dataArray.length(); i++) {
			JSONObject jobj = dataArray.optJSONObject(i);
			String stcd = jobj.optString("FeatureID");
			activity.featureMap.put(stcd.trim(), jobj);
		}
		activity.showStationsWithFeatures(activity.dataArray);
	}

	ProgressDialog	progressDialog;
	private final SQCXActivity	activity;
}
