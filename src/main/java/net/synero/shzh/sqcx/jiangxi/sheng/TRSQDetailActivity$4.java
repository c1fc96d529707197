/*
 * Loading callback behind loadData: onStart shows a progress dialog, and onResult dismisses it,
 * reads the named asset file into one string, parses it as JSON and branches on its STATU field.
 * On success the RESULT array feeds both the summary text and a time chart; nodata shows a
 * self-closing notice naming the current window; any other status shows an alert with retry and
 * cancel. The chart spans the activity's calendars and adds a warning line when warningLevel lies
 * below the highest reading.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.synero.shzh.R;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class TRSQDetailActivity$4 implements TaskCallback {
	/**
	 * Set in onStart and dismissed in onResult, so onStart must run first.
	 */
	ProgressDialog progressDialog;
	private final String fileName;
	final TRSQDetailActivity activity;

	TRSQDetailActivity$4(TRSQDetailActivity activity,
			String fileName) {
		this.activity = activity;
		this.fileName = fileName;
	}

	@Override
	public Object runInBackground(Object... args) {
		// No work is done here; the data is read from the asset in onResult instead.
		return null;
	}

	@Override
	public void onProgress(Object... progress) {

	}

	@Override
	public void onStart() {
		this.progressDialog = this.activity.createLoadingDialog();
		this.progressDialog.show();
	}

	@Override
	public void onResult(Object result) {
		String[] res = (String[]) result;
		this.progressDialog.dismiss();
		
		// the data comes from a bundled asset file
		JSONObject response = null;
		try {
			InputStreamReader is = new InputStreamReader(activity.getResources()
					.getAssets().open(fileName));
			BufferedReader br = new BufferedReader(is);
			String str = "";
			String line;
			while ((line = br.readLine()) != null) {
				str += line;
			}
			response = new JSONObject(str);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String status = response.optString("STATU");
		JSONArray result1 = new JSONArray();
		// result1 stays an empty array on the non-success branches, so the summary and chart below
		// still run and draw an empty state.
		if (status.equals("success"))
			try {
				result1 = response.optJSONArray("RESULT");
			} catch (Exception e) {
				result1 = new JSONArray();
				AlertDialog alert = this.activity.showAlert(
						this.activity.getString(R.string.dataparseerror),
						new TRSQDetailActivity$6(activity));
				alert.setButton(this.activity.getString(R.string.cancel),
						new TRSQDetailActivity$7(activity));
				alert.show();
			}
		else if (status.equals("nodata")) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(R.string.tishi);
			String startTime = DateUtil.formatDate(activity.startCalendar.getTime(), 
					"yyyy-MM-dd HH:mm");
			String endTime = DateUtil.formatDate(activity.endCalendar.getTime(), 
					"yyyy-MM-dd HH:mm");
			dialog.setMessage(this.activity.getString(R.string.time_nodate,
					new Object[] { startTime, endTime }));
			final AlertDialog alert = dialog.create();
			alert.show();
			// The notice closes itself after 4000 ms through TRSQDetailActivity$5.
			new Handler().postDelayed(new TRSQDetailActivity$5(activity, alert), 4000L);
		} else {
			AlertDialog alert = this.activity.showAlert(res[1],
					new TRSQDetailActivity$6(activity));
			alert.setButton(this.activity.getString(R.string.cancel),
					new TRSQDetailActivity$7(activity));
			alert.show();
		}
		double minl = Double.MAX_VALUE;
		// Double.MAX_VALUE and Double.MIN_VALUE serve as not-yet-set markers for the min and max
		// trackers, and the y range and summary checks compare against them.
		double maxl = Double.MIN_VALUE;

		// sqNew takes the first valid Z in array order, so it is the latest reading when RESULT is
		// listed newest first.
		double sqNew = Double.MIN_VALUE;
		String sqNewDate = "";
		double sqMin = Double.MAX_VALUE;
		String sqMinDate = "";
		double sqMax = Double.MIN_VALUE;
		String sqMaxDate = "";
		
		{
			int length = result1.length();
			for (int i = 0; i < length; i++) {
				JSONObject oneData = result1.optJSONObject(i);
				// Entries without a numeric Z read as Double.MAX_VALUE and are left out of the
				// summary.
				double z = oneData.optDouble("Z", Double.MAX_VALUE);
				String tm = oneData.optString("TM", "");

				if (z != Double.MAX_VALUE) {
					if (sqNew == Double.MIN_VALUE) {
						sqNew = z;
						sqNewDate = tm;
					}
					if (z > sqMax) {
						sqMax = z;
						sqMaxDate = tm;
					}
					if (z < sqMin) {
						sqMin = z;
						sqMinDate = tm;
					}
				}
			}

			// Each value gets two decimals and a percent sign, each time the Chinese date pattern,
			// and unset ones become empty. Example: Z values 12.3, 15 and 10 give current 12.30%,
			// highest 15.00%, lowest 10.00%.
			String info = String.format("当前墒情:%s  %s\n最高墒情:%s  %s\n最低墒情:%s  %s",
					((sqNew == Double.MIN_VALUE || sqNew == Double.MAX_VALUE) ? ""
							: NumberFormatUtils.formatWithPattern(sqNew, "0.00") + "%"),
					TextUtils.isEmpty(sqNewDate) ? "" : DateUtil.convertDateFormat(sqNewDate,
							"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
					((sqMax == Double.MIN_VALUE || sqMax == Double.MAX_VALUE) ? ""
							: NumberFormatUtils.formatWithPattern(sqMax, "0.00") + "%"),
					TextUtils.isEmpty(sqMaxDate) ? "" : DateUtil.convertDateFormat(sqMaxDate,
							"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
					((sqMin == Double.MAX_VALUE || sqMin == Double.MIN_VALUE) ? ""
							: NumberFormatUtils.formatWithPattern(sqMin, "0.00") + "%"),
					TextUtils.isEmpty(sqMinDate) ? "" : DateUtil.convertDateFormat(sqMinDate,
							"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));
			activity.summaryView.setText(info);
		}
		System.out.println("draw array--->" + result1);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		TimeSeries values = new TimeSeries("含水量", 0);
		int length = result1.length();
		if (length > 0) {
			// Walks from the last index to the first, so points are added in reverse of the RESULT
			// order; each TM gets :00 appended to fit the seconds pattern.
			for (int i = length - 1; i >= 0; i--) {
				JSONObject json_data = result1.optJSONObject(i);
				double z = json_data.optDouble("Z", Double.MAX_VALUE);

				String time = json_data.optString("TM", "");
				values.add(DateUtil.parseDate(time + ":00", "yyyy-MM-dd HH:mm:ss", null),
						z);
				if (z != Double.MAX_VALUE) {
					minl = Math.min(z, minl);
					maxl = Math.max(z, maxl);
				}
			}
		}

		double ymin, ymax;
		long startTime = activity.startCalendar.getTime().getTime();
		long endTime = activity.endCalendar.getTime().getTime();
		XYMultipleSeriesRenderer renderer;
		TimeSeries warningLine;
		// Example: readings from 20 to 30 with level 25 draw the line and keep the range 20 to 30;
		// a level of 40 fails this test, so no line is drawn. Without readings the range falls
		// back to 0 to 10.
		if (activity.warningLevel != Double.MAX_VALUE
				&& activity.warningLevel < maxl) {
			ymax = Math.max(maxl == Double.MIN_VALUE ? 10 : maxl, activity.warningLevel);
			ymin = Math.min(minl == Double.MAX_VALUE ? 0 : minl, activity.warningLevel); 
			warningLine = new TimeSeries("警戒水位");
			warningLine.add(startTime, activity.warningLevel);
			warningLine.add(endTime, activity.warningLevel);
			warningLine.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
			// The warning line is added before the readings, so it takes the first series slot in
			// the dataset.
			dataset.addSeries(warningLine);
			renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);
		} else {
			ymax = maxl == Double.MIN_VALUE ? 10 : maxl;
			ymin = minl == Double.MAX_VALUE ? 0 : minl;
			renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
		}
		dataset.addSeries(values);
		values.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
		ChartConfig.configureChart(renderer, "", "时间", "含水量", startTime, endTime,
				ymin, ymax);
		// Old chart views are cleared so each reload replaces the chart rather than stacking
		// another on top.
		activity.chartContainer.removeAllViews();

		TimeChart timeChart = new TimeChart(dataset, renderer);
		timeChart.setDateFormat("dd日HH:mm");
		timeChart.setTimeFlag(3);
		timeChart.setAllowFormat(true);
		GraphicalView view = new GraphicalView(activity, timeChart);
		activity.chartContainer.addView(view);
	}

	
}
