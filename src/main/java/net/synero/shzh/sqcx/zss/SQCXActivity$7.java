/*
 * Callback for the JsonRequestTask that query() starts. runInBackground fetches and parses the
 * URL, onStart shows a loading dialog, and onResult dismisses it, reports the outcome, redraws
 * markers, sets the list header and installs a new SqItemAdapter. progressDialog is assigned in
 * onStart and used in onResult, so onStart must run first.
 */
package net.synero.shzh.sqcx.zss;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;

final class SQCXActivity$7 implements TaskCallback {
	ProgressDialog progressDialog;
    final SQCXActivity activity;
    private final String queryType;
    
    SQCXActivity$7(SQCXActivity activity, String queryType) {
    	this.activity = activity;
    	this.queryType = queryType;
    }
    
	@Override
	public final Object runInBackground(Object... params) {
		// query() passes exactly one URL string. The parsed result is read in onResult as a String
		// array holding a status flag and then a payload or message.
		String url = ((String[]) params)[0];
		return JsonRequestTask.parseResponse(activity, url);
	}

	@Override
	public final void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

	@Override
	public final void onProgress(Object... progress) {

	}

	@Override
	public final void onResult(Object result) {
		String[] rt = (String[]) result;
		progressDialog.dismiss();

		String flag = rt[0];
		// Starting from an empty array lets the nodata and error branches still clear the map and
		// list with zero stations.
		JSONArray arr = new JSONArray();
		if (flag.equals("success")) {
			try {
				arr = new JSONArray(rt[1]);
			} catch (Exception e) {
				arr = new JSONArray();
				activity.titleText.setText(R.string.dataparseerror);
				SQCXActivity.showRetryAlert(activity,
						activity.getString(R.string.dataparseerror));
			}
		} else if (flag.equals("nodata")) {
			SQCXActivity.showNoDataDialog(activity);

			activity.titleText.setText(R.string.nodata);
		} else {
			// Any flag other than success or nodata is treated as an error, and rt[1] is used as
			// its message text.
			SQCXActivity.showRetryAlert(activity, rt[1]);
			activity.titleText.setText(rt[1]);
		}

		SQCXActivity.showStations(activity, arr);
		// queryType is the grouping key captured when this request was built, so the header and
		// adapter match that request even if the radio selection changed since.
		SQCXActivity.setNameHeader(activity, queryType);

		SqItemAdapter itemAdapter = new SqItemAdapter(
				activity, arr, queryType);
		activity.detailList.setAdapter(itemAdapter);
	}
}
