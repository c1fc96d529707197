/*
 * Callback for the layer request from loadLayerForZoom. The background step turns the one URL into
 * a status/body pair. On the UI thread a successful body is parsed as an array, and each feature
 * is stored in featureMap under its trimmed FeatureID. The current stationData is then redrawn
 * with bubbles. onStart must run before onResult, which dismisses the dialog that onStart created.
 */
package net.synero.shzh.yqcx.cangnan;

import android.app.ProgressDialog;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;

import org.json.JSONArray;
import org.json.JSONObject;

final class YQCXActivity$6 implements TaskCallback
{
	ProgressDialog progressDialog;
	final YQCXActivity activity;
	
	YQCXActivity$6(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public Object runInBackground(Object aobj[])
	{
		String as[] = (String[])aobj;
		return JsonRequestTask.parseResponse(activity, as[0]);
	}

	@Override
	public void onProgress(Object aobj[])
	{
	}

	@Override
	public void onResult(Object obj)
	{
		String as[] = (String[])obj;
		progressDialog.dismiss();
		JSONArray jsonarray;
		// "nodata" and error statuses both give an empty array without any dialog, so the redraw
		// shows plain markers only; only a parse failure shows the retry dialog.
		if(as[0].equals("success"))
			try
			{
				jsonarray = new JSONArray(as[1]);
			}
			catch(Exception exception)
			{
				jsonarray = new JSONArray();
				activity.titleDataShow.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		else
		if(as[0].equals("nodata"))
			jsonarray = new JSONArray();
		else
			jsonarray = new JSONArray();
		for(int i = 0; i < jsonarray.length(); i++)
		{
			JSONObject jsonobject = jsonarray.optJSONObject(i);
			String s = jsonobject.optString("FeatureID");
			activity.featureMap.put(s.trim(), jsonobject);
		}

		activity.showFeatureStations(activity.stationData);
	}

	@Override
	public void onStart()
	{
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

}
