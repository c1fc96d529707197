/*
 * Shows one station's upstream and downstream water levels (UPZ and DWZ) over a time window, as a
 * summary of extremes, a time chart and a list. onShow binds the views and reads the intent.
 * onHide needs those, and uses them to derive the window from the intent's endTime, wire the
 * buttons and make the first request. loadData fills the configured URL template, fetches JSON in
 * the background and redraws all three views from the result. The day buttons and the retry
 * dialogs call it again with the shared startCalendar and endCalendar.
 */
package net.synero.shzh.zmjk;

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
import net.synero.shzh.sqcx.shengze.SqDetailListAdapter;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ZMJKDetailActivity extends BaseActivity {
	private Intent intent;
	private String apiUrl;
	private String stationCode;
	private TextView stationNameText;
	private TextView timeText;
	TextView totalText;
	ListView listView;
	FrameLayout chartContainer;

	private ImageButton backButton;
	private ImageButton forwardButton;
	/**
	 * Current query window, moved by onHide and the day buttons and read by the label and every
	 * load or retry, so each request uses the latest range.
	 */
	Calendar startCalendar;
	Calendar endCalendar;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.zmjk_detail);
		stationNameText = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) this.findViewById(R.id.yq_detail_list);
		totalText = (TextView) this.findViewById(R.id.tvHeji);
		timeText = (TextView) this.findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) this.findViewById(R.id.vGraphic);

		backButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		this.setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		// The setting button becomes an icon-only home button; homeListener is attached below.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		String stnm = intent.getStringExtra("stnm");
		stationNameText.setText(stnm);
		apiUrl = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		String TM = intent.getStringExtra("endTime");
		Date date = net.synero.util.DateUtil.parseDate(TM,
				"yyyy-MM-dd HH:mm:ss", (Date) null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// The window starts at 08:00 on endTime's day when endTime's hour is 13 or later, and
		// otherwise at 08:00 the day before. An endTime of 14:30 starts the window at 08:00 the
		// same day, while 10:00 or 12:45 starts it at 08:00 the previous day; the end is endTime
		// itself.
		if ((date.getHours() - 1) >= 12) {
			startCalendar.set(date.getYear() + 1900, date.getMonth(),
					date.getDate(), 8, 0, 0);
		} else {
			startCalendar.set(date.getYear() + 1900, date.getMonth(),
					date.getDate(), 8, 0, 0);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
		}
		endCalendar.setTime(date);
		updateTimeLabel();
		backButton.setOnClickListener(dayNavListener); // Day-wise back button
		forwardButton.setOnClickListener(dayNavListener); // Day-wise forward button
		settingButton.setOnClickListener(homeListener);
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	// Home button listener: returns to the main screen
	private android.view.View.OnClickListener homeListener = new android.view.View.OnClickListener() {
		// CLEAR_TOP removes any activities above an existing MainActivity in the task, so
		// returning home does not leave other screens stacked above it.
		public void onClick(View v) {
			finish();

			Intent intent = new Intent(ZMJKDetailActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	// Day-wise back and forward button (<,>) listener used in onHide()
	private android.view.View.OnClickListener dayNavListener = new android.view.View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// Only the hour is reset; minutes and seconds, such as those taken from endTime, stay
			// as they were.
			startCalendar.set(Calendar.HOUR_OF_DAY, 8); // 统计为8时整点
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			// When both ends fall on the same day of the year, back moves only the start and
			// forward moves only the end, widening the window to a day; otherwise both ends shift
			// one day. Example: a window from day 5 to day 6 goes back to day 4 to day 5; a window
			// from day 6 to day 6 goes back to day 5 to day 6, or forward to day 6 to day 7.
			if (id == R.id.ibBackTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					startCalendar.add(Calendar.DATE, -1);
				} else {
					startCalendar.add(Calendar.DATE, -1);
					endCalendar.add(Calendar.DATE, -1);
				}
			} else if (id == R.id.ibForwordTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					endCalendar.add(Calendar.DATE, 1);
				} else {
					startCalendar.add(Calendar.DATE, 1);
					endCalendar.add(Calendar.DATE, 1);
				}
			}

			updateTimeLabel();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	// Show the selected time range
	final void updateTimeLabel() {
		// Both ends show only to the hour, so minutes left on the end are not displayed.
		timeText.setText(String.format("%s ~ %s", DateUtil.formatDate(
				startCalendar.getTime(), "yyyy年MM月dd日HH时"), DateUtil.formatDate(
				endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	// Load data from the web service
	private void loadData(Date start, Date end) {

		// Times are formatted with seconds and then URL-encoded before substitution, so the space
		// becomes + and each colon becomes %3A.
		String completeUrl = apiUrl
				.replace("@stcd@", stationCode.trim())
				.replace(
						"@startTime@",
						URLEncoder
								.encode(DateUtil.formatDate(start,
										"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(end,
								"yyyy-MM-dd HH:mm:ss")));

		final String url = completeUrl;
		JsonRequestTask task = new JsonRequestTask();

		task.setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... args) {
				// execute passes the single URL as a String array. The returned value reaches
				// onResult, which reads it as a String[] holding a status code and a payload.
				String url = ((String[]) args)[0];
				return JsonRequestTask.parseResponse(ZMJKDetailActivity.this,
						url);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... progress) {

			}

			@Override
			public void onResult(Object result) {

				final String[] ret = (String[]) result;
				progressDialog.dismiss();

				// results stays empty on every path except a successful parse, and the rendering
				// below runs either way, so an error or a no-data reply clears the summary, chart
				// and list.
				JSONArray results = new JSONArray();
				String code = ret[0];
				if (code.equals("success")) {
					try {
						results = new JSONArray(ret[1]);
					} catch (Exception e) {
						results = new JSONArray();
						// Retry reloads with the calendars' current values, not with the window of
						// the failed request.
						AlertDialog dialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadData(startCalendar.getTime(),
												endCalendar.getTime());
									}
								});
						dialog.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				} else if (code.equals("nodata")) {
					// For no data, a dialog names the requested window and closes itself after
					// 4000 ms.
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							ZMJKDetailActivity.this);
					dialog.setTitle(R.string.tishi);
					dialog.setMessage(getString(R.string.time_nodate, DateUtil
							.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endCalendar.getTime(),
									"yyyy-MM-dd HH:mm")));
					final android.app.AlertDialog warnDialog = dialog.create();
					warnDialog.show();

					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// The check avoids dismissing the dialog once the activity has been
							// destroyed during the delay.
							if (!isDestroyed()) warnDialog.dismiss();
						}
					}, 4000);
				} else {

					// Any other status shows ret[1] as the message, with the same retry and cancel
					// choices.
					AlertDialog dialog = showAlert(ret[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadData(startCalendar.getTime(),
											endCalendar.getTime());
								}
							});
					dialog.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}

				int length = results.length();
				// The four values are the highest UPZ (1), the highest DWZ (2), the lowest UPZ (3)
				// and the lowest DWZ (4). A missing or non-numeric field reads as Double.MAX_VALUE
				// and is skipped.
				double totalValue1 = Double.MIN_VALUE;
				double totalValue2 = Double.MIN_VALUE;
				double totalValue3 = java.lang.Double.MAX_VALUE;
				double totalValue4 = java.lang.Double.MAX_VALUE;
				String totalTime1 = "";
				String totalTime2 = "";
				String totalTime3 = "";
				String totalTime4 = "";

				for (int i = 0; i < length; i++) {
					JSONObject singleData = results.optJSONObject(i);
					double dUPZ = singleData.optDouble("UPZ",
							java.lang.Double.MAX_VALUE);
					double dDWZ = singleData.optDouble("DWZ",
							java.lang.Double.MAX_VALUE);
					String time = singleData.optString("TM", "");
					// Comparisons are strict, so on a tie the earlier record keeps its time. For
					// example, UPZ values 3.1, 3.4, 3.4 give a maximum of 3.4 at the second
					// record's TM.
					if (dUPZ > totalValue1 && dUPZ != java.lang.Double.MAX_VALUE) {
						totalValue1 = dUPZ;
						totalTime1 = time;
					}
					if (dUPZ < totalValue3 && dUPZ != java.lang.Double.MAX_VALUE) {
						totalValue3 = dUPZ;
						totalTime3 = time;
					}
					if (dDWZ > totalValue2 && dDWZ != java.lang.Double.MAX_VALUE) {
						totalValue2 = dDWZ;
						totalTime2 = time;
					}
					if (dDWZ < totalValue4 && dDWZ != java.lang.Double.MAX_VALUE) {
						totalValue4 = dDWZ;
						totalTime4 = time;
					}
				}
				// A value still at its starting sentinel prints as empty text, and so does its
				// time. Otherwise the value prints with two decimals plus 米, and TM, read as
				// yyyy-MM-dd HH:mm, is rewritten in the Chinese date style.
				totalText
						.setText(String
								.format("闸上最高水位:%s  %s\n闸上最低水位:%s  %s\n闸下最高水位:%s  %s\n闸下最低水位:%s  %s",
										Math.abs(totalValue1) == Double.MIN_VALUE ? ""
												: NumberFormatUtils
														.formatWithPattern(
																totalValue1,
																"0.00") + "米",
										!totalTime1.equals("")
												&& Math.abs(totalValue1) != Double.MIN_VALUE ? DateUtil
												.convertDateFormat(totalTime1,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分")
												: "",
										Math.abs(totalValue3) == Double.MAX_VALUE ? ""
												: (NumberFormatUtils
														.formatWithPattern(
																totalValue3,
																"0.00") + "米"),
										!totalTime3.equals("")
												&& Math.abs(totalValue3) != Double.MAX_VALUE ? DateUtil
												.convertDateFormat(totalTime3,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分")
												: "",
										Math.abs(totalValue2) == Double.MIN_VALUE ? ""
												: NumberFormatUtils
														.formatWithPattern(
																totalValue2,
																"0.00") + "米",
										!totalTime2.equals("")
												&& Math.abs(totalValue2) != Double.MIN_VALUE ? DateUtil
												.convertDateFormat(totalTime2,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分")
												: "",
										Math.abs(totalValue4) == Double.MAX_VALUE ? ""
												: (NumberFormatUtils
														.formatWithPattern(
																totalValue4,
																"0.00") + "米"),
										!totalTime4.equals("")
												&& Math.abs(totalValue4) != Double.MAX_VALUE ? DateUtil
												.convertDateFormat(totalTime4,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分")
												: ""));
				XYMultipleSeriesDataset series = new XYMultipleSeriesDataset();

				// Despite the names, maxValue tracks the lowest level and minValue the highest,
				// across both series.
				double maxValue = Double.MAX_VALUE;// 记录范围坐标值
				double minValue = Double.MIN_VALUE;

				TimeSeries dwTimeSeries = new TimeSeries("闸下水位", 0);
				TimeSeries upTimeSeries = new TimeSeries("闸上水位", 0);
				series.addSeries(dwTimeSeries);
				series.addSeries(upTimeSeries);

				if (results.length() > 0) {
					// Every record adds a point to both series. TM has no seconds, so :00 is
					// appended to match the parse pattern.
					for (int i = results.length() - 1; i >= 0; i--) {
						JSONObject object = results.optJSONObject(i);
						double dUPZ = object.optDouble("UPZ",
								java.lang.Double.MAX_VALUE);
						double dDWZ = object.optDouble("DWZ",
								java.lang.Double.MAX_VALUE);
						String time = object.optString("TM", "");

						time += ":00";
						upTimeSeries.add(
								DateUtil.parseDate(time, "yyyy-MM-dd HH:mm:ss",
										(Date) null), dUPZ);
						dwTimeSeries.add(
								DateUtil.parseDate(time, "yyyy-MM-dd HH:mm:ss",
										(Date) null), dDWZ);

						// Only real readings set the range; the missing-value sentinel is left
						// out.
						if (dUPZ != java.lang.Double.MAX_VALUE) {
							maxValue = Math.min(dUPZ, maxValue);
							minValue = Math.max(dUPZ, minValue);
						}
						if (dDWZ != java.lang.Double.MAX_VALUE) {
							maxValue = Math.min(dDWZ, maxValue);
							minValue = Math.max(dDWZ, minValue);
						}
					}
				}

				// The x axis spans the requested window, not just the times present in the data.
				long start1 = startCalendar.getTime().getTime();
				long end1 = endCalendar.getTime().getTime();

				// With no readings the y axis falls back to 0 to 10; otherwise it runs from the
				// lowest to the highest level, for example 2.5 to 3.8.
				double averageMaxValue = minValue == Double.MIN_VALUE ? 10
						: minValue;
				double averageMinValue = maxValue == Double.MAX_VALUE ? 0
						: maxValue;

				XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(
						ChartConfig.SERIES_COLORS, 2);
				dwTimeSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				upTimeSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				ChartConfig.configureChart(renderer, "", "时间", "水位", start1, end1,
						averageMinValue, averageMaxValue);
				renderer.setLegendHeight(55);

				// The old chart is removed first, so each load replaces the chart instead of
				// stacking a new one on top.
				chartContainer.removeAllViews();
				TimeChart timeChart = new TimeChart(series, renderer);
				timeChart.setDateFormat("dd日HH时");
				timeChart.setTimeFlag(1);
				timeChart.setAllowFormat(true);
				GraphicalView chartView = new GraphicalView(
						ZMJKDetailActivity.this, timeChart);
				chartContainer.addView(chartView);

				// A fresh adapter over the same results, so the list is also emptied when a load
				// fails.
				SqDetailListAdapter adapter = new SqDetailListAdapter(
						ZMJKDetailActivity.this, results);
				listView.setAdapter(adapter);

			}

		});
		task.execute(url);
	}

}
