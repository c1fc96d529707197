/*
 * Shows one station's water-level history for a time window: newest, highest and lowest level, a
 * time chart and a list of readings. onShow binds the views and keeps the launching intent; onHide
 * needs both, reads station, type, warning level and window from the intent and calls loadData.
 * loadData fills the URL template and runs a JsonRequestTask whose onResult computes the summary,
 * rebuilds the chart and sets a DetailAdapter on the list. The back and forward buttons move the
 * window and reload.
 */
package net.synero.shzh.sqcx.yongding;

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

	private TextView stationNameView;
	private TextView timeView;
	private ListView listView;
	private TextView summaryView;
	private FrameLayout chartContainer;
	
	private Intent intent;
	private ImageButton backButton15;
	private ImageButton forwardButton;
	
	private String type;
	/**
	 * The current query window; the buttons change it, and the retry and no-data paths read it
	 * back.
	 */
	private Calendar startCalendar;
	private Calendar endCalendar;
	private String urlTemplate;
	private String stationCode;
	private double warningLevel;
	
	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.sq_detail);
		
		this.stationNameView = (TextView) findViewById(R.id.tvStnm);
		this.listView = (ListView) findViewById(R.id.yq_detail_list);
		this.summaryView = (TextView) findViewById(R.id.tvHeji);
		this.timeView = (TextView) findViewById(R.id.tvTimeShow);
		this.chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		this.backButton15 = (ImageButton) findViewById(R.id.ibBackTime);
		this.forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		
		// Kept for onHide, which reads every query parameter from it.
		this.intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(this.appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		stationNameView.setText(intent.getStringExtra("stnm"));
		urlTemplate = this.appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		type = intent.getStringExtra("sqType");
        // wrz is optional; the MAX_VALUE default marks it as absent, and the chart then draws no
        // warning line.
        warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		// Both extras are expected in yyyy-MM-dd HH:mm:ss form.
		Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		
		// Later reloads and the time label read the window from these calendars, not from the
		// parsed dates.
		this.startCalendar = Calendar.getInstance();
		this.endCalendar = Calendar.getInstance();
		startCalendar.setTime(startTime);
		endCalendar.setTime(endTime);
		updateTimeText();
		
		this.backButton15.setOnClickListener(backForwardListener);
		this.forwardButton.setOnClickListener(backForwardListener);
		// The setting button serves as a home button on this screen.
		this.settingButton.setOnClickListener(this.homeListener);
		
		this.loadData(startCalendar.getTime(), endCalendar.getTime());
	}
	
	/**
	 * Sets the hour to 8 on both calendars, keeping minutes and seconds, then shifts the window by
	 * a day. ec is the same object as endCalendar, so its changes apply in place, while
	 * startCalendar is replaced by a clone so the two do not share an instance. With the window
	 * ending at hour 8 on day 10, back gives day 8 to day 9 and forward gives day 10 to day 11.
	 */
	private View.OnClickListener backForwardListener = new View.OnClickListener() {
		
		@Override
		public final void onClick(View v) {
			int id = v.getId();
			Calendar sc = startCalendar;
			Calendar ec = endCalendar;
			sc.set(Calendar.HOUR_OF_DAY, 8);
			ec.set(Calendar.HOUR_OF_DAY, 8);
			if(id == R.id.ibBackTime) {
				ec.add(Calendar.DAY_OF_MONTH, -2);
				startCalendar = (Calendar) ec.clone();
				ec.add(Calendar.DAY_OF_MONTH, 1);
			} else if(id == R.id.ibForwordTime) {
				startCalendar = (Calendar) ec.clone();
				ec.add(Calendar.DAY_OF_MONTH, 1);
			}
			updateTimeText();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};
	
	/**
	 * Closes this screen and returns to MainActivity; CLEAR_TOP drops any activities above an
	 * existing MainActivity instance.
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			Intent mainIntent = new Intent(SQCXDetailActivity.this, MainActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		}
	};
	
	private void loadData(Date startTime, Date endTime) {
		// Times are formatted as yyyy-MM-dd HH:mm:ss and URL-encoded because they contain a space
		// and colons; the station code is trimmed first.
		String url = urlTemplate
				.replace("@stcd@", this.stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@type@", type);
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;
			
			@Override
			public final Object runInBackground(Object... objects) {
				String[] params = (String[]) objects;
				// params[0] is the URL passed to execute; the returned array holds a status in
				// element 0 and, depending on it, the JSON text or an error message in element 1.
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, params[0]);
			}
			
			@Override
			public final void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
			
			@Override
			public final void onResult(Object object) {
				String[] parameters = (String[]) object;
				progressDialog.dismiss();
				String json = "";
				String results = parameters[0];
				// On every failure path the array stays empty, so the summary, chart and list
				// below still run and reset to an empty state.
				JSONArray array = new JSONArray();
				if (results.equals("success")) {
					try {
						json = parameters[1];
						array = new JSONArray(json);
					} catch (Exception e) {
						array = new JSONArray();
						// The positive button retries with the current window; cancel only closes
						// the dialog.
						AlertDialog alertDialog = SQCXDetailActivity.this.showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData(startCalendar.getTime(), endCalendar.getTime());
							}
						});
						alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.show();
					}
				} else if (results.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
			        builder.setTitle(R.string.tishi);
			        builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
			        final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					// The no-data notice closes itself after 4000 ms, unless the activity has been
					// destroyed by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) alertDialog.dismiss();
						}
					}, 4000L);
				} else {
					AlertDialog alertDialog = SQCXDetailActivity.this.showAlert(parameters[1], new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadData(startCalendar.getTime(), endCalendar.getTime());
						}
					});
					alertDialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.show();
				}

				// 统计最新水位，最高水位，最低水位。
				double z = 0.0d;

				// Double.MIN_VALUE, the smallest positive double, marks a value not yet set;
				// Double.MAX_VALUE plays that role for the minimum and for readings with no Z.
				double maxZ = Double.MIN_VALUE;
				String maxZTime = "";

				double minZ = Double.MAX_VALUE;
				String minZTime = "";

				double newestZ = Double.MIN_VALUE;
				String newestZTime = "";

				for (int i = 0, length = array.length(); i < length; ++i) {
					JSONObject dataObject = array.optJSONObject(i);
					// Readings without a numeric Z come back as MAX_VALUE and are left out of all
					// three statistics.
					z = dataObject.optDouble("Z", Double.MAX_VALUE);
					String tm = dataObject.optString("TM", "");
					if (z != Double.MAX_VALUE) {
						// The first valid element counts as the newest, so the array is taken as
						// ordered newest first; Z values 15.2, 14.8, 15.9 give newest 15.2,
						// highest 15.9, lowest 14.8.
						if (newestZ == Double.MIN_VALUE) {
							newestZ = z;
							newestZTime = tm;
						}
						if (z > maxZ) {
							maxZ = z;
							maxZTime = tm;
						}
						if (z < minZ) {
							minZ = z;
							minZTime = tm;
						}
					}
				}
				// Each value is printed with two decimals and 米 only when set, and each time only
				// when non-empty, in the Chinese date form; otherwise that slot stays blank.
				summaryView.setText(String
						.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s",
								newestZ != Double.MIN_VALUE
										&& newestZ != Double.MAX_VALUE ? NumberFormatUtils
										.formatWithPattern(newestZ, "0.00") + "米"
										: "",
								newestZTime.equals("") ? "" : DateUtil
										.convertDateFormat(newestZTime,
												"yyyy-MM-dd HH:mm",
												"yyyy年MM月dd日HH时mm分"),
								maxZ != Double.MIN_VALUE && maxZ != Double.MAX_VALUE ? NumberFormatUtils
										.formatWithPattern(maxZ, "0.00") + "米"
										: "",
								maxZTime.equals("") ? "" : DateUtil
										.convertDateFormat(maxZTime,
												"yyyy-MM-dd HH:mm",
												"yyyy年MM月dd日HH时mm分"),
								minZ != Double.MAX_VALUE && minZ != Double.MIN_VALUE ? NumberFormatUtils
										.formatWithPattern(minZ, "0.00") + "米"
										: "",
								minZTime.equals("") ? "" : DateUtil
										.convertDateFormat(minZTime,
												"yyyy-MM-dd HH:mm",
												"yyyy年MM月dd日HH时mm分")));
				// draw chart
				
				XYMultipleSeriesDataset chartDataset = new XYMultipleSeriesDataset();
				// Y-axis bounds, computed apart from the summary and later widened for the warning
				// level.
				double minWrz = Double.MAX_VALUE;
				double maxWrz = Double.MIN_VALUE;
				
				TimeSeries dataSeries = new TimeSeries("水位", 0);

				if (array.length() > 0) {
					// Walks backwards so points enter the series oldest first, the reverse of the
					// order the summary assumes.
					for (int i = array.length() - 1; i >= 0; --i) {
						JSONObject dataObject = array.optJSONObject(i);
						double r = dataObject.optDouble("Z", Double.MAX_VALUE);
						String tm = dataObject.optString("TM", "");
						// TM lacks seconds, so :00 is appended to match the parse pattern; points
						// with no Z are still added, but only valid values move the bounds.
						dataSeries
								.add(DateUtil.parseDate(tm + ":00",
										"yyyy-MM-dd HH:mm:ss", null), r);
						if (r != Double.MAX_VALUE) {
							minWrz = Math.min(r, minWrz);
							maxWrz = Math.max(r, maxWrz);
						}
					}
				}

				// The x axis spans the query window, not the first and last readings.
				long startMills = startCalendar.getTime().getTime();
				long endMills = endCalendar.getTime().getTime();
				
				XYMultipleSeriesRenderer renderer;
				// The warning line is added only when a level was passed and it lies below the
				// highest valid reading, and the bounds then include it; readings 12.3 to 15.8
				// with level 14 keep bounds 12.3 to 15.8.
				if (warningLevel != Double.MAX_VALUE && warningLevel < maxWrz) {
					maxWrz = maxWrz == Double.MIN_VALUE ? 10 : maxWrz;
					minWrz = minWrz == Double.MAX_VALUE ? 0 : minWrz;
					maxWrz = Math.max(maxWrz, warningLevel);
					minWrz = Math.min(minWrz, warningLevel);
					TimeSeries wrzSeries = new TimeSeries("警戒水位");
					// A flat line across the whole window at the warning level.
					wrzSeries.add(startMills, warningLevel);
					wrzSeries.add(endMills, warningLevel);
					wrzSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
					chartDataset.addSeries(wrzSeries);
					
					// 2 matches the two series; the warning series is added before the data
					// series.
					renderer = ChartConfig.createRenderer(
							ChartConfig.SERIES_COLORS_ALT,
							2);
				} else {
					// With no valid reading the range defaults to 0 to 10.
					maxWrz = maxWrz == Double.MIN_VALUE ? 10 : maxWrz;
					minWrz = minWrz == Double.MAX_VALUE ? 0 : minWrz;
					renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
				}
				
				chartDataset.addSeries(dataSeries);
				dataSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				ChartConfig.configureChart(renderer, "", "时间", "水位", startMills, endMills, minWrz, maxWrz);
				// The old chart view is removed so each load replaces the chart instead of
				// stacking another.
				chartContainer.removeAllViews();
				TimeChart timeChart = new TimeChart(chartDataset, renderer);
				timeChart.setDateFormat("dd日HH:mm");
				timeChart.setTimeFlag(3);
				timeChart.setAllowFormat(true);
				GraphicalView chartView = new GraphicalView(SQCXDetailActivity.this, timeChart);
				chartContainer.addView(chartView);
				
				// A new adapter per load; the list shows the array in its received order.
				DetailAdapter adapter = new DetailAdapter(SQCXDetailActivity.this, array);
				listView.setAdapter(adapter);
			}
			
			@Override
			public void onProgress(Object... objects) {
			}
		}).execute(url);
	}

	private void updateTimeText() {
		// Shows the window to the hour only, so minutes held in the calendars are not visible.
		timeView.setText(String.format("%s ~ %s", 
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), 
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}
}
