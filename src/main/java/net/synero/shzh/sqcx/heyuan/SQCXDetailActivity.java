/*
 * Shows one station's water levels over a time window as a text summary, a chart and a list,
 * fetched as JSON from a URL built from the app's URL template. onShow binds the views and keeps
 * the launching intent. onHide then reads the station code, type, warning level and end time from
 * that intent, sets the start and end calendars and makes the first request. loadData fills the
 * URL placeholders and runs a JsonRequestTask whose result callback rebuilds the summary, chart
 * and list. The back and forward buttons shift the shared calendars by whole days and reload.
 */
package net.synero.shzh.sqcx.heyuan;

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
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 水情分析详细报表界面
 * 
 */
public class SQCXDetailActivity extends BaseActivity {

	private TextView stationNameText;
	ListView listView;
	TextView summaryView;
	FrameLayout chartContainer;

	private TextView timeLabelView;
	private ImageButton prevTimeButton;
	private ImageButton nextTimeButton;

	private Intent intent;

	private String stationCode;
	private String urlTemplate;
	private String sqType;
	/**
	 * Taken from the wrz extra, or Double.MAX_VALUE when the extra is absent; that value means no
	 * warning level, and the chart's y range is then not widened to it.
	 */
	double warningLevel;
	/**
	 * Start and end of the queried window, shared by onHide, the day buttons, the retry dialogs
	 * and the chart bounds, so a change to either one alters what every later reload asks for.
	 */
	Calendar startCalendar;
	Calendar endCalendar;

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.sq_detail);

		stationNameText = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		summaryView = (TextView) findViewById(R.id.tvHeji);

		timeLabelView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		prevTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		nextTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);

		intent = getIntent();
	}

	@Override
	public void onHide() {
		// onHide reuses the setting button as a home button and reads views and the intent that
		// onShow assigns, so it depends on onShow having run first.
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		stationNameText.setText(intent.getStringExtra("stnm"));
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		String endTimeStr = intent.getStringExtra("endTime");

		// The endTime extra must be in yyyy-MM-dd HH:mm:ss form.
		Date endDate = DateUtil.parseDate(endTimeStr, "yyyy-MM-dd HH:mm:ss", (Date) null);

		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// An end hour of 13 or later starts the window at 08:00 the same day; earlier hours start
		// it at 08:00 the previous day. E.g. an end at 14:30 starts the window at 08:00 that day,
		// and an end at 10:00 starts it at 08:00 the day before.
		if (endDate.getHours() - 1 >= 12) {
			startCalendar.set(endDate.getYear()+1900, endDate.getMonth(),
					endDate.getDate(), 8, 0, 0);
		} else {
			startCalendar.set(endDate.getYear()+1900, endDate.getMonth(),
					endDate.getDate(), 8, 0, 0);
			// 显示昨天整日的数据
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
		}
		// The end of the window lies one hour past the given end time, so 14:30 becomes 15:30.
		endCalendar.setTime(endDate);
		endCalendar.add(Calendar.HOUR_OF_DAY, 1);
		updateTimeLabel();

		prevTimeButton.setOnClickListener(timeChangeListener);
		nextTimeButton.setOnClickListener(timeChangeListener);
		settingButton.setOnClickListener(backListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	private void loadData(Date date1, Date date2) {
		// Each placeholder is swapped by plain string replacement. Both times are URL-encoded, so
		// the space and colons of yyyy-MM-dd HH:mm:ss become + and %3A. The station code is
		// trimmed; the type is inserted as is.
		String url = urlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(date1,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(date2,
								"yyyy-MM-dd HH:mm:ss"))).replace("@type@", sqType);

		new JsonRequestTask().setCallback(new TaskCallback() {
			// Kept as a field so onResult can close the dialog that onStart opened.
			ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				// execute(url) passes a single URL, so urls[0] is that URL. The result array holds
				// a status in element 0 and a payload or message in element 1, as onResult reads
				// it.
				String[] urls = (String[]) params;
				String[] res = JsonRequestTask.parseResponse(
						SQCXDetailActivity.this, urls[0]);
				return res;
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public void onResult(Object result) {
				String[] res = (String[]) result;
				progressDialog.dismiss();
				String status = res[0];
				// data stays empty unless a success payload parses. The code after these branches
				// runs in every case, so a failure or no-data answer leaves the summary, chart and
				// list empty.
				JSONArray data = new JSONArray();
				if (status.equals("success")) {
					try {
						data = new JSONArray(res[1]);
					} catch (Exception e) {
						data = new JSONArray();
						// The positive button retries with the calendars as they are when it is
						// clicked, which may differ from this request's dates; the cancel button
						// only closes the alert.
						AlertDialog dialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadData(startCalendar.getTime(),
												endCalendar.getTime());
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
				} else if (status.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate, DateUtil
							.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
							DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = builder.create();
					dialog.show();

					// The no-data notice closes itself after 4000 ms; the isDestroyed check skips
					// that dismiss if the activity has gone in the meantime.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);
				} else {
					// Any other status shows res[1] as the message, again offering retry and
					// cancel.
					AlertDialog dialog = showAlert(res[1],
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadData(startCalendar.getTime(),
											endCalendar.getTime());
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

				// MIN_VALUE marks max and current as unset, and MAX_VALUE marks min as unset.
				// MAX_VALUE also marks a missing Z, because optDouble returns it as the default.
				double maxValue = Double.MIN_VALUE;
				double minValue = Double.MAX_VALUE;
				double currentValue = Double.MIN_VALUE;

				String maxTime = "";
				String minTime = "";
				String currentTime = "";
				for (int i = 0, len = data.length(); i < len; i++) {
					JSONObject obj = data.optJSONObject(i);
					double value = obj.optDouble("Z", Double.MAX_VALUE);
					String time = obj.optString("TM", "");
					if (value != Double.MAX_VALUE) {
						// The first record in array order that has a Z becomes the current level.
						// For Z values 4.1, 4.5 and 3.9 in that order, current is 4.1, max is 4.5
						// and min is 3.9.
						if (currentValue == Double.MIN_VALUE) {
							currentValue = value;
							currentTime = time;
						}
						if (value > maxValue) {
							maxValue = value;
							maxTime = time;
						}
						if (value < minValue) {
							minValue = value;
							minTime = time;
						}
					}
				}
				// Each figure prints as 0.00 followed by 米, together with its time in 年月日时分 form.
				// A value still at a sentinel, or an empty time, prints as an empty string.
				summaryView
						.setText(String
								.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s",
										currentValue != Double.MIN_VALUE
												&& currentValue != Double.MAX_VALUE ? NumberFormatUtils
												.formatWithPattern(
														currentValue, "0.00")
												+ "米" : "",
										currentTime.equals("") ? ""
												: DateUtil.convertDateFormat(currentTime,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分"),
										maxValue != Double.MIN_VALUE
												&& maxValue != Double.MAX_VALUE ? (NumberFormatUtils
												.formatWithPattern(maxValue,
														"0.00") + "米")
												: "",
										maxTime.equals("") ? ""
												: DateUtil.convertDateFormat(maxTime,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分"),
										minValue != Double.MAX_VALUE
												&& minValue != Double.MIN_VALUE ? (NumberFormatUtils
												.formatWithPattern(minValue,
														"0.00") + "米")
												: "", minTime
												.equals("") ? ""
												: DateUtil.convertDateFormat(minTime,
														"yyyy-MM-dd HH:mm",
														"yyyy年MM月dd日HH时mm分")));

				final XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				double yMin = Double.MAX_VALUE;
				double yMax = Double.MIN_VALUE;
				TimeSeries timeSeries = new TimeSeries("水位", 0);

				if(data.length() > 0){	
					// The chart reads the array backwards, and the y bounds come only from records
					// that have a Z. TM lacks seconds, so :00 is appended before parsing with the
					// seconds pattern.
					for (int i = data.length() - 1; i >= 0; i--) {
						JSONObject obj = data.optJSONObject(i);
						double value = obj.optDouble("Z", Double.MAX_VALUE);
						Date time = DateUtil.parseDate(
								obj.optString("TM", "") + ":00",
								"yyyy-MM-dd HH:mm:ss", (Date) null);
						timeSeries.add(time, value);
						if (value != Double.MAX_VALUE) {
							yMin = Math.min(value, yMin);
							yMax = Math.max(value, yMax);
						}
					}
				}
				long t1 = startCalendar.getTime().getTime();
				long t2 = endCalendar.getTime().getTime();
				// With a warning level, the y range is widened to include it, and it defaults to 0
				// to 10 when no Z was found. E.g. data from 3.2 to 4.5 with a warning level of 5.0
				// gives a range of 3.2 to 5.0.
				if (warningLevel != Double.MAX_VALUE) {

					if (yMax == Double.MIN_VALUE) {
						yMax = 10;
					}
					yMax = Math.max(yMax, warningLevel);
					if (yMin == Double.MAX_VALUE) {
						yMin = 0;
					}
					yMin = Math.min(yMin, warningLevel);
				}
				// The warning level is drawn as a flat line across the query window from t1 to t2.
				// It is added before the water series, and that order decides which of the
				// renderer's two colours each series gets.
				TimeSeries timeSeries2 = new TimeSeries("警戒水位");
				timeSeries2.add(t1, warningLevel);
				timeSeries2.add(t2, warningLevel);
				timeSeries2.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				dataset.addSeries(timeSeries2);

				XYMultipleSeriesRenderer renderer = ChartConfig
						.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);

				dataset.addSeries(timeSeries);
				timeSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

				ChartConfig.configureChart(renderer, "", "时间", "水位", t1, t2,
						yMin, yMax);
				// The old chart view is cleared first so that repeated loads do not stack charts
				// in the container.
				chartContainer.removeAllViews();
				TimeChart timeChart = new TimeChart(dataset, renderer);
				timeChart.setDateFormat("dd日HH:mm");
				timeChart.setTimeFlag(3);
				timeChart.setAllowFormat(true);
				GraphicalView graphicalView = new GraphicalView(
						SQCXDetailActivity.this, timeChart);
				chartContainer.addView(graphicalView);
				
				// The list gets a new adapter over this response's array, which is empty after any
				// failure.
				DetailAdapter adapter = new DetailAdapter(
						SQCXDetailActivity.this, data);
				listView.setAdapter(adapter);
			}
		}).execute(url);
	}

	private View.OnClickListener timeChangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Both ends snap to hour 8 before shifting. Only the hour field is set, so the end
			// keeps its minutes.
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			// Going back while both ends fall on the same day of the year moves only the start,
			// which widens the window. Otherwise the whole window moves back one day, e.g. a start
			// on day 4 and an end on day 5 become days 3 and 4. Only the day of year is compared,
			// not the year.
			if (vid == R.id.ibBackTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
				}
			} else if (vid == R.id.ibForwordTime) {
				// Going forward mirrors this. A same-day window grows by moving the end forward;
				// otherwise both ends move ahead one day.
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, 1);
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			updateTimeLabel();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes this screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
			// clears activities above an existing MainActivity in the task.
			SQCXDetailActivity.this.finish();
			Intent intent = new Intent(SQCXDetailActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * The label shows only the end date as month and day, so it follows the last day of the
	 * window.
	 */
	final void updateTimeLabel() {
		String showDateText = String.format("%s", DateUtil.formatDate(
				endCalendar.getTime(), "MM月dd日"));
		timeLabelView.setText(showDateText);
	}
}
