/*
 * Callback for the station query: it shows a loading dialog, fetches the URL in the background,
 * then parses the reply and refreshes the map, title, type label and list. onStart must run before
 * onResult, which dismisses the dialog created there.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;

final class YQCXActivity$7 implements TaskCallback {
ProgressDialog progressDialog;

	final YQCXActivity activity;

	private final String typeKey;

	YQCXActivity$7(YQCXActivity activity, String typeKey) {
		this.activity = activity;
		this.typeKey = typeKey;
	}

	@Override
	public Object runInBackground(Object... params) {
		String[] urlStr = (String[]) params;
		return JsonRequestTask.parseResponse(this.activity, urlStr[0]);
	}

	@Override
	public void onStart() {
		this.progressDialog = this.activity.createLoadingDialog();
		this.progressDialog.show();
	}

	@Override
	public void onResult(Object result) {
		// Slot 0 holds a flag and slot 1 a payload: the JSON text on success, or the message to
		// show for any flag other than nodata.
		String[] resultArray = (String[]) result;
		this.progressDialog.dismiss();
		String flag = resultArray[0];
		JSONArray jsonArray = new JSONArray();

		if (flag.equals("success")) {// 有数据--解析
			try {
				jsonArray = new JSONArray(resultArray[1]);
			} catch (Exception e) {
				jsonArray = new JSONArray();
				this.activity.titleDataView.setText(R.string.dataparseerror);
				YQCXActivity.showRetryDialog(this.activity,
						this.activity.getString(R.string.dataparseerror));
			}

		} else if (flag.equals("nodata")) {// 返回--无数据
			YQCXActivity.showNoDataDialog(this.activity);
			this.activity.titleDataView.setText(R.string.nodata);

		} else {// 其他
			this.activity.titleDataView.setText(resultArray[1]);
			YQCXActivity.showRetryDialog(this.activity, resultArray[1]);
		}

		// This runs for every flag: on failure the array is empty, so the map is cleared and the
		// list gets an empty adapter, while the title set above stays.
		YQCXActivity.showStations(this.activity, jsonArray);
		YQCXActivity.updateTypeLabel(this.activity, this.typeKey);

		// 加载分水支流,乡镇流域站点暴雨查询结果
		YQStationAdapter adapter = new YQStationAdapter(this.activity,
				jsonArray, this.typeKey);

		this.activity.detailList.setAdapter(adapter);
	}

	@Override
	public void onProgress(Object... progresses) {
	}
}
