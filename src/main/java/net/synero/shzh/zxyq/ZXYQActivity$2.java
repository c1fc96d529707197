/*
 * Callback for the request that ZXYQActivity.loadData starts. The URL is fetched in the background
 * while a loading dialog shows. On success the JSON array fills the activity's table through a new
 * ZxyqAdapter; otherwise a retry alert shows the message.
 */
package net.synero.shzh.zxyq;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;

final class ZXYQActivity$2 implements TaskCallback {
	ZXYQActivity$2(ZXYQActivity activity) {
		this.activity = activity;
	}

	@Override
	public final Object runInBackground(Object... params) {
		String vals[] = (String[]) params;
		return JsonRequestTask.parseResponse(activity, vals[0]);
	}

	@Override
	public final void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

	@Override
	public final void onProgress(Object... params) {
	}

	@Override
	public final void onResult(Object result) {
		// Index 0 holds the status. Index 1 holds the array text on success and the alert message
		// otherwise.
		String vals[] = (String[]) result;
		progressDialog.dismiss();
		if (vals[0].equals("success")) {
			JSONArray list;
			try {
				list = new JSONArray(vals[1]);
			} catch (Exception ex) {
				// If parsing fails, an empty list still gets an adapter, so the table shows no
				// rows behind the retry alert.
				list = new JSONArray();
				ZXYQActivity.showRetryAlert(activity,
						activity.getString(R.string.dataparseerror));
			}
			ZxyqAdapter zxyqAdapter = new ZxyqAdapter(activity, list,
					activity.tableList, activity.hasChild);
			activity.tableList.setAdapter(zxyqAdapter);
		} else {
			ZXYQActivity.showRetryAlert(activity, vals[1]);
		}
	}

	ProgressDialog progressDialog;

	final ZXYQActivity activity;
}
