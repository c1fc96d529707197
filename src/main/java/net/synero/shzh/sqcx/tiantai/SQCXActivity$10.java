/*
 * Request callback that loadData uses. In the background it fetches station data and, when a layer
 * URL is given, the layer features. On the UI thread it then stores the stations, records the
 * concern list, redraws the map and rebinds the drawer list. onStart shows a loading dialog, and
 * onResult dismisses it first. A non-empty feature list selects drawing with bubbles plus a camera
 * fit; otherwise stations are redrawn without bubbles.
 */
package net.synero.shzh.sqcx.tiantai;

import android.app.ProgressDialog;

import com.google.gson.Gson;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.sqcx.jiangxi.qingdao.StationItem;

import org.json.JSONArray;
import org.json.JSONObject;

final class SQCXActivity$10 implements TaskCallback {
	final SQCXActivity activity;
	ProgressDialog progressDialog;
	private final String keyword;

	SQCXActivity$10(SQCXActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public final Object runInBackground(Object params[]) {
		String urls[] = (String[]) params;
		// Each response is read as a code ("success", "nodata" or another) at index 0 and a body
		// or message at index 1. An empty layer URL skips the second request and leaves both slots
		// as empty strings, which match no code below.
		String result[][] = new String[2][2];
		result[0] = JsonRequestTask.parseResponse(activity, urls[0]);
		if (!urls[1].equals("")) {
			result[1] = JsonRequestTask.parseResponse(activity, urls[1]);
		} else {
			result[1][0] = "";
			result[1][1] = "";
		}
		return result;
	}

	@Override
	public final void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

	@Override
	public final void onResult(Object obj) {
		String result[][] = (String[][]) obj;
		progressDialog.dismiss();

		JSONArray stationArray = new JSONArray();
		String code = result[0][0];
		if (code.equals("success")) {
			try {
				stationArray = new JSONArray(result[0][1]);
				// 解析关注的水库
				Gson gson = new Gson();
				// The same body is parsed again into StationItem objects for the concern selector.
				// If either parse throws, concernItems keeps its previous value.
				activity.concernItems = gson.fromJson(result[0][1], StationItem[].class);
			} catch (Exception ex) {
				stationArray = new JSONArray();
				activity.dataTitleText.setText(R.string.dataparseerror);
				SQCXActivity.showRetryAlert(activity, activity.getString(R.string.dataparseerror));
			}
		} else if (code.equals("nodata")) {
			SQCXActivity.showNoDataDialog(activity);
			activity.dataTitleText.setText(R.string.nodata);
		} else {
			SQCXActivity.showRetryAlert(activity, result[0][1]);
		}
		// Assigned in every case, so a failed or empty response leaves the map and the list empty.
		activity.stationArray = stationArray;

		String code1 = result[1][0];
		JSONArray featureArray = new JSONArray();
		if (code1.equals("success")) {
			try {
				featureArray = new JSONArray(result[1][1]);
			} catch (Exception ex) {
				featureArray = new JSONArray();
				activity.dataTitleText.setText(R.string.dataparseerror);
				SQCXActivity.showRetryAlert(activity, activity.getString(R.string.dataparseerror));
			}
		} else {
			code1.equals("nodata");
		}

		if (featureArray.length() != 0) {
			for (int i = 0; i < featureArray.length(); i++) {
				JSONObject station = featureArray.optJSONObject(i);
				String stcd = station.optString("FeatureID");
				// Keyed by trimmed FeatureID; refreshMarkersWithBubbles reads these keys and then
				// clears the map.
				activity.featureMap.put(stcd.trim(), station);
			}
			SQCXActivity.refreshMarkersWithBubbles(activity, activity.stationArray);
			activity.moveToBounds(activity.stationArray);

			// keyword here is the sort order string that loadData passed in.
			StationListAdapter adapter = new StationListAdapter(activity, activity.stationArray, keyword);
			activity.stationList.setAdapter(adapter);

		} else {
			SQCXActivity.redrawStations(activity, activity.stationArray);
			StationListAdapter adapter = new StationListAdapter(activity, activity.stationArray, keyword);
			activity.stationList.setAdapter(adapter);
		}
	}

	@Override
	public final void onProgress(Object values[]) {
	}
}
