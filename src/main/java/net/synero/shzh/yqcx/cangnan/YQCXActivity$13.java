/*
 * Callback for the main request from loadData, which passes a station URL and a layer URL. In the
 * background each URL becomes a status/body pair. On the UI thread the station array becomes
 * stationData, the average and config are set, layer features fill featureMap, and the map and
 * list are redrawn. onStart creates the progress dialog that onResult dismisses.
 */
package net.synero.shzh.yqcx.cangnan;

import android.app.ProgressDialog;
import android.util.Log;

import com.google.gson.Gson;

import java.util.Locale;

import net.synero.shzh.R;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;

import org.json.JSONArray;
import org.json.JSONObject;

final class YQCXActivity$13 implements TaskCallback
{
	ProgressDialog progressDialog;
	final YQCXActivity activity;

	YQCXActivity$13(YQCXActivity yqcxactivity)
	{
		activity = yqcxactivity;
	}

	@Override
	public Object runInBackground(Object obj[])
	{
		String astring[] = (String[])obj;
		// as[1] starts as a pair of nulls. With no layer URL it gets empty strings, a status that
		// onResult treats as neither success nor nodata, so the layer array stays empty.
		String as[][] = new String[2][2];
		as[0] = JsonRequestTask.parseResponse(activity, astring[0]);
		if(!astring[1].equals(""))
			as[1] = JsonRequestTask.parseResponse(activity, astring[1]);
		else
		{
			as[1][0] = "";
			as[1][1] = "";
		}
		return as;
	}

	@Override
	public void onProgress(Object aobj[])
	{
	}

	@Override
	public void onResult(Object obj)
	{
		String as[][] = (String[][])obj;
		progressDialog.dismiss();
		// Station rainfall data
		JSONArray jsonarray = new JSONArray();
		// Only "success" fills stationData. "nodata" shows the timed dialog, and any other status
		// passes the body to the retry dialog as its message.
		if(as[0][0].equals("success"))
			try
			{
				jsonarray = new JSONArray(as[0][1]);
				YQJsonData ayqjsondata[] = new Gson().fromJson(as[0][1], YQJsonData[].class);
				// The mean is rounded to one decimal through a US-locale format, so the decimal
				// point always parses back; for example, a mean of 12.36 becomes "12.4" and then
				// 12.4.
				activity.avgRain = Double.parseDouble(String.format(Locale.US, "%.1f", YQCXActivity.averageRain(ayqjsondata)));
				activity.infoJson = activity.getAppExt().toString();
				// Rebuilt from APPEXT on each successful load. Any failure in this block,
				// including one from Gson, falls into the catch and leaves the array empty.
				activity.displayConfig = new Gson().fromJson(activity.infoJson, WhichADDVNM.class);
				Log.i(activity.tag, (new StringBuilder(String.valueOf(activity.avgRain))).append("->").append(activity.displayConfig.SHOW_AVG_DRP).append("->").append(activity.displayConfig.SHOW_DETAIL_BUTTON).toString());
			}
			catch(Exception exception)
			{
				jsonarray = new JSONArray();
				activity.titleDataShow.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		else
		if(as[0][0].equals("nodata"))
		{
			activity.showNoDataDialog();
			activity.titleDataShow.setText(R.string.nodata);
		} else
		{
			activity.showRetryDialog(as[0][1]);
		}
		// Assigned before the layer branch, so both drawing paths below use the fresh (or empty)
		// array.
		activity.stationData = jsonarray;
		// Layer features, keyed by station code
		JSONArray jsonarray1;
		if(as[1][0].equals("success"))
			try
			{
				jsonarray1 = new JSONArray(as[1][1]);
			}
			catch(Exception exception1)
			{
				jsonarray1 = new JSONArray();
				activity.titleDataShow.setText(R.string.dataparseerror);
				activity.showRetryDialog(activity.getString(R.string.dataparseerror));
			}
		else
		if(as[1][0].equals("nodata"))
			jsonarray1 = new JSONArray();
		else
			jsonarray1 = new JSONArray();
		// With layer features, stations whose STCD is a key get a text bubble and the camera is
		// fitted here. Without features, only plain markers are drawn, and showStations fits the
		// camera itself.
		if(jsonarray1.length() != 0)
		{
			for(int j = 0; j < jsonarray1.length(); j++)
			{
				JSONObject jsonobject = jsonarray1.optJSONObject(j);
				String s4 = jsonobject.optString("FeatureID");
				activity.featureMap.put(s4.trim(), jsonobject);
			}

			activity.showFeatureStations(activity.stationData);
			activity.fitMapToStations(activity.stationData);
			StationRainAdapter stationrainadapter = new StationRainAdapter(activity, activity.stationData);
			activity.detailList.setAdapter(stationrainadapter);
		} else
		{
			activity.showStations(activity.stationData);
			StationRainAdapter stationrainadapter1 = new StationRainAdapter(activity, activity.stationData);
			activity.detailList.setAdapter(stationrainadapter1);
		}
	}

	@Override
	public void onStart()
	{
		progressDialog = activity.createLoadingDialog();
		progressDialog.show();
	}

}
