/*
 * Shows one station's readings over a time window: a summary of current, highest and lowest level
 * with storage, a time chart and a list of rows. onShow binds the views and keeps the intent;
 * onHide then reads station code, warning level and end time from that intent, builds the first
 * window and loads it, so onShow must run first. The back and forward buttons move the window by a
 * day on 08:00 boundaries and reload. Each load fills the URL template, fetches JSON on a
 * background task and, in onResult, rebuilds summary, chart and list from the returned array, even
 * when that array is empty.
 */
package net.synero.shzh.sqcx.daxie.sk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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

public class SQCXDetailActivity_SK extends BaseActivity {

	private TextView stationNameView;

	private Intent intent;

	private String urlTemplate;

	private String stationCode;

	private String sqType;

	private TextView timeView;

	private ImageButton backButton5;

	private ImageButton forwardButton;

	ListView listView;

	TextView totalView;

	/**
	 * Start and end of the query window; read by the buttons, by loadData's retry and by the
	 * chart's x range, and replaced with clones when the buttons move the window.
	 */
	Calendar startCalendar;

	Calendar endCalendar;

	FrameLayout chartContainer;

	/**
	 * Warning level from the "wrz" extra; Double.MAX_VALUE means none was given, and then no
	 * warning line is drawn.
	 */
	double warningLevel;

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {

		setContentView(R.layout.sq_detail_dx_sk);

		this.stationNameView = (TextView) super.findViewById(R.id.tvStnm);

		this.listView = (ListView) super.findViewById(R.id.yq_detail_list);

		this.totalView = (TextView) super.findViewById(R.id.tvHeji);

		this.timeView = (TextView) super.findViewById(R.id.tvTimeShow);

		this.chartContainer = (FrameLayout) super.findViewById(R.id.vGraphic);

		this.backButton5 = (ImageButton) super.findViewById(R.id.ibBackTime);

		this.forwardButton = (ImageButton) super
				.findViewById(R.id.ibForwordTime);

		this.intent = super.getIntent();
	}

	@Override
	public void onHide() {

		super.setTitle2(super.appInfo.optString("APPNAME", ""));
		super.showBackButton();
		super.showSettingButton();

		super.settingButton.setText("");
		super.settingButton.setBackgroundResource(R.drawable.btn_home);

		this.stationNameView.setText(this.intent.getStringExtra("stnm"));
		this.urlTemplate = super.appInfo.optString("APPURL");

		this.stationCode = this.intent.getStringExtra("stcd");

		this.sqType = this.intent.getStringExtra("sqType");

		this.warningLevel = this.intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		// The window's end comes from the "endTime" extra, parsed with the pattern yyyy-MM-dd
		// HH:mm:ss.
		Date currentTime = DateUtil.parseDate(
				intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);

		this.startCalendar = Calendar.getInstance();
		this.endCalendar = Calendar.getInstance();

		// The query window starts at 08:00; before noon it starts on the previous day
		if (currentTime.getHours() >= 12) {
			// E.g. an end time of 15:30 gives a start of 08:00 the same day, and 09:30 gives 08:00
			// the day before.
			startCalendar.set(currentTime.getYear() + 1900,
					currentTime.getMonth(), currentTime.getDate(), 8, 0, 0);

		} else {
			startCalendar.set(currentTime.getYear() + 1900,
					currentTime.getMonth(), currentTime.getDate(), 8, 0, 0);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
		}

		// The window ends one hour past the given time, e.g. 15:30 becomes 16:30.
		endCalendar.setTime(currentTime);
		endCalendar.add(Calendar.HOUR_OF_DAY, 1);

		this.updateTimeText();

		this.backButton5.setOnClickListener(backListener);

		// Both time buttons share one listener, which tells them apart by view id.
		this.forwardButton.setOnClickListener(backListener);

		// The setting button, restyled above as a home icon, returns to the main screen.
		this.settingButton.setOnClickListener(homeListener);

		this.loadData(this.startCalendar.getTime(), this.endCalendar.getTime());
	}

	/**
	 * Closes this screen and starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears any
	 * activities above an existing MainActivity in the task.
	 */
	private android.view.View.OnClickListener homeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			SQCXDetailActivity_SK.this.finish();
			Intent backIntent = new Intent(SQCXDetailActivity_SK.this,
					MainActivity.class);
			backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(backIntent);

		}
	};

	private android.view.View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			switch (view.getId()) {
			case R.id.ibBackTime:
				// Back: the new window is the day that ends at the current start's date at 08:00,
				// e.g. a start of day D 08:00 becomes D-1 08:00 to D 08:00. Minutes and seconds of
				// every start set in this class are already zero.
				SQCXDetailActivity_SK.this.startCalendar.set(
						Calendar.HOUR_OF_DAY, 8);

				// Cloning keeps start and end as separate objects, so shifting start on the next
				// line leaves end alone.
				SQCXDetailActivity_SK.this.endCalendar = (Calendar) SQCXDetailActivity_SK.this.startCalendar
						.clone();
				SQCXDetailActivity_SK.this.startCalendar.add(Calendar.DATE, -1);
				break;
			case R.id.ibForwordTime:
				// Forward: the window becomes the day that starts at the current end's date at
				// 08:00, e.g. an end of D 16:30 gives D 08:00 to D+1 08:00.
				SQCXDetailActivity_SK.this.endCalendar.set(
						Calendar.HOUR_OF_DAY, 8);
				SQCXDetailActivity_SK.this.endCalendar.set(Calendar.MINUTE, 0);
				SQCXDetailActivity_SK.this.endCalendar.set(Calendar.SECOND, 0);

				SQCXDetailActivity_SK.this.startCalendar = (Calendar) SQCXDetailActivity_SK.this.endCalendar
						.clone();
				SQCXDetailActivity_SK.this.endCalendar.add(Calendar.DATE, 1);
				break;
			}

			// Both the date label and the data are refreshed from the new window.
			SQCXDetailActivity_SK.this.updateTimeText();

			SQCXDetailActivity_SK.this.loadData(
					SQCXDetailActivity_SK.this.startCalendar.getTime(),
					SQCXDetailActivity_SK.this.endCalendar.getTime());
		}
	};

	/**
	 * Builds the request URL for the given window and runs it in the background; the callback
	 * replaces summary, chart and list, or shows an alert offering a retry.
	 */
	private void loadData(Date startTime, Date endTime) {

		// The station code is trimmed; both times are formatted and URL-encoded so the space and
		// colons in them stay valid inside the query string.
		String urlSpec = this.urlTemplate
				.replace(
						"@stcd@",
						SQCXDetailActivity_SK.this.stationCode
								.trim())
				.replace(
						"@startTime@",
						java.net.URLEncoder.encode(DateUtil.formatDate(
								startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						java.net.URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask().setCallback(
				new TaskCallback() {

					ProgressDialog progressDialog;

					@Override
					public Object runInBackground(Object... args) {
						// args[0] is the URL passed to execute; onResult reads the returned value
						// as a String array of status and payload.
						return JsonRequestTask.parseResponse(
								SQCXDetailActivity_SK.this, (String) args[0]);
					}

					@Override
					public void onStart() {
						// The loading dialog stays up from the start of the request until
						// onResult.
						this.progressDialog = SQCXDetailActivity_SK.this.createLoadingDialog();
						this.progressDialog.show();
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onResult(Object result) {

						String[] resultArray = (String[]) result;

						// Dismissed before any branching, so it closes on success and on failure
						// alike.
						this.progressDialog.dismiss();

						String status = resultArray[0];

						// Starts empty so that a failed request or a parse error still clears the
						// summary, chart and list below.
						JSONArray dataArray = new JSONArray();

						// On "success" index 1 holds the JSON array text; on any other status it
						// holds the message shown in the alert.
						if (status.equals("success")) {
							try {
								dataArray = new JSONArray(resultArray[1]);
							} catch (Exception e) {
								dataArray = new JSONArray();

								// The alert's positive action retries with the window as it stands
								// when pressed; the extra cancel button only closes it.
								AlertDialog altBuilder = SQCXDetailActivity_SK.this
										.showAlert(
												SQCXDetailActivity_SK.this.getString(R.string.dataparseerror),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														SQCXDetailActivity_SK.this
																.loadData(
																		SQCXDetailActivity_SK.this.startCalendar
																				.getTime(),
																		SQCXDetailActivity_SK.this.endCalendar
																				.getTime());
													}
												});

								altBuilder
										.setButton(
												SQCXDetailActivity_SK.this.getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});

								altBuilder.show();
							}
						} else {
							// The same retry and cancel alert, here showing the returned message.
							AlertDialog altBuilder = SQCXDetailActivity_SK.this
									.showAlert(
											resultArray[1],
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													SQCXDetailActivity_SK.this
															.loadData(
																	SQCXDetailActivity_SK.this.startCalendar
																			.getTime(),
																	SQCXDetailActivity_SK.this.endCalendar
																			.getTime());
												}
											});

							altBuilder.setButton(SQCXDetailActivity_SK.this.getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});

							altBuilder.show();
						}

						// The summary and the list use "KR" for storage; the chart's y range takes "TDZ".
						final JSONArray array = dataArray;

						// MIN_VALUE / MAX_VALUE mark values that have not been seen yet
						double z = Double.MIN_VALUE, kr = Double.MIN_VALUE

						, maxZ = Double.MIN_VALUE, maxKr = Double.MIN_VALUE,

						minZ = Double.MAX_VALUE, minKr = Double.MAX_VALUE;

						String tm = "", maxTm = "", minTm = "";

						// Scans rows in array order: the first row with a Z is reported as
						// current, and strict comparisons keep the earliest row on ties. E.g. Z
						// values 100.5, 101.2, 99.8 give current 100.5, highest 101.2 from row 1
						// and lowest 99.8 from row 2.
						for (int i = 0, length = array.length(); i < length; i++) {
							JSONObject obj = array.optJSONObject(i);

							// A missing Z or KR reads as Double.MAX_VALUE; rows without Z are
							// skipped, and KR is copied only when present.
							double curZ = obj.optDouble("Z", Double.MAX_VALUE);
							double curKr = obj.optDouble("KR", Double.MAX_VALUE);
							String t = obj.optString("TM", "");

							if (curZ != Double.MAX_VALUE) {
								if (z == Double.MIN_VALUE) {
									z = curZ;
									tm = t;

									if (curKr != Double.MAX_VALUE)
										kr = curKr;
								}

								if (curZ > maxZ) {
									maxTm = t;
									maxZ = curZ;

									if (curKr != Double.MAX_VALUE)
										maxKr = curKr;
								}

								if (curZ < minZ) {
									minTm = t;
									minZ = curZ;

									if (curKr != Double.MAX_VALUE)
										minKr = curKr;
								}
							}
						}

						// Each value still at its sentinel and each empty time becomes an empty
						// field, so an empty array leaves blanks after every label.
						SQCXDetailActivity_SK.this.totalView
								.setText(String
										.format("当前水位:%s 库容:%s %s\n最高水位:%s 库容:%s %s\n最低水位:%s 库容:%s %s",

												z == Double.MIN_VALUE ? ""
														: NumberFormatUtils
																.formatWithPattern(
																		z,
																		"0.00"),
												kr == Double.MIN_VALUE ? ""
														: NumberFormatUtils
																.formatWithPattern(
																		kr,
																		"0.00"),
												tm.equals("") ? ""
														: DateUtil.convertDateFormat(
																tm,
																"yyyy-MM-dd HH:mm",
																"MM月dd日HH时mm分"),

												maxZ == Double.MIN_VALUE ? ""
														: NumberFormatUtils
																.formatWithPattern(
																		maxZ,
																		"0.00"),
												maxKr == Double.MIN_VALUE ? ""
														: NumberFormatUtils
																.formatWithPattern(
																		maxKr,
																		"0.00"),
												maxTm.equals("") ? ""
														: DateUtil.convertDateFormat(
																maxTm,
																"yyyy-MM-dd HH:mm",
																"MM月dd日HH时mm分"),

												minZ == Double.MAX_VALUE ? ""
														: NumberFormatUtils
																.formatWithPattern(
																		minZ,
																		"0.00"),
												minKr == Double.MAX_VALUE ? ""
														: NumberFormatUtils
																.formatWithPattern(
																		minKr,
																		"0.00"),
												minTm.equals("") ? ""
														: DateUtil
																.convertDateFormat(
																		minTm,
																		"yyyy-MM-dd HH:mm",
																		"MM月dd日HH时mm分")));

						XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

						// The y range starts inverted and is widened by every present Z and TDZ
						// value.
						double minValue = Double.MAX_VALUE;
						double maxValue = Double.MIN_VALUE;

						TimeSeries levelZSeries = new TimeSeries("水位");

						if (array.length() > 0) {
							// Points are added from the last row to the first; ":00" is appended
							// to each TM so it matches the seconds pattern.
							for (int i = array.length() - 1; i >= 0; i--) {
								JSONObject obj = array.optJSONObject(i);

								z = obj.optDouble("Z", Double.MAX_VALUE);
								kr = obj.optDouble("TDZ", Double.MAX_VALUE);

								tm = obj.optString("TM", "");

								levelZSeries.add(
										DateUtil.parseDate(tm + ":00",
												"yyyy-MM-dd HH:mm:ss", null), z);

								if (z != Double.MAX_VALUE) {
									minValue = Math.min(z, minValue);
									maxValue = Math.max(z, maxValue);
								}

								if (kr != Double.MAX_VALUE) {
									minValue = Math.min(kr, minValue);
									maxValue = Math.max(kr, maxValue);
								}
							}
						}

						XYMultipleSeriesRenderer renderer = null;

						// The x axis spans the query window, not the first and last data times.
						long xMin = startCalendar.getTime().getTime(), xMax = endCalendar
								.getTime().getTime();

						double yMax = 10, yMin = 0;

						// The warning level line is drawn only when the highest value exceeds it
						if (warningLevel != Double.MAX_VALUE
								&& warningLevel < maxValue) {

							// E.g. a warning level of 100 with data from 98 to 102 gives a y range
							// of 98 to 102 and a two-series renderer in the alternate colours.
							yMax = Math.max(maxValue == Double.MIN_VALUE ? 10
									: maxValue, warningLevel);
							yMin = Math.min(minValue == Double.MAX_VALUE ? 0
									: minValue, warningLevel);

							// Two points at the window's ends make a flat line at the warning
							// level.
							TimeSeries warningLevelSeries = new TimeSeries("警戒水位");
							warningLevelSeries.add(xMin, warningLevel);
							warningLevelSeries.add(xMax, warningLevel);
							warningLevelSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

							dataset.addSeries(warningLevelSeries);

							renderer = ChartConfig.createRenderer(
									ChartConfig.SERIES_COLORS_ALT, 2);
						} else {
							// With no present values the range falls back to 0 to 10.
							yMax = maxValue == Double.MIN_VALUE ? 10 : maxValue;
							yMin = minValue == Double.MAX_VALUE ? 0 : minValue;

							renderer = ChartConfig.createRenderer(
									ChartConfig.SERIES_COLORS, 1);
						}

						// Added after any warning series, so the level series is series 1 when a
						// warning line is drawn and series 0 otherwise.
						dataset.addSeries(levelZSeries);

						levelZSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

						ChartConfig.configureChart(renderer, "", "时间", "",
								xMin, xMax, yMin, yMax);

						// The previous chart is removed so that repeated loads show only one
						// chart.
						SQCXDetailActivity_SK.this.chartContainer
								.removeAllViews();

						TimeChart timeChart = new TimeChart(dataset, renderer);
						timeChart.setDateFormat("dd日HH:mm");
						timeChart.setTimeFlag(1);
						timeChart.setAllowFormat(true);

						GraphicalView gv = new GraphicalView(
								SQCXDetailActivity_SK.this, timeChart);

						SQCXDetailActivity_SK.this.chartContainer.addView(gv);

						// Each load sets a new adapter over this load's array.
						DetailListAdapter adapter = new DetailListAdapter(
								SQCXDetailActivity_SK.this, array);

						SQCXDetailActivity_SK.this.listView.setAdapter(adapter);
					}

					@Override
					public void onProgress(Object... args) {

					}
				}).execute(urlSpec);
	}

	/**
	 * Labels the window by its start date only, in month-day form.
	 */
	void updateTimeText() {
		SQCXDetailActivity_SK.this.timeView.setText(String.format("%s",
				DateUtil.formatDate(SQCXDetailActivity_SK.this.startCalendar
						.getTime(), "MM月dd日")));
	}
}
