/*
 * Callback for the station query task. It shows a loading dialog on start and fetches and parses
 * the response in the background. On the result it builds a JSON array of stations for the map,
 * the type label and the list adapter. onResult expects a String array whose element 0 is a status
 * and element 1 is the data or a message.
 */
package net.synero.shzh.sqcx.nantong;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;

final class SQCXActivity$7 implements TaskCallback {

	ProgressDialog progressDialog;
	final SQCXActivity activity;
	private final String queryType;

	SQCXActivity$7(SQCXActivity sqcxactivity, String s) {
		activity = sqcxactivity;
		queryType = s;
	}

	@Override
	public final Object runInBackground(Object... aobj) {
		String query = ((String[]) aobj)[0];
		return JsonRequestTask.parseResponse(activity, query);
	}

	@Override
	public final void onStart() {
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

	@Override
	public final void onProgress(Object... aobj) {
	}

	@Override
	public final void onResult(Object obj) {
		String responseParts[] = (String[]) obj;
		progressDialog.dismiss();
		JSONArray array;
		array = new JSONArray();
		// Status "success" carries the JSON text in element 1. A parse failure falls back to an
		// empty array and offers a retry.
		if (responseParts[0].equals("success")) {
			String data = responseParts[1];
			try {
				array = new JSONArray(data);
			} catch (Exception e) {
				array = new JSONArray();
				activity.titleView8.setText(R.string.dataparseerror);
				SQCXActivity.showRetryDialog(activity,
						activity.getString(R.string.dataparseerror));
			}
		} else {
			// "nodata" shows the auto-closing notice. Any other status puts the message from
			// element 1 into the retry dialog and the title.
			if (responseParts[0].equals("nodata")) {
				SQCXActivity.showNoDataDialog(activity);
				activity.titleView8.setText(R.string.nodata);
			} else {
				SQCXActivity.showRetryDialog(activity, responseParts[1]);
				activity.titleView8.setText(responseParts[1]);
			}
		}

		// These calls run on every path, so a failed or empty query still clears the map and
		// empties the list. showStations then writes the station counts into titleView8 over the
		// status text set above.
		SQCXActivity.showStations(activity, array);
		SQCXActivity.updateTypeLabel(activity, queryType);
		StationListAdapter adapter = new StationListAdapter(activity, array,
				queryType);
		activity.detailList.setAdapter(adapter);

	}
}
