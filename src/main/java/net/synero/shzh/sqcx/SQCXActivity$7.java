/*
 * Callback for the station query task. onStart shows a loading dialog, runInBackground fetches and
 * parses the URL off the main thread, and onResult dismisses the dialog and fills the map markers,
 * title and drawer list. The response is a string array holding a status and then either a JSON
 * payload or an error message.
 */
package net.synero.shzh.sqcx;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;

final class SQCXActivity$7 implements TaskCallback
{

	final SQCXActivity	activity;

	SQCXActivity$7(SQCXActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Assigned in onStart and dismissed in onResult, so onStart must run before onResult.
	 */
	ProgressDialog	progressDialog;

	@Override
	public final Object runInBackground(Object params[])
	{
		String urls[] = (String[]) params;
		return JsonRequestTask.parseResponse(activity, urls[0]);
	}

	@Override
	public final void onStart()
	{
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

	@Override
	public final void onProgress(Object params[])
	{
	}

	@Override
	public final void onResult(Object response)
	{
		String parts[] = (String[]) response;
		progressDialog.dismiss();
		String statusCode = parts[0];
		JSONArray result = new JSONArray();
		// Only "success" produces a parsed array. "nodata" and any other status leave the array
		// empty, and for other statuses parts[1] is shown as the error text.
		if (statusCode.equals("success"))
		{
			try
			{
				result = new JSONArray(parts[1]);
			} catch (Exception e)
			{
				result = new JSONArray();
				activity.titleText.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		} else if (statusCode.equals("nodata"))
		{
			activity.showNoDataDialog();
			activity.titleText.setText(R.string.nodata);
		} else {
			activity.showRetryDialog(parts[1]);
			activity.titleText.setText(parts[1]);
		}
		// With an empty array this still clears the old markers and writes zero counts into the
		// title.
		activity.showStations(result);
		// 无论如何都要设置底部适配器
		SqItemAdapter sqItemAdapter = new SqItemAdapter(activity, result);
		activity.detailList.setAdapter(sqItemAdapter);
	}
}
