/*
 * Shows one station's hourly values over a time range in three forms: a total in the header, a bar
 * chart and a detail list. onShow inflates the layout and picks up the views and the intent, and
 * onHide then reads the station and range from the intent and starts the first load, so onShow
 * must run first. loadData puts the station and range into the APPURL template, fetches JSON in
 * the background, and rebuilds the header, chart and list on the UI thread. The previous and next
 * buttons move startCalendar and endCalendar by one-day windows and reload.
 */
package net.synero.shzh.yqcx.cangnan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeCombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXDetailActivity extends BaseActivity {

	private String apiUrlTemplate;
	private Intent intent;
	private String stationCode;
	String stationName;
	/**
	 * The current query range. The day buttons rewrite it, and retries, the no-data message, the
	 * chart and the time label all read it.
	 */
	Calendar startCalendar, endCalendar;

	TextView stationNameView;
	ListView listView;
	private TextView totalView, timeView;
	private ImageButton prevButton, nextButton;

	FrameLayout chartContainer;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.yq_detail);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		prevButton = (ImageButton) findViewById(R.id.ibBackTime);
		nextButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		// The settings slot becomes a home button with no text; backListener is attached to it
		// below.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		stationName = intent.getStringExtra("stnm");
		apiUrlTemplate = appInfo.optString("APPURL");
		// stcd must be present, because loadData trims it. startTime and endTime are parsed in
		// yyyy-MM-dd HH:mm:ss form.
		stationCode = intent.getStringExtra("stcd");
		// 设置时间
		Date stime = DateUtil.parseDate(intent.getStringExtra("startTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		Date etime = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		// Rebuilds each time on the hour with minutes and seconds set to zero, so a start of
		// 08:47:12 becomes 08:00:00. Date.getYear counts from 1900, hence the +1900.
		startCalendar.set(stime.getYear() + 1900, stime.getMonth(),
				stime.getDate(), stime.getHours(), 0, 0);
		endCalendar.set(etime.getYear() + 1900, etime.getMonth(),
				etime.getDate(), etime.getHours(), 0, 0);

		updateTimeText();

		prevButton.setOnClickListener(prevNextListener);
		nextButton.setOnClickListener(prevNextListener);
		settingButton.setOnClickListener(backListener);
		loadData(startCalendar.getTime(), endCalendar.getTime());

	}

	/**
	 * The startTime and endTime arguments only shape the URL; the messages and retries inside the
	 * callback read the calendar fields instead.
	 */
	private void loadData(Date startTime, Date endTime) {
		final YQCXDetailActivity activity = this;
		// 替换网址
		String url = apiUrlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")));

		// execute(url) reaches runInBackground as args, so param[0] is the URL. onResult receives
		// a String array holding a status followed by the payload or a message.
		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... args) {
				String[] param = (String[]) args;
				return JsonRequestTask.parseResponse(activity, param[0]);
			}

			@Override
			public void onStart() {
				// Created in onStart before the request and dismissed first thing in onResult.
				progressDialog = activity.createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... params) {

			}

			@Override
			public void onResult(Object data) {
				String[] parts = (String[]) data;
				progressDialog.dismiss();
				String status = parts[0];
				JSONArray jsonArray = new JSONArray();
				// Only a success fills jsonArray. After no-data or an error it stays empty, yet
				// the header, chart and list below are still rebuilt, so the previous data is
				// cleared.
				if (status.equals("success")) {
					try {
						jsonArray = new JSONArray(parts[1]);
					} catch (Exception e) {
						// A payload that is not a JSON array gives a parse-error alert; its
						// confirm button reloads the current range and its cancel button only
						// closes it.
						jsonArray = new JSONArray();
						AlertDialog dialog = activity
								.showAlert(
										activity
												.getString(R.string.dataparseerror),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int arg1) {
												loadData(startCalendar.getTime(),
														endCalendar.getTime());
											}
										});
						dialog.setButton(
								activity.getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								});
						dialog.show();
					}
				} else if (status.equals("nodata")) {
					// The no-data notice shows the current range in yyyy-MM-dd HH:mm form.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(R.string.tishi);
					String msg = getString(R.string.time_nodate,
							DateUtil.formatDate(startCalendar.getTime(),
									"yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endCalendar.getTime(),
									"yyyy-MM-dd HH:mm"));
					builder.setMessage(msg);
					final AlertDialog dialog = builder.create();
					dialog.show();

					// The notice closes itself after 4000 ms, unless the activity has been
					// destroyed by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);
				} else {
					// Any other status shows parts[1] as the message, with the same retry and
					// cancel buttons as a parse error.
					AlertDialog dialog = activity.showAlert(parts[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									loadData(startCalendar.getTime(),
											endCalendar.getTime());
								}
							});
					dialog.setButton(activity.getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									arg0.dismiss();
								}
							});
					dialog.show();
				}

				int count = jsonArray.length();
				if (count > 0) {
					// The total is a plain sum of DRP, with a missing value counting as 0; for
					// example 1.2 and 0.5 give 1.7, formatted with #0.0.
					double total = 0.0;
					for (int i = 0; i < count; i++) {
						total += jsonArray.optJSONObject(i).optDouble("DRP", 0);
					}

					stationNameView.setText(stationName
							+ getResources().getString(
									R.string.leijiyuliang,
									NumberFormatUtils.formatWithPattern(total,
											"#0.0")));
				} else {
					// With no records, the total's slot in the leijiyuliang string is filled with
					// an empty string.
					stationNameView.setText(stationName
							+ getString(R.string.leijiyuliang, ""));
				}

				xyChartBuilder(jsonArray);

				CangnanDetailAdapter adapter = new CangnanDetailAdapter(
						activity, jsonArray);
				listView.setAdapter(adapter);

			}
		}).execute(url);
	}

	/**
	 * Turns the records into a single bar series with one slot per whole hour after startCalendar,
	 * up to endCalendar. Each bar is drawn one hour before the time its record carries.
	 */
	private void xyChartBuilder(JSONArray jsonArray) {

		int count = jsonArray.length();
		TimeSeries timeSeries = new TimeSeries(getResources()
				.getString(R.string.drp));
		timeSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
		XYMultipleSeriesDataset series = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(
				ChartConfig.BAR_COLORS, 1);

		// 取拥有正常数据的
		long stime = startCalendar.getTime().getTime();
		// Rounds the start up to the next hour boundary in epoch milliseconds, moving a full hour
		// when it is already on one. For example, both 7200000 and 7200001 become 10800000.
		long temp_stime = (3600000 - (stime % 3600000)) + stime;
		long etime = endCalendar.getTime().getTime();

		// Double.MIN_VALUE is the smallest positive double, used here to mean that no record has
		// been read yet.
		double maxDrp = Double.MIN_VALUE;
		// 按整点逐小时填充，缺数据的小时记为0
		for (int i = count - 1; i >= 0 && temp_stime <= etime;) {
			JSONObject json = jsonArray.optJSONObject(i);
			String dt = json.optString("TM", "");
			if (!dt.equals("")) {
				Date d = DateUtil.parseDate(dt, "yyyy-MM-dd HH:mm", null);
				long t = d.getTime();
				double drp = json.optDouble("DRP", 0);
				if (temp_stime > t) {
					timeSeries.add(new Date(t - 3600000), drp);
					i--;
				} else if (temp_stime == t) {
					timeSeries.add(new Date(temp_stime - 3600000), drp);
					temp_stime += 3600000;
					i--;
				} else {
					timeSeries.add(new Date(temp_stime - 3600000), 0);
					temp_stime += 3600000;
				}
				maxDrp = Math.max(maxDrp, drp);
			} else {
				// A record with no TM is skipped without moving the slot.
				i--;
			}
		}
		// With no records, or only zero values, the top of the y-axis falls back to 10.
		if (maxDrp == Double.MIN_VALUE || maxDrp == 0) {
			maxDrp = 10;
		}
		series.addSeries(timeSeries);
		// The x-axis starts one hour before startCalendar to match bars drawn an hour before their
		// record time.
		ChartConfig.configureChart(renderer, "", "时间", "雨量",
				startCalendar.getTime().getTime() - 3600000, endCalendar
						.getTime().getTime(), maxDrp);

		String[] types = new String[] { "TimeBarChart" };
		String timeFormat = "dd日HH时";
		TimeCombinedXYChart xyChart = new TimeCombinedXYChart(series, renderer,
				types, timeFormat);
		((TimeCombinedXYChart) xyChart).setAllowFormat(true);
		((TimeCombinedXYChart) xyChart).setTimeFlag(1);

		// Removes the previous chart, so each reload leaves exactly one chart view.
		chartContainer.removeAllViews();
		GraphicalView chartView = new GraphicalView(this, xyChart);
		chartContainer.addView(chartView);
	}

	/**
	 * Writes the current range to the time label in year年month月day日hour时 form.
	 */
	final void updateTimeText() {
		timeView.setText(String.format("%s ~ %s", DateUtil.formatDate(
				startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	/**
	 * Previous sets the window to the day ending at 08:00 on the start's date, and next sets it to
	 * the day starting at 08:00 on the end's date. For example, a start on day D gives D−1 08:00
	 * to D 08:00.
	 */
	private View.OnClickListener prevNextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ibBackTime) {
				startCalendar.set(Calendar.HOUR_OF_DAY, 8);
				// The clone keeps the two ends as separate Calendar objects, so the add below
				// moves only one of them.
				endCalendar = (Calendar) startCalendar.clone();
				startCalendar.add(Calendar.DAY_OF_MONTH, -1);
			} else if (id == R.id.ibForwordTime) {
				endCalendar.set(Calendar.HOUR_OF_DAY, 8);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}

			updateTimeText();

			loadData(startCalendar.getTime(), endCalendar.getTime());

		}
	};

	/**
	 * Finishes this screen and starts MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes any activities
	 * sitting above an existing MainActivity in the task.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			YQCXDetailActivity.this.finish();
			Intent intent = new Intent(YQCXDetailActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
}
