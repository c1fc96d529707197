/*
 * Background callback for loadData that fetches the station URL and, when one is given, the
 * feature layer URL. It then stores the stations in dataArray and stations, reports errors through
 * dialogs, and sets up the map and list. When features arrive, it labels matching stations and
 * fits the map with fitMapToData. Otherwise showAllStations draws and positions everything.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.app.ProgressDialog;

import com.google.gson.Gson;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class SQCXActivity$11 implements TaskCallback {
	
	SQCXActivity$11(SQCXActivity activity, String typeCode) {
		this.activity = activity;
		this.typeCode = typeCode;
	}

	@Override
	public final Object runInBackground(Object... params) {
		String[] params1 = (String[]) params;
		// Row 0 holds the station response and row 1 the feature response; each is a status
		// followed by a body or error message.
		String[][] isRecords = new String[2][2];
		isRecords[0] = JsonRequestTask.parseResponse(activity, params1[0]);
		// An empty second URL means no layer. Row 1 then gets empty strings, whose status matches
		// no branch below, so no features are drawn.
		if (!params1[1].equals("")) {
			isRecords[1] = JsonRequestTask.parseResponse(activity, params1[1]);
		} else {
			isRecords[1][0] = "";
			isRecords[1][1] = "";
		}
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
		String[][] isRecords = (String[][]) o;
		progressDialog.dismiss();
		String isNetWork = isRecords[0][0];
		JSONArray dataArray = new JSONArray();
		// On success both a JSONArray and a Gson StationItem array are built from the same body. A
		// parse failure leaves an empty list and offers a retry.
		if (isNetWork.equals("success")) {
			try {
				dataArray = new JSONArray(isRecords[0][1]);
				activity.stations = new Gson().fromJson(isRecords[0][1], StationItem[].class);
			} catch (Exception e) {
				dataArray = new JSONArray();
				activity.summaryText.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		} else if (isNetWork.equals("nodata")) {
			activity.showNoDataDialog();
			activity.summaryText.setText(R.string.nodata);
		} else {
			activity.showRetryDialog(isRecords[0][1]);
		}
		// Assigned in every case, so a failed or empty load also clears the previous stations from
		// the map and list.
		activity.dataArray = dataArray;

		String isNetWork2 = isRecords[1][0];
		JSONArray dataArray2 = new JSONArray();
		if (isNetWork2.equals("success")) {
			try {
				dataArray2 = new JSONArray(isRecords[1][1]);
			} catch (Exception e) {
				dataArray2 = new JSONArray();
				activity.summaryText.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		} else if (isNetWork2.equals("nodata")) {
			// 没有图层要素时保持空列表
		}

		// Features are keyed by trimmed FeatureID for showStationsWithFeatures, which empties the
		// map again after drawing.
		if (dataArray2.length() != 0) {
			//需要同时对REST服务获取的要素请求到的点进行特殊处理
			for (int i = 0; i < dataArray2.length(); i++) {
				JSONObject feature = dataArray2.optJSONObject(i);
				String featureId = feature.optString("FeatureID");
				activity.featureMap.put(featureId.trim(), feature);
			}
			// showStationsWithFeatures never moves the camera, so fitMapToData places it here.
			activity.showStationsWithFeatures(activity.dataArray);
			activity.fitMapToData(activity.dataArray);
			QingdaoStationAdapter stationlistAdapter = new QingdaoStationAdapter(activity,
					activity.dataArray, typeCode);
			activity.stationList.setAdapter(stationlistAdapter);
			return;
		}

		activity.showAllStations(activity.dataArray);
		QingdaoStationAdapter stationlistAdapter = new QingdaoStationAdapter(activity,
				activity.dataArray, typeCode);
		activity.stationList.setAdapter(stationlistAdapter);
	}

	ProgressDialog	progressDialog;
	private final SQCXActivity	activity;
	private final String	typeCode;
}
