/*
 * Shows one station's water-level readings for a time window as summary text, a chart and a list.
 * onShow binds the views and keeps the launching intent; onHide then reads station code, type,
 * warning level and window from that intent, wires the buttons and calls loadData, so onShow must
 * have run first. loadData fills the URL template, fetches JSON in a JsonRequestTask and, in
 * onResult, rebuilds summary, chart and list from the returned array. startCalendar and
 * endCalendar are shared with TimeChangeListener, which moves the window, and refresh reloads
 * whatever window is current.
 */
package net.synero.shzh.sqcx.hangzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.AutoRefreshBaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.sqcx.DetailItemAdapter;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXDetailActivity extends AutoRefreshBaseActivity {

	private Intent intent;

	private TextView stationNameView;

	private TextView timeShowView;

	FrameLayout chartContainer;

	TextView totalWaterLevelView;

	ListView dataList;

	private String stationCode;

	private String apiUrlTemplate;

	private ImageButton backTimeButton;
	private ImageButton forwardTimeButton;

	/**
	 * Bounds of the shown window; package-private because TimeChangeListener reads them and
	 * replaces them with clones, and every reload or retry reads them afresh.
	 */
	Calendar startCalendar;
	Calendar endCalendar;

	private View.OnClickListener timeChangeListener = new TimeChangeListener(this);

	private View.OnClickListener homeClickListener = new HomeClickListener(this);

	String sqType;

	/**
	 * Double.MAX_VALUE here means no wrz extra was given, in which case the chart range is not
	 * widened to include it.
	 */
	double warningLevel;

	/**
	 * 加载实时信息数据
	 */
	void loadData(Date start, Date end) {
		// Each time is formatted as yyyy-MM-dd HH:mm:ss and URL-encoded, so the space becomes +
		// and each colon %3A before it replaces its placeholder.
		String url = apiUrlTemplate.replace("@stcd@", stationCode.trim()).replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss"))).replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss"))).replace("@type@", sqType);

		JsonRequestTask jsonTask = new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// execute passes the URL as the only argument; parseResponse returns a String
				// array with a status at index 0 and a payload at index 1, as onResult reads it.
				String[] params0 = (String[]) params;
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, params0[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... progresses) {
			}

			@Override
			public void onResult(Object result) {
				String[] results = (String[]) result;
				progressDialog.dismiss();
				String status = results[0];
				// Starts empty so that on any outcome but a parsable success the code below still
				// runs: the summary shows blank values, the chart holds only the warning line and
				// the list is empty.
				JSONArray jsonArray = new JSONArray();
				if (status.equals("success")) {
					try {
						jsonArray = new JSONArray(results[1]);
					} catch (Exception e) {
						jsonArray = new JSONArray();
						// The retry button reloads with the calendars as they are at click time,
						// not with the dates this call was made with.
						final AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData(startCalendar.getTime(), endCalendar.getTime());
							}
						});
						dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
				} else if (status.equals("nodata")) {// 没有数据
					AlertDialog.Builder s = new AlertDialog.Builder(SQCXDetailActivity.this);
					s.setTitle(R.string.tishi);
					s.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = s.create();
					dialog.show();
					// The notice closes itself after 4000 ms; the check skips the dismiss once the
					// activity is destroyed.
					final Handler handler = new Handler();
					final Runnable runnable = new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					};
					handler.postDelayed(runnable, 4000);
				} else {
					// Any other status shows the payload at index 1 as the error text, with the
					// same retry and cancel buttons.
					final AlertDialog dialog = showAlert(results[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData(startCalendar.getTime(), endCalendar.getTime());
						}
					});
					dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}

				// Double.MIN_VALUE and Double.MAX_VALUE act as not-set markers; entries whose Z is
				// missing read as MAX_VALUE and are skipped.
				double maxWaterLevel = Double.MIN_VALUE;// 最高水位
				String maxWaterTime = "";// 最高水位时间
				double minWaterLevel = Double.MAX_VALUE;// 最低水位
				String minWaterTime = "";// 最低水位时间
				double currentWaterLevel = Double.MIN_VALUE;// 当前水位
				String currentWaterTime = "";// 当前水位时间
				for (int i = 0, n = jsonArray.length(); i < n; i++) {
					JSONObject jo = jsonArray.optJSONObject(i);
					double waterLevel = jo.optDouble("Z", Double.MAX_VALUE);
					String waterTime = jo.optString("TM", "");
					if (waterLevel != Double.MAX_VALUE) {
						// The first readable entry in array order becomes the current level; later
						// entries only affect the max and min.
						if (currentWaterLevel == Double.MIN_VALUE) {
							currentWaterLevel = waterLevel;
							currentWaterTime = waterTime;
						}
						if (waterLevel > maxWaterLevel) {
							maxWaterLevel = waterLevel;
							maxWaterTime = waterTime;
						}
						if (waterLevel < minWaterLevel) {
							minWaterLevel = waterLevel;
							minWaterTime = waterTime;
						}
					}
				}

				// Each level is shown with pattern 0.00 plus 米, or blank while still at its
				// marker; each TM of form yyyy-MM-dd HH:mm is rewritten as yyyy年MM月dd日HH时mm分.
				totalWaterLevelView.setText(String.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s", currentWaterLevel != Double.MIN_VALUE && currentWaterLevel != Double.MAX_VALUE ? NumberFormatUtils.formatWithPattern(currentWaterLevel, "0.00") + "米" : "", currentWaterTime.equals("") ? "" : DateUtil.convertDateFormat(currentWaterTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"), maxWaterLevel != Double.MIN_VALUE && maxWaterLevel != Double.MAX_VALUE ? NumberFormatUtils.formatWithPattern(maxWaterLevel, "0.00") + "米" : "", maxWaterTime.equals("") ? "" : DateUtil.convertDateFormat(maxWaterTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"), minWaterLevel != Double.MAX_VALUE && minWaterLevel != Double.MIN_VALUE ? NumberFormatUtils.formatWithPattern(minWaterLevel, "0.00") + "米" : "", minWaterTime.equals("") ? "" : DateUtil.convertDateFormat(minWaterTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")));

				int maxY = 0;
				double dataMax = Double.MIN_VALUE;
				double dataMin = Double.MAX_VALUE;

				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				TimeSeries valueSeries = new TimeSeries("水位", 0);
				if (jsonArray.length() > 0) {
					// Walks the array from last entry to first, so points are added in reverse
					// array order; only entries with a Z value set the data range.
					for (int i = jsonArray.length() - 1; i >= 0; i--) {
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						double wrz = jsonObject.optDouble("Z", Double.MAX_VALUE);
						// TM lacks seconds, so :00 is appended to match the yyyy-MM-dd HH:mm:ss
						// pattern.
						valueSeries.add(DateUtil.parseDate(jsonObject.optString("TM", "") + ":00", "yyyy-MM-dd HH:mm:ss", null), wrz);
						if (wrz != Double.MAX_VALUE) {
							dataMin = Math.min(wrz, dataMin);
							dataMax = Math.max(wrz, dataMax);
						}
					}
				}

				long timeFrom = startCalendar.getTime().getTime();
				long timeTo = endCalendar.getTime().getTime();
				// Widens the range to include the warning level, with 10 and 0 as bounds when
				// there are no readings; e.g. readings 3.2 to 4.1 with warning 5.0 give 3.2 to
				// 5.0, and no readings with warning 5.0 give 0 to 10.
				if (warningLevel != Double.MAX_VALUE) {
					dataMax = Math.max(dataMax == Double.MIN_VALUE ? 10 : dataMax, warningLevel);
					dataMin = Math.min(dataMin == Double.MAX_VALUE ? 0 : dataMin, warningLevel);
				}

				String warningLevelText;
				if ("sk".equals(sqType)) {
					warningLevelText = "汛限水位";
				} else {
					warningLevelText = "警戒水位";
				}

				// Horizontal line at the warning level spanning the whole requested window, added
				// to the dataset before the water-level series.
				TimeSeries warningSeries2 = new TimeSeries(warningLevelText);
				warningSeries2.add(timeFrom, warningLevel);
				warningSeries2.add(timeTo, warningLevel);
				warningSeries2.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				dataset.addSeries(warningSeries2);

				// 2 matches the number of series the dataset ends up holding.
				maxY = 2;
				XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, maxY);

				// Defaults for no readings and no warning level; a top below 1 is then raised to
				// 1, so a single reading of 0.4 gives a range of 0.4 to 1.
				if (dataMax == Double.MIN_VALUE) {
					dataMax = 10;
				}

				if (dataMin == Double.MAX_VALUE) {
					dataMin = 0;
				}

				if (dataMax < 1) {
					dataMax = 1;
				}

				dataset.addSeries(valueSeries);
				valueSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

				ChartConfig.configureChart(renderer, "", "时间", "水位", timeFrom, timeTo, dataMin, dataMax);
				// Drops the previous chart so a reload replaces it rather than stacking views.
				chartContainer.removeAllViews();

				TimeChart timeChart = new TimeChart(dataset, renderer);
				timeChart.setDateFormat("dd日HH:mm");

				timeChart.setTimeFlag(3);
				timeChart.setAllowFormat(true);
				GraphicalView chartView = new GraphicalView(SQCXDetailActivity.this, timeChart);

				chartContainer.addView(chartView);
				DetailItemAdapter itemAdapter = new DetailItemAdapter(SQCXDetailActivity.this, jsonArray);
				dataList.setAdapter(itemAdapter);
			}
		});
		jsonTask.execute(url);
	}

	/**
	 * Shows the window to the hour; onHide and TimeChangeListener call it before each load.
	 */
	void updateTimeText() {
		timeShowView.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.sq_detail);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		dataList = (ListView) findViewById(R.id.yq_detail_list);
		totalWaterLevelView = (TextView) findViewById(R.id.tvHeji);
		timeShowView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		// The setting button becomes a home button: text cleared, home icon, and homeClickListener
		// attached below.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		stationNameView.setText(intent.getStringExtra("stnm"));
		apiUrlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		// The startTime and endTime extras are read as yyyy-MM-dd HH:mm:ss strings.
		Date st = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date ed = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);

		// New calendars each time, so earlier button moves are discarded and the window returns to
		// the intent's values.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(st);
		endCalendar.setTime(ed);

		updateTimeText();

		backTimeButton.setOnClickListener(timeChangeListener);
		forwardTimeButton.setOnClickListener(timeChangeListener);
		settingButton.setOnClickListener(homeClickListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	@Override
	public void refresh() {
		Log.d(tag, "自动刷新数据！！！");
		// Auto-refresh repeats the current window, keeping any moves made by the time buttons.
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

}
