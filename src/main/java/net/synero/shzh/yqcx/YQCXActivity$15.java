/*
 * Callback that loads the rainfall range. runInBackground fetches the stations and, when a second
 * URL is given, the label layer. onResult fills the activity's shared state: stationData,
 * featureMap, the markers, the search list, and the level statistics with their summary text.
 * Errors leave an empty station set and show the no-data dialog or a retry alert. onStart and
 * onResult share the progressDialog field.
 */
package net.synero.shzh.yqcx;

import android.app.ProgressDialog;
import android.widget.TextView;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Arrays;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.yqcx.expandable.ExpandableStatAdapter;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stations of the range (first URL) and the label layer (second URL, skipped when empty): fills
 * the map, the list and the statistics by rain level.
 */
final class YQCXActivity$15 implements TaskCallback<String, String[][]> {
	ProgressDialog progressDialog;
	final YQCXActivity activity;

	YQCXActivity$15(YQCXActivity activity) {
		this.activity = activity;
	}

	@Override
	public String[][] runInBackground(String... urls) {
		// Both pairs already exist. When the layer URL is "", results[1][0] is "" and the layer
		// branch below is skipped without a request.
		String[][] results = new String[2][2];
		results[0] = JsonRequestTask.parseResponse(activity, urls[0]);
		if (!urls[1].equals("")) {
			results[1] = JsonRequestTask.parseResponse(activity, urls[1]);
		} else {
			results[1][0] = "";
		}
		return results;
	}

	@Override
	public void onProgress(Object... progress) {
	}

	@Override
	public void onResult(String[][] results) {
		progressDialog.dismiss();
		JSONArray stations = new JSONArray();
		YQJsonData[] data = new YQJsonData[0];
		// results[0][0] is the status: "success", "nodata", or anything else, with a message in
		// results[0][1].
		if (results[0][0].equals("success")) {
			try {
				stations = new JSONArray(results[0][1]);
				// The same body is parsed twice: as JSONArray for the map and list, and with Gson
				// for the numeric statistics.
				data = new Gson().fromJson(results[0][1], YQJsonData[].class);
				// The average is rounded to one decimal, half up. For example, 7.25 becomes 7.3.
				activity.avgDrp = new BigDecimal(YQCXActivity.avgRainfall(data)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				activity.config = new Gson().fromJson(activity.getAppExt().toString(), WhichADDVNM.class);
			} catch (Exception e) {
				// On a parse error the map and list get no stations.
				stations = new JSONArray();
				activity.titleDataView.setText(R.string.dataparseerror);
				YQCXActivity.showRetryAlert(activity, activity.getString(R.string.dataparseerror));
			}
		} else if (results[0][0].equals("nodata")) {
			YQCXActivity.showNoDataDialog(activity);
			activity.titleDataView.setText(R.string.nodata);
		} else {
			YQCXActivity.showRetryAlert(activity, results[0][1]);
		}
		// stationData is kept so the zoom layer task can redraw the markers without a new request.
		activity.stationData = stations;
		if (results[1][0].equals("success")) {
			try {
				JSONArray features = new JSONArray(results[1][1]);
				for (int i = 0; i < features.length(); i++) {
					JSONObject feature = features.optJSONObject(i);
					// Keys are the trimmed FeatureID. Entries are added or overwritten and never
					// cleared here.
					activity.featureMap.put(feature.optString("FeatureID").trim(), feature);
				}
			} catch (Exception e) {
				activity.titleDataView.setText(R.string.dataparseerror);
			}
		}
		YQCXActivity.drawRainfallMarkers(activity, stations);
		activity.listAdapter = new SearchListAdapter(activity, stations);
		activity.detailList.setAdapter(activity.listAdapter);
		// The analyzer needs at least one station (it takes the max and min of the readings).
		if (data.length > 0) {
			RainfallAnalyzer analyzer = new RainfallAnalyzer(Arrays.asList(data),
					YQCXActivity.hoursBetween(activity.startTime, activity.endTime));
			activity.expandableListView.setAdapter(new ExpandableStatAdapter(activity, analyzer.groupByLevel(), analyzer));
			activity.maxNames = analyzer.maxStation();
			activity.minNames = analyzer.minStation();
			activity.maxHasMore = analyzer.hasMaxTie;
			activity.minHasMore = analyzer.hasMinTie;
			activity.noDrpStations = analyzer.isAllZero();
			// The readings are averaged without the stations named in stationNames.
			activity.cityAvgDrp = analyzer.averageExcluding(activity.stationNames);
			((TextView) activity.chartLayout).setText(activity.noDrpStations ? "各站均无降雨"
					: activity.getString(R.string.yltj_summary, activity.maxNames + (activity.maxHasMore ? "等" : ""),
							activity.minNames + (activity.minHasMore ? "等" : ""), activity.cityAvgDrp));
		}
	}

	@Override
	public void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}
}
