/*
 * Shows one station's readings over a time window as a list, a text summary of highest and lowest
 * values, and a time chart. onShow inflates the layout and caches the views and the intent.
 * onHide, which uses those views, reads the station code, name, warning levels and end time from
 * the intent, sets up the window and starts the first load. loadData fills the URL template and
 * runs a JsonRequestTask, and its onResult rebuilds the summary, chart and list from the returned
 * array, or from an empty one after any failure.
 */
package net.synero.shzh.sqcx.dali;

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

public class SQCXDetailActivity extends BaseActivity {

	private String urlTemplate;
	private String stationCode;
	private TextView stationNameView;
	ListView listView;
	private Intent intent;
	// 内江、外江最高和最低水位统计
	TextView summaryView;
	// 警戒水位
	private double innerWarningLevel;
	// 警戒外江水位
	double outerWarningLevel;

	/**
	 * The window bounds are shared by the buttons, the retry handlers, the no-data message and the
	 * chart axis; refreshTimeRange must run after each change to keep the label in step.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	private TextView timeRangeView;
	FrameLayout chartContainer;
	private ImageButton backButton3;
	private ImageButton forwardButton;
	/**
	 * Both ends are snapped to 08:00 first. If start and end then fall on the same day of year, a
	 * press widens the window by one day on the pressed side; otherwise the whole window shifts by
	 * a day. For example, start and end both on day 4 become day 3 to day 4 on back, while day 3
	 * to day 4 becomes day 4 to day 5 on forward.
	 */
	private View.OnClickListener backForwardListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			if (id == R.id.ibBackTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
				}
			} else if (id == R.id.ibForwordTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, 1);
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

			// The label is updated before the request, so it shows the new window while the data
			// loads.
			refreshTimeRange();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	private View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SQCXDetailActivity.this.finish();
			Intent i = new Intent(SQCXDetailActivity.this, MainActivity.class);
			// With CLEAR_TOP, a MainActivity already in the task is brought forward and the
			// activities above it are closed.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	};

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only views and the intent are set up here; the intent data is read later in onHide,
		// which needs these fields to be set.
		setContentView(R.layout.yq_dali_detail);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		this.listView = (ListView) this.findViewById(R.id.yq_detail_list);
		summaryView = (TextView) this.findViewById(R.id.tvHeji);

		this.timeRangeView = (TextView) this.findViewById(R.id.tvTimeShow);
		this.chartContainer = (FrameLayout) this.findViewById(R.id.vGraphic);
		backButton3 = (ImageButton) this.findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) this.findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public void onHide() {
		// The setting button is turned into a home button: its text is cleared, it gets the home
		// image, and its click goes to homeListener.
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton
				.setBackgroundResource(R.drawable.btn_home);
		stationNameView.setText(intent.getStringExtra("stnm"));
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		// A missing warning level is stored as Double.MAX_VALUE; the chart code checks for that
		// value to decide whether to draw a warning line.
		innerWarningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		outerWarningLevel = intent.getDoubleExtra("wrz2", Double.MAX_VALUE);

		// The endTime extra must be in yyyy-MM-dd HH:mm:ss form, and it becomes the window end.
		Date currentTime = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// The start is the 08:00 before the end time. An end hour of 13 or later starts at 08:00
		// the same day, and anything earlier, including hour 12, starts at 08:00 the previous day.
		// For example, an end at 14:30 starts that day at 08:00, and an end at 10:15 starts the
		// day before.
		if (currentTime.getHours() - 1 >= 12) {
			startCalendar.set(currentTime.getYear() + 1900,
					currentTime.getMonth(), currentTime.getDate(), 8, 0, 0);
		} else {
			startCalendar.set(currentTime.getYear() + 1900,
					currentTime.getMonth(), currentTime.getDate(), 8, 0, 0);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);

		}
		endCalendar.setTime(currentTime);

		refreshTimeRange();
		backButton3.setOnClickListener(backForwardListener);
		forwardButton.setOnClickListener(backForwardListener);
		settingButton.setOnClickListener(homeListener);
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	/**
	 * Shows the window as start ~ end, with year, month, day and hour in Chinese units.
	 */
	final void refreshTimeRange() {
		this.timeRangeView.setText(String.format("%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	/**
	 * Each call builds a new URL and starts a new task; the retry buttons call it again with the
	 * calendars' current values.
	 */
	private void loadData(final Date startTime, final Date endTime) {

		// The station code is trimmed, and both times are formatted as yyyy-MM-dd HH:mm:ss and
		// URL-encoded, so the space and colons go into the query as encoded text.
		String url = urlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask()
				.setCallback(new TaskCallback() {

					// The dialog is created in onStart and dismissed first in onResult, so it
					// closes on every result path.
					private ProgressDialog progressDialog;

					@Override
					public Object runInBackground(Object... params) {
						// params[0] is the URL passed to execute at the end of loadData.
						return JsonRequestTask.parseResponse(
								SQCXDetailActivity.this, (String) params[0]);
					}

					@Override
					public void onStart() {
						progressDialog = createLoadingDialog();
						progressDialog.show();
					}

					@Override
					public void onResult(Object result) {
						// Index 0 holds the status word; index 1 holds the JSON text on success or
						// an alert message for other statuses.
						String[] resultArray = (String[]) result;
						progressDialog.dismiss();
						String status = resultArray[0];

						// The array starts empty, so every branch still reaches the rebuild below
						// and a failed load clears the old list, summary and chart.
						JSONArray jsonArray = new JSONArray();
						if (status.equals("success")) {
							try {
								jsonArray = new JSONArray(resultArray[1]);
							} catch (Exception e) {
								jsonArray = new JSONArray();
								// The confirm button of this alert retries with the current
								// window, and the added cancel button only closes it.
								AlertDialog dialog = showAlert(
										getString(R.string.dataparseerror),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												loadData(startCalendar.getTime(), endCalendar.getTime());
											}
										});
								dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								
								dialog.show();
							}

						} else if (status
								.equals("nodata")) {
							final AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
		            		builder.setTitle(R.string.tishi);
		            		builder.setMessage(getString(R.string.time_nodate,
		    								DateUtil.formatDate(startCalendar.getTime(),"yyyy-MM-dd HH:mm"),
		    								DateUtil.formatDate(endCalendar.getTime(),"yyyy-MM-dd HH:mm")));
		            		
							final AlertDialog dialog = builder.create();
		            		dialog.show();
		            		// The no-data notice closes itself after 4000 ms, and the isDestroyed
		            		// check skips the dismiss once the activity is gone.
		            		new Handler().postDelayed(new Runnable(){
		            		   public void run() {
		            			//关闭对话框
		            		      if (!isDestroyed()) dialog.dismiss();
		            		   }   
		            		}, 4000);
							
						} else {

							// Any other status is treated as an error whose message is
							// resultArray[1], with the same retry and cancel buttons.
							AlertDialog dialog = showAlert(resultArray[1],
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											loadData(startCalendar.getTime(), endCalendar.getTime());
										}
									});
							dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							dialog.show();

						}
						{
							final int size = jsonArray.length();
							// Missing Z or Z2 values read as Double.MAX_VALUE and are skipped. A
							// maximum still at Double.MIN_VALUE, or a minimum still at
							// Double.MAX_VALUE, means no reading was found, and that value and its
							// time print as empty text. Z of 3.2 then 4.5 gives a highest of 4.50米
							// at the second row's TM and a lowest of 3.20米 at the first; ties keep
							// the earlier row.
							double maxZ = Double.MIN_VALUE, maxZ2 = Double.MIN_VALUE, minZ = Double.MAX_VALUE, minZ2 = Double.MAX_VALUE;
							String maxTZ = "",maxTZ2 = "", minTZ = "",minTZ2 = "";
							for (int i = 0; i < size; ++i) {
								final JSONObject row = jsonArray.optJSONObject(i);
								double z = row.optDouble("Z", Double.MAX_VALUE);
								double z2 = row.optDouble("Z2", Double.MAX_VALUE);
								String tm = row.optString("TM", "");
								if (z > maxZ && z!=Double.MAX_VALUE) {
									maxZ = z;
									maxTZ = tm;
								}
								if (z < minZ && z!=Double.MAX_VALUE) {
									minZ = z;
									minTZ = tm;
								}
								if (z2 > maxZ2 && z2!=Double.MAX_VALUE) {
									maxZ2 = z2;
									maxTZ2 = tm;
								}
								if (z2 < minZ2 && z2!=Double.MAX_VALUE) {
									minZ2 = z2;
									minTZ2 = tm;
								}
							}
							// Z is labelled as the 内江 level and Z2 as the 外江 level, and each time
							// is converted from yyyy-MM-dd HH:mm to Chinese units.
							summaryView
									.setText(String
											.format("内江最高水位:%s  %s\n内江最低水位:%s  %s\n外江最高水位:%s  %s\n外江最低水位:%s  %s",																
											(Math.abs(maxZ)==Double.MIN_VALUE)?"":NumberFormatUtils.formatWithPattern(maxZ,"0.00")+"米",
											(!maxTZ.equals("") && Math.abs(maxZ)!=Double.MIN_VALUE)?(DateUtil.convertDateFormat(maxTZ, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")): "",
											(Math.abs(minZ)==Double.MAX_VALUE)?"":NumberFormatUtils.formatWithPattern(minZ,"0.00")+"米",
											(!minTZ.equals("")&& Math.abs(minZ)!=Double.MAX_VALUE)?DateUtil.convertDateFormat(minTZ, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"):"",
											(Math.abs(maxZ2)==Double.MIN_VALUE)?"":NumberFormatUtils.formatWithPattern(maxZ2,"0.00")+"米",
											(!maxTZ2.equals("") && Math.abs(maxZ2)!=Double.MIN_VALUE)?(DateUtil.convertDateFormat(maxTZ2, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")): "",
											(Math.abs(minZ2)==Double.MAX_VALUE)?"":NumberFormatUtils.formatWithPattern(minZ2,"0.00")+"米",
											(!minTZ2.equals("")&& Math.abs(minZ2)!=Double.MAX_VALUE)?DateUtil.convertDateFormat(minTZ2, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"):""
											));
						}
						{
							XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
							double min = Double.MAX_VALUE;
							double max = Double.MIN_VALUE;
							// Series are added in the order outer, inner, then the optional
							// warning line, and the renderer's colour count below follows this
							// count.
							TimeSeries outerWm = new TimeSeries("外江水位", 0);// 外江
							TimeSeries innerWm = new TimeSeries("内江水位", 0);// 内江
							dataset.addSeries(outerWm);
							dataset.addSeries(innerWm);
							if (jsonArray.length() > 0) {
								// Rows are plotted from last to first, and ":00" is appended to
								// each TM to match the seconds pattern, so "… 08:00" becomes "…
								// 08:00:00".
								for (int i = jsonArray.length() - 1; i >= 0; --i) {
									JSONObject jo = jsonArray.optJSONObject(i);
									double z = jo.optDouble("Z",Double.MAX_VALUE);
									double z2 = jo.optDouble("Z2",Double.MAX_VALUE);
									String timeStr = jo.optString("TM", "");
									timeStr += ":00";
									innerWm.add(
											DateUtil.parseDate(timeStr,
													"yyyy-MM-dd HH:mm:ss", null),
											z);
									outerWm.add(
											DateUtil.parseDate(timeStr,
													"yyyy-MM-dd HH:mm:ss", null),
											z2);
									// Missing values are still added to the series but are left
									// out of the axis range.
									if (z != Double.MAX_VALUE) {
										min = Math.min(z, min);
										max = Math.max(z, max);
									}
									if (z2 != Double.MAX_VALUE) {
										min = Math.min(z2, min);
										max = Math.max(z2, max);
									}
								}
							}

							long startTime = startCalendar.getTime().getTime();
							long endTime = endCalendar.getTime().getTime();

							// 对警戒水位做处理
							int colorCount = 2;
							// 设置了外江警戒水位时，加入警戒线并把它纳入纵轴范围
							if (outerWarningLevel != Double.MAX_VALUE) {
								// The warning line adds a third series, so colorCount rises to
								// keep one colour per series. With no readings the range would be
								// 0..10, and it is widened to include the warning level, so a
								// level of 12.5 gives 0..12.5.
								colorCount = 3;
								max = Math.max(max == Double.MIN_VALUE ? 10
										: max, outerWarningLevel);
								min = Math.min(min == Double.MAX_VALUE ? 0
										: min, outerWarningLevel);
								TimeSeries warningSeries = new TimeSeries(
										"外江警戒");
								// The warning series is a flat line from the window start to the
								// window end.
								warningSeries.add(startTime,
										outerWarningLevel);
								warningSeries.add(endTime,
										outerWarningLevel);
								warningSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
								dataset.addSeries(warningSeries);
							}

							// With no usable readings and no warning level, the vertical axis
							// falls back to 0..10.
							max = max == Double.MIN_VALUE ? 10 : max;
							min = min == Double.MAX_VALUE ? 0 : min;

							XYMultipleSeriesRenderer renderer = ChartConfig
									.createRenderer(ChartConfig.SERIES_COLORS, colorCount);
							outerWm.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
							innerWm.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
							ChartConfig.configureChart(renderer, "", "时间",
									"水位", startTime, endTime, min, max);
							renderer.setLegendHeight(55);
							// Old chart views are removed so that each reload shows only the
							// newest chart.
							chartContainer.removeAllViews();

							TimeChart chart = new TimeChart(dataset, renderer);

							chart.setDateFormat("dd日HH时");
							chart.setTimeFlag(1);
							chart.setAllowFormat(true);
							GraphicalView graphicalView = new GraphicalView(
									SQCXDetailActivity.this, chart);
							chartContainer.addView(graphicalView);
						}

						// The list gets a new adapter over the same array used for the summary and
						// chart, so all three always show the same rows.
						DaliDetailAdapter adapter = new DaliDetailAdapter(
								SQCXDetailActivity.this, jsonArray);
						listView.setAdapter(adapter);
						
					}

					@Override
					public void onProgress(Object... params) {
					}
					
				}).execute(url);
	}

}
