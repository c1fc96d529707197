/*
 * Shows one station's water-level history for a time window passed through the Intent, as a
 * summary text, a time chart and a list. onShow binds the views and keeps the Intent, and onHide
 * reads both, so onShow must run first. onHide also parses the start and end times and triggers
 * the first load. The back and forward buttons move the window to a one-day span and load again.
 * Each load fills the APPURL template, fetches asynchronously, and passes the same array to
 * updateSummary, drawChart and a new DetailAdapter.
 */
package net.synero.shzh.sqcx.tiantai;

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

	private ImageButton backButton14, forwardButton;
	private String apiUrl, stationCode, sqType;
	private TextView timeView, stationNameView;

	TextView totalView;
	ListView detailList;
	FrameLayout chartContainer;
	Calendar startCalendar, endCalendar;
	/**
	 * Double.MAX_VALUE means no warning level was supplied, and drawChart then skips the warning
	 * line.
	 */
	double warningLevel;
	private Intent intent;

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

		detailList = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton14 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

		intent = getIntent();

	}

	@Override
	public void onHide() {

		setTitle2(appInfo.optString("APPNAME", ""));
		this.showBackButton();
		this.showSettingButton();
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_home);

		this.stationNameView.setText(intent.getStringExtra("stnm"));
		this.apiUrl = appInfo.optString("APPURL");
		this.stationCode = intent.getStringExtra("stcd");
		this.sqType = intent.getStringExtra("sqType");
		// The MAX_VALUE default marks a missing "wrz" extra, which matches the check in drawChart.
		this.warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);

		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(startTime);
		endCalendar.setTime(endTime);

		updateTimeText();

		backButton14.setOnClickListener(this.timeShiftListener);
		forwardButton.setOnClickListener(this.timeShiftListener);
		// The setting button is given the home drawable and acts as a home button through
		// homeListener.
		settingButton.setOnClickListener(this.homeListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());

	}

	/**
	 * Finishes this screen and returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP removes activities
	 * stacked above an existing MainActivity.
	 */
	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent homeIntent = new Intent(SQCXDetailActivity.this, MainActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeIntent);
		}
	};

	private View.OnClickListener timeShiftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int buttonId = v.getId();
			// reset time
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);

			// Back gives the day that ends one day before the old end: window 5th 08:00 to 6th
			// 08:00 becomes 4th 08:00 to 5th 08:00. Forward gives the day that starts at the old
			// end: 6th 08:00 to 7th 08:00.
			if (buttonId == R.id.ibBackTime) {
				endCalendar.add(Calendar.DATE, -2);
				// Cloning keeps start and end as separate objects, otherwise the add on the next
				// line would move the start as well.
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
			} else if (buttonId == R.id.ibForwordTime) {
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
			}
			updateTimeText();
			loadData(startCalendar.getTime(), endCalendar.getTime());

		}
	};

	private void loadData(Date startDate, Date endDate) {

		// Fills the @stcd@, @startTime@, @endTime@ and @type@ placeholders. Times are URL-encoded
		// because their space and colons would otherwise break the query string.
		final String url = apiUrl.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(
						DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss")))
				.replace("@type@", sqType);

		new JsonRequestTask().setCallback(new TaskCallback() {

			// A new dialog per request, shown in onStart and dismissed in onResult.
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public Object runInBackground(Object... params) {
				String[] urls = (String[]) params;
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, urls[0]);
			}

			@Override
			public void onResult(Object result) {
				String[] results = (String[]) result;
				progressDialog.dismiss();

				String resultCode = results[0];
				// The array stays empty on "nodata", on errors and on a parse failure, so the
				// summary, chart and list are still redrawn and no data from the previous window
				// remains.
				JSONArray array = new JSONArray();
				if (resultCode.equals("success")) {
					try {
						array = new JSONArray(results[1]);
					} catch (Exception e) {
						array = new JSONArray();
						showErrorDialog(getString(R.string.dataparseerror));
					}

				} else if (resultCode.equals("nodata")) {
					showNoDataDialog();
				} else {
					showErrorDialog(results[1]);
				}

				updateSummary(array);
				drawChart(array);
				DetailAdapter adapter = new DetailAdapter(SQCXDetailActivity.this, array);
				detailList.setAdapter(adapter);

			}
		}).execute(url);

	}

	/**
	 * The positive action given to showAlert reloads the current window. The cancel button only
	 * closes the dialog.
	 */
	private void showErrorDialog(String message) {
		AlertDialog dialog = this.showAlert(message,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						loadData(startCalendar.getTime(), endCalendar.getTime());
					}
				});

		dialog.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();

	}

	/**
	 * 更新当前、最高、最低水位
	 */
	private void updateSummary(JSONArray array) {

		// MIN_VALUE marks "not yet set" for the current level and the maximum, and MAX_VALUE does
		// the same for the minimum. A level shows as "" if it was never set.
		double total = Double.MIN_VALUE;
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		String total_time = "";
		String min_time = "";
		String max_time = "";

		int size = array.length();
		for (int i = 0; i < size; i++) {
			JSONObject currentObj = array.optJSONObject(i);

			// Rows whose Z is missing or not numeric get MAX_VALUE and are left out of all three
			// values.
			double currentWl = currentObj.optDouble("Z", Double.MAX_VALUE);
			String currentTm = currentObj.optString("TM", "");

			if (currentWl != Double.MAX_VALUE) {
				// The current level is the first valid row in array order. Example: Z 3.2 at
				// 10:00, 3.5 at 09:00 and 3.1 at 08:00 give current 3.20米 at 10:00, highest 3.50米
				// at 09:00 and lowest 3.10米 at 08:00.
				if (total == Double.MIN_VALUE) {
					total = currentWl;
					total_time = currentTm;
				}
				if (currentWl > max) {
					max = currentWl;
					max_time = currentTm;
				}
				if (currentWl < min) {
					min = currentWl;
					min_time = currentTm;
				}
			}

		}

		String totalStr = "";
		if (total != Double.MIN_VALUE && total != Double.MAX_VALUE)
			totalStr = NumberFormatUtils.formatWithPattern(total, "0.00") + "米";
		String minStr = "";
		if (min != Double.MAX_VALUE && min != Double.MIN_VALUE)
			minStr = NumberFormatUtils.formatWithPattern(min, "0.00") + "米";
		String maxStr = "";
		if (max != Double.MIN_VALUE && max != Double.MAX_VALUE)
			maxStr = NumberFormatUtils.formatWithPattern(max, "0.00") + "米";

		// Times go from "yyyy-MM-dd HH:mm" to Chinese date text; an empty time stays empty.
		total_time = total_time.equals("") ? "" : DateUtil.convertDateFormat(total_time, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");
		min_time = min_time.equals("") ? "" : DateUtil.convertDateFormat(min_time, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");
		max_time = max_time.equals("") ? "" : DateUtil.convertDateFormat(max_time, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分");
		String info = String.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s", totalStr, total_time, maxStr, max_time,
				minStr, min_time);
		totalView.setText(info);
	}

	private void drawChart(JSONArray array) {

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		final TimeSeries waterLevelSeries = new TimeSeries("水位", 0);
		double min = Double.MAX_VALUE;
		double max = Double.MIN_VALUE;
		// Reads from the last row back to the first. ":00" is appended because TM carries no
		// seconds but the parse pattern needs them. Rows without Z are still plotted, but they do
		// not widen the y range.
		if (array.length() > 0)
			for (int i = array.length() - 1; i >= 0; i--) {
				JSONObject currentObj = array.optJSONObject(i);
				double currentWl = currentObj.optDouble("Z", Double.MAX_VALUE);
				String currentTm = currentObj.optString("TM", "") + ":00";
				waterLevelSeries.add(DateUtil.parseDate(currentTm, "yyyy-MM-dd HH:mm:ss", null), currentWl);
				if (currentWl != Double.MAX_VALUE) {
					min = Math.min(currentWl, min);
					max = Math.max(currentWl, max);

				}
			}

		// set range
		long minSecond = startCalendar.getTime().getTime();
		long maxSecond = endCalendar.getTime().getTime();

		XYMultipleSeriesRenderer renderer = null;
		// A warning line is drawn only when a level was supplied and lies below the highest
		// reading, and the y range then grows to include it. With readings 3.1 to 3.5 and a level
		// of 3.3, the line is drawn and y runs from 3.1 to 3.5. A level of 4.0 takes the else
		// branch.
		if (warningLevel != Double.MAX_VALUE && warningLevel < max) {
			max = max == Double.MIN_VALUE ? 10 : max;
			max = Math.max(max, warningLevel);
			min = min == Double.MAX_VALUE ? 0 : min;
			min = Math.min(min, warningLevel);

			TimeSeries warningLevelSeries = new TimeSeries("警戒水位");
			warningLevelSeries.add(minSecond, warningLevel);
			warningLevelSeries.add(maxSecond, warningLevel);
			warningLevelSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
			// The warning series is added before the water-level series, so it takes the first
			// renderer slot.
			dataset.addSeries(warningLevelSeries);

			renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);
		} else {
			// With no valid reading, the y range falls back to 0 to 10.
			max = max == Double.MIN_VALUE ? 10 : max;
			min = min == Double.MAX_VALUE ? 0 : min;
			renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
		}

		dataset.addSeries(waterLevelSeries);
		waterLevelSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

		ChartConfig.configureChart(renderer, "", "时间", "水位", minSecond, maxSecond, min, max);

		// The old chart is removed first so that repeated loads do not stack views.
		chartContainer.removeAllViews();
		TimeChart chart = new TimeChart(dataset, renderer);
		chart.setDateFormat("dd日HH:mm");
		chart.setTimeFlag(3);
		chart.setAllowFormat(true);
		GraphicalView view = new GraphicalView(this, chart);
		chartContainer.addView(view);
	}

	/**
	 * Shows the requested window in a no-data notice and closes it after 4000 ms. The isDestroyed
	 * check skips the dismiss when the activity is already gone.
	 */
	private void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
		builder.setTitle(R.string.tishi);
		builder.setMessage(this.getString(
				R.string.time_nodate,
				DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));

		final AlertDialog dialog = builder.create();
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}

	/**
	 * The header shows both window ends to the hour, matching the 08:00 steps made by the time
	 * buttons.
	 */
	final void updateTimeText() {
		this.timeView.setText(String.format("%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

}
