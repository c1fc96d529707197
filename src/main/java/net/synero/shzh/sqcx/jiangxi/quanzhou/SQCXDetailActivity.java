/*
 * Shows one station's water-level detail in two tabs: a chart tab that queries readings for a time
 * window and renders a summary, a time chart and a list, and a base tab that fetches a table of
 * station attributes once. onShow inflates the layout and looks up the views; onHide then reads
 * the intent extras into the station code, type, warning level and window, and opens the chart
 * tab, so it needs onShow to have run first. startCalendar and endCalendar are the shared window:
 * the arrow buttons move it by a day and reload, and every request, retry and no-data message
 * reads it. Both loads run through JsonRequestTask, with a loading dialog shown in onStart and
 * dismissed in onResult.
 */
package net.synero.shzh.sqcx.jiangxi.quanzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;
import net.synero.util.HttpUtils;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXDetailActivity extends BaseActivity {

	/**
	 * The query window; the arrow buttons replace and shift it, and each load, retry and no-data
	 * message reads it at call time, so a retry uses the window current at the click.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	private String stationCode;
	private String sqType;

	/**
	 * Warning water level from the "wrz" extra; Double.MAX_VALUE, the extra's default, means no
	 * warning line is drawn.
	 */
	double warningLevel;
	private String dataUrlTemplate;

	// UI
	private TextView stationNameView;
	private TextView timeRangeText;
	private ImageButton backTimeButton;
	private ImageButton forwardTimeButton;
	ListView dataList;
	FrameLayout chartContainer;
	TextView sumText;
	private Button baseTabButton;
	private Button chartTabButton;
	private LinearLayout chartLayout;
	private LinearLayout baseLayout;

	private ListView tableList;
	private Intent launchIntent;

	/**
	 * Base-tab record, fetched once and then reused by later switches to the base tab.
	 */
	JSONObject baseInfo;

	/**
	 * 切换tab
	 */
	private void switchTab(boolean isBase) {
		// The tab buttons swap their btn_dl/btn_zc backgrounds to mark the selected tab. The chart
		// branch reloads the readings on every switch, while the base branch goes to the network
		// only while baseInfo is still null.
		if (isBase) {
			this.baseTabButton.setBackgroundResource(R.drawable.btn_dl);
			this.chartTabButton.setBackgroundResource(R.drawable.btn_zc);
			this.baseLayout.setVisibility(View.VISIBLE);
			this.chartLayout.setVisibility(View.GONE);

			if (baseInfo != null) {
				showBaseInfo();
			} else {
				Date startTime = startCalendar.getTime();
				Date endTime = endCalendar.getTime();

				// 加载数据
				String apiUrl = super.getAppExt().optString("BASE_MESSAGE_URL");
				// With no BASE_MESSAGE_URL configured nothing is requested, and the table keeps
				// whatever adapter it had.
				if (!TextUtils.isEmpty(apiUrl)) {
					// Uses the same placeholders as loadData except @type@, filled with the window
					// that is current at the first fetch.
					String url = apiUrl.replace("@stcd@", stationCode.trim())
							.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
							.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
					new JsonRequestTask().setCallback(new TaskCallback() {
						ProgressDialog progressDialog;

						@Override
						public void onStart() {
							progressDialog = createLoadingDialog();
							progressDialog.show();
						}

						@Override
						public Object runInBackground(Object... params) {
							String url = (String) params[0];
							// Tags the raw body with "success"; onResult then parses res[1] as a
							// JSON object.
							return new String[] { "success", HttpUtils.get(url) };
						}

						@Override
						public void onResult(Object r) {
							String[] res = (String[]) r;
							progressDialog.dismiss();
							String msg = res[0];
							if (msg.equals("success")) {
								try {
									JSONObject json = new JSONObject(res[1]);
									// A body without a "base" object leaves baseInfo null, and
									// showBaseInfo then fails inside this try, ending in the
									// parse-error alert; the next switch to the base tab fetches
									// again.
									baseInfo = json.optJSONObject("base");
									showBaseInfo();
								} catch (Exception e) {
									AlertDialog alert = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											loadData(startCalendar.getTime(), endCalendar.getTime());
										}
									});
									alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alert.show();
								}
							} else if (msg.equals("nodata")) {
								AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
								builder.setTitle(R.string.tishi);
								builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
								final AlertDialog dialog = builder.create();
								dialog.show();
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (!isDestroyed()) dialog.dismiss();
									}
								}, 4000);

							} else {
								AlertDialog alert = showAlert(res[1], new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadData(startCalendar.getTime(), endCalendar.getTime());
									}
								});
								alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alert.show();
							}
						}

						@Override
						public void onProgress(Object... progresses) {
						}
					}).execute(url);
				}

			}
		} else {
			this.baseTabButton.setBackgroundResource(R.drawable.btn_zc);
			this.chartTabButton.setBackgroundResource(R.drawable.btn_dl);
			this.baseLayout.setVisibility(View.GONE);
			this.chartLayout.setVisibility(View.VISIBLE);
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	}

	final void showBaseInfo() {
		// Builds ten rows, each a map with TYPE "1" and a label/value pair N1/V1; the first seven
		// also carry a second pair N2/V2, the last three only one. Values go through
		// optTextOrEmpty, so missing or JSON-null fields show blank. baseInfo must be non-null
		// here.
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();

		Map<String, Object> nameInfo = new HashMap<String, Object>();
		nameInfo.put("TYPE", "1");
		nameInfo.put("N1", "水库名称");
		nameInfo.put("V1", optTextOrEmpty(baseInfo, "STNM"));
		nameInfo.put("N2", "雨量");
		nameInfo.put("V2", optTextOrEmpty(baseInfo, "DRPTXT"));
		listData.add(nameInfo);

		Map<String, Object> currWater = new HashMap<String, Object>();
		currWater.put("TYPE", "1");
		currWater.put("N1", "当前水位");
		currWater.put("V1", optTextOrEmpty(baseInfo, "NVAL"));
		currWater.put("N2", "COD");
		currWater.put("V2", optTextOrEmpty(baseInfo, "CODMN"));
		listData.add(currWater);

		Map<String, Object> currHolding = new HashMap<String, Object>();
		currHolding.put("TYPE", "1");
		currHolding.put("N1", "当前库容（平方千米）");
		currHolding.put("V1", optTextOrEmpty(baseInfo, "CTCP"));
		currHolding.put("N2", "总磷");
		currHolding.put("V2", optTextOrEmpty(baseInfo, "NO3"));
		listData.add(currHolding);

		Map<String, Object> monthEle = new HashMap<String, Object>();
		monthEle.put("TYPE", "1");
		monthEle.put("N1", "当月发电量（万千瓦时）");
		monthEle.put("V1", optTextOrEmpty(baseInfo, "CTCP"));
		monthEle.put("N2", "氨氮");
		monthEle.put("V2", optTextOrEmpty(baseInfo, "NH3N"));
		listData.add(monthEle);

		Map<String, Object> limitWater = new HashMap<String, Object>();
		limitWater.put("TYPE", "1");
		limitWater.put("N1", "汛限水位（米）");
		limitWater.put("V1", optTextOrEmpty(baseInfo, "WRZ"));
		limitWater.put("N2", "浊度");
		limitWater.put("V2", optTextOrEmpty(baseInfo, "TURB"));
		listData.add(limitWater);

		Map<String, Object> DAMEL = new HashMap<String, Object>();
		DAMEL.put("TYPE", "1");
		DAMEL.put("N1", "坝顶高程（米）");
		DAMEL.put("V1", optTextOrEmpty(baseInfo, "DAMEL"));
		DAMEL.put("N2", "PH值");
		DAMEL.put("V2", optTextOrEmpty(baseInfo, "PH"));
		listData.add(DAMEL);

		Map<String, Object> maxHolding = new HashMap<String, Object>();
		maxHolding.put("TYPE", "1");
		maxHolding.put("N1", "总库容（万立方米）");
		maxHolding.put("V1", optTextOrEmpty(baseInfo, "TTCP"));
		maxHolding.put("N2", "电导率");
		maxHolding.put("V2", optTextOrEmpty(baseInfo, "COND"));
		listData.add(maxHolding);

		Map<String, Object> DRNA = new HashMap<String, Object>();
		DRNA.put("TYPE", "1");
		DRNA.put("N1", "集水面积（平方公里）");
		DRNA.put("V1", optTextOrEmpty(baseInfo, "DRNA"));
		listData.add(DRNA);

		Map<String, Object> ADMAUTH = new HashMap<String, Object>();
		ADMAUTH.put("TYPE", "1");
		ADMAUTH.put("N1", "管理单位");
		ADMAUTH.put("V1", optTextOrEmpty(baseInfo, "ADMAUTH"));
		listData.add(ADMAUTH);

		Map<String, Object> BSNM = new HashMap<String, Object>();
		BSNM.put("TYPE", "1");
		BSNM.put("N1", "水库所在河流");
		BSNM.put("V1", optTextOrEmpty(baseInfo, "BSNM"));
		listData.add(BSNM);

		DetailAdapter adapter = new DetailAdapter(SQCXDetailActivity.this, listData);
		tableList.setAdapter(adapter);
	}

	/**
	 * Fills the template, fetches off the UI thread via JsonRequestTask.parseResponse, and in
	 * onResult rebuilds the summary text, the chart and the reading list from the returned array.
	 * stationCode and sqType must be non-null, because trim and replace throw on null.
	 */
	private void loadData(Date startTime, Date endTime) {
		// Times are sent as yyyy-MM-dd HH:mm:ss and URL-encoded, and the station code is trimmed
		// of spaces first.
		String url = this.dataUrlTemplate.replace("@stcd@", this.stationCode.trim()).replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss"))).replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"))).replace("@type@", this.sqType);

		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String url = (String) params[0];
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, url);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object r) {
				String[] res = (String[]) r;
				progressDialog.dismiss();
				String msg = res[0];
				// Starts empty so that after a parse failure, no data or an error status the
				// summary, chart and list below are still redrawn, showing blanks and no readings.
				JSONArray datas = new JSONArray();
				if (msg.equals("success")) {
					try {
						datas = new JSONArray(res[1]);
					} catch (Exception e) {
						datas = new JSONArray();
						// Retry reloads with the current window; cancel only closes the alert.
						AlertDialog alert = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData(startCalendar.getTime(), endCalendar.getTime());
							}
						});
						alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alert.show();
					}
				} else if (msg.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = builder.create();
					dialog.show();
					// The no-data notice closes itself after 4000 ms, unless the activity has been
					// destroyed by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);

				} else {
					// Any other status shows res[1] as the message, with the same retry and cancel
					// choices.
					AlertDialog alert = showAlert(res[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData(startCalendar.getTime(), endCalendar.getTime());
						}
					});
					alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alert.show();
				}
				// 数据统计
				String minTime = "";
				String maxTime = "";
				String startTime = "";
				// Double.MAX_VALUE marks a reading without Z, and Double.MIN_VALUE marks a slot
				// not yet filled; the formatting below prints a blank for a slot still holding
				// either.
				double minValue = Double.MAX_VALUE;
				double maxValue = Double.MIN_VALUE;
				double startValue = Double.MIN_VALUE;

				int count = datas.length();
				// Scans in array order: the first reading with a Z becomes the current level, and
				// the strict comparisons keep the earliest index on ties. Example: Z values 12.5,
				// 13.1, 11.8 give current 12.50米 at the first TM, highest 13.10米 at the second and
				// lowest 11.80米 at the third.
				for (int i = 0; i < count; i++) {
					JSONObject v = datas.optJSONObject(i);
					double val = v.optDouble("Z", Double.MAX_VALUE);
					String time = v.optString("TM", "");

					if (val != Double.MAX_VALUE) {
						if (startValue == Double.MIN_VALUE) {
							startValue = val;
							startTime = time;
						}
						if (val > maxValue) {
							maxValue = val;
							maxTime = time;
						}
						if (val < minValue) {
							minValue = val;
							minTime = time;
						}
					}
				}
				String startValueStr = startValue != Double.MIN_VALUE && startValue != Double.MAX_VALUE ? NumberFormatUtils.formatWithPattern(startValue, "0.00") + "米" : "";
				// TM is read as yyyy-MM-dd HH:mm and rewritten in the year-month-day-hour-minute
				// Chinese form; an empty time stays an empty string.
				String startTimeStr = startTime.equals("") ? "" : DateUtil.convertDateFormat(startTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");

				String maxValueStr = maxValue != Double.MIN_VALUE && maxValue != Double.MAX_VALUE ? NumberFormatUtils.formatWithPattern(maxValue, "0.00") + "米" : "";
				String maxTimeStr = maxTime.equals("") ? "" : DateUtil.convertDateFormat(maxTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");

				String minValueStr = minValue != Double.MAX_VALUE && minValue != Double.MIN_VALUE ? NumberFormatUtils.formatWithPattern(minValue, "0.00") + "米" : "";
				String minTimeStr = minTime.equals("") ? "" : DateUtil.convertDateFormat(minTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");

				sumText.setText(String.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s", startValueStr, startTimeStr, maxValueStr, maxTimeStr, minValueStr, minTimeStr));
				// 填充图
				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

				// encMaxValue collects the lowest plotted value and newMaxValue the highest;
				// together they become the y-axis range passed to configureChart.
				double encMaxValue = Double.MAX_VALUE; // 警戒线也加上进行比较，绘制最大的那个值
				double newMaxValue = Double.MIN_VALUE;

				TimeSeries series = new TimeSeries("水位", 0);
				if (datas.length() > 0) {
					// Adds points from the last index back to the first. A reading without Z is
					// still added, with Double.MAX_VALUE as its value, but is kept out of the
					// range. Appending ":00" lets the HH:mm time parse with the seconds pattern.
					for (int i = datas.length() - 1; i >= 0; i--) {
						JSONObject v = datas.optJSONObject(i);
						double val = v.optDouble("Z", Double.MAX_VALUE);
						series.add(DateUtil.parseDate(v.optString("TM", "") + ":00", "yyyy-MM-dd HH:mm:ss", null), val);

						if (val != Double.MAX_VALUE) {
							encMaxValue = Math.min(val, encMaxValue);
							newMaxValue = Math.max(val, newMaxValue);
						}
					}
				}
				long startDate = startCalendar.getTime().getTime();
				long endDate = endCalendar.getTime().getTime();
				XYMultipleSeriesRenderer chartRenderer;
				// The warning line is drawn only when a warning level was passed and lies below
				// the highest reading; it then spans the whole window. Example: readings 11.8 to
				// 13.1 with warning 12.0 draw the line, and the range stays 11.8 to 13.1; warning
				// 15.0 draws no line.
				if (warningLevel != Double.MAX_VALUE && warningLevel < newMaxValue) {
					newMaxValue = newMaxValue == Double.MIN_VALUE ? 10 : newMaxValue;
					newMaxValue = Math.max(newMaxValue, warningLevel);
					encMaxValue = encMaxValue == Double.MAX_VALUE ? 0 : encMaxValue;
					encMaxValue = Math.min(encMaxValue, warningLevel);
					TimeSeries s = new TimeSeries("警戒水位");
					s.add(startDate, warningLevel);
					s.add(endDate, warningLevel);
					s.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
					dataset.addSeries(s);
					// Two series here, so the renderer gets the alternate colours for two; the
					// else branch uses one.
					chartRenderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);

				} else {
					// With no valid reading the range falls back to 0 to 10.
					newMaxValue = newMaxValue == Double.MIN_VALUE ? 10 : newMaxValue;
					encMaxValue = encMaxValue == Double.MAX_VALUE ? 0 : encMaxValue;
					chartRenderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
				}
				// Readings are added after any warning series, so they are always the last series
				// in the dataset.
				dataset.addSeries(series);
				series.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				ChartConfig.configureChart(chartRenderer, "", "时间", "水位", startDate, endDate, encMaxValue, newMaxValue);
				// Old chart views are removed so that each load shows a single chart.
				chartContainer.removeAllViews();
				TimeChart chart = new TimeChart(dataset, chartRenderer);
				chart.setDateFormat("dd日HH:mm");
				chart.setTimeFlag(3);
				chart.setAllowFormat(true);
				GraphicalView chartView = new GraphicalView(SQCXDetailActivity.this, chart);
				chartContainer.addView(chartView);

				// The list is built from the same array as the summary and chart.
				TimeValueAdapter adapter = new TimeValueAdapter(SQCXDetailActivity.this, datas);
				dataList.setAdapter(adapter);
			}

			@Override
			public void onProgress(Object... progresses) {
			}
		}).execute(url);
	}

	final void updateTimeRangeText() {
		// Shows both ends of the window to the hour.
		timeRangeText.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	/**
	 * Inflates the layout and looks up the views. The tab buttons share timeNavListener here,
	 * while the arrow buttons get it in onHide.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.sq_detail_quanzhou);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		dataList = (ListView) findViewById(R.id.yq_detail_list);
		sumText = (TextView) findViewById(R.id.tvHeji);
		timeRangeText = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);
		launchIntent = getIntent();
		baseTabButton = (Button) findViewById(R.id.btn_base);
		chartTabButton = (Button) findViewById(R.id.btn_chart);
		tableList = (ListView) findViewById(R.id.lv_table);
		baseLayout = (LinearLayout) findViewById(R.id.lly_basemsg);
		chartLayout = (LinearLayout) findViewById(R.id.lly_gcx);
		baseTabButton.setOnClickListener(timeNavListener);
		chartTabButton.setOnClickListener(timeNavListener);
	}

	@Override
	public final void onHide() {
		// Reads the intent extras into the fields and opens the chart tab, using launchIntent and
		// the views set in onShow. startTime and endTime must parse as yyyy-MM-dd HH:mm:ss, since
		// Calendar.setTime throws on the null fallback.
		this.setTitle2(appInfo.optString("APPNAME", ""));
		this.showBackButton();
		this.showSettingButton();
		// The settings button is reused as a home button, with homeListener attached below.
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_home);

		this.stationNameView.setText(launchIntent.getStringExtra("stnm"));
		this.dataUrlTemplate = appInfo.optString("APPURL");
		this.stationCode = launchIntent.getStringExtra("stcd");
		this.sqType = launchIntent.getStringExtra("sqType");
		this.warningLevel = launchIntent.getDoubleExtra("wrz", Double.MAX_VALUE);
		Date startTime = DateUtil.parseDate(launchIntent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate(launchIntent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		this.startCalendar = Calendar.getInstance();
		this.endCalendar = Calendar.getInstance();
		startCalendar.setTime(startTime);
		endCalendar.setTime(endTime);
		updateTimeRangeText();
		backTimeButton.setOnClickListener(timeNavListener);
		forwardTimeButton.setOnClickListener(timeNavListener);
		settingButton.setOnClickListener(homeListener);

		// Opens on the chart tab, which triggers the first load.
		switchTab(false);
	}

	private View.OnClickListener timeNavListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The day steps snap both ends to 08:00 first, so the day windows run from 08:00 to
			// 08:00; the tab buttons keep the window.
			if (id == R.id.ibBackTime || id == R.id.ibForwordTime) {
				// Only the hour changes; minutes and seconds of each end keep their values.
				startCalendar.set(Calendar.HOUR_OF_DAY, 8);
				endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			}
			switch (id) {
			case R.id.btn_base:
				switchTab(true);
				break;
			case R.id.btn_chart:
				switchTab(false);
				break;
			case R.id.ibBackTime:
				// Back ignores the old start: a window ending on day N moves its end to day N-2,
				// copies that as the new start, then moves the end to day N-1. So [N-1, N] becomes
				// [N-2, N-1], and a longer window shrinks to one day.
				endCalendar.add(Calendar.DATE, -2);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
				updateTimeRangeText();
				loadData(startCalendar.getTime(), endCalendar.getTime());
				break;
			case R.id.ibForwordTime:
				// Forward makes the old end the new start and moves the end one day on, so [N-1,
				// N] becomes [N, N+1]. The clone keeps the two calendars independent.
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
				updateTimeRangeText();
				loadData(startCalendar.getTime(), endCalendar.getTime());
				break;
			}
		}
	};

	/**
	 * Returns "" for a missing key and for the text "null" in any case, which is what optString
	 * gives for a JSON null; obj must be non-null.
	 */
	private static String optTextOrEmpty(JSONObject obj, String key) {
		String txt = obj.optString(key, "");
		if ("null".equalsIgnoreCase(txt)) {
			txt = "";
		}
		return txt;
	}

	private View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finishes this screen and returns to MainActivity; FLAG_ACTIVITY_CLEAR_TOP clears
			// activities above an existing MainActivity in the task.
			finish();
			Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			SQCXDetailActivity.this.startActivity(intent);
		}
	};

}
