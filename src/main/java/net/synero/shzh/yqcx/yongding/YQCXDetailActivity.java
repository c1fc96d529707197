/*
 * Shows one station's rainfall for a time window: it fetches records from a URL template, totals
 * them, draws an hourly bar chart and lists sums grouped by a chosen number of hours. onShow finds
 * the views, and onHide reads the station and window from the launching intent and then calls
 * loadData. loadData's result handler is the one place that stores dataArray and redraws the
 * total, chart and list. The back and forward buttons move the window to an 08:00-to-08:00 day and
 * reload, while the hours radio group only regroups the stored data through refreshList.
 */
package net.synero.shzh.yqcx.yongding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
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
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeCombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXDetailActivity extends BaseActivity {

	TextView stationNameView;
	ListView listView;
	private TextView totalView;
	private TextView timeRangeView;
	FrameLayout chartContainer;
	private ImageButton backButton, forwardButton;
	RadioGroup hoursGroup;

	/**
	 * Query window, cut to whole hours in onHide; the time buttons replace and shift these
	 * calendars.
	 */
	Calendar startTime, endTime;
	/**
	 * Last loaded records; refreshList reads this field, which loadData's result handler sets.
	 */
	JSONArray dataArray;

	private String apiUrlTemplate, stationCode;
	String stationName;
	private Intent intent;

	// 选择定时查询间隔时间
	private RadioGroup.OnCheckedChangeListener hoursCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			refreshList();
		}
	};

	// 时间补全时间左右的按钮
	private View.OnClickListener timeButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibBackTime:
				// Back: the window becomes the 24 hours ending at 08:00 on startTime's day, e.g. a
				// start at 14:00 on day D gives D-1 08:00 to D 08:00.
				startTime.set(Calendar.HOUR_OF_DAY, 8);
				// Cloned so endTime does not share the object that is moved back a day on the next
				// line.
				endTime = (Calendar) startTime.clone();
				startTime.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.ibForwordTime:
				// Forward: the window becomes the 24 hours starting at 08:00 on endTime's day,
				// e.g. an end at 14:00 on day D gives D 08:00 to D+1 08:00.
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				startTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DAY_OF_MONTH, 1);
				break;
			}
			updateTimeLabel();
			loadData(startTime.getTime(), endTime.getTime());
		}
	};

	final void updateTimeLabel() {
		String startTimestring = DateUtil.formatDate(startTime.getTime(), "yyyy年MM月dd日HH时");
		String endTimeString = DateUtil.formatDate(endTime.getTime(), "yyyy年MM月dd日HH时");
		timeRangeView.setText(String.format("%s ~ %s", startTimestring, endTimeString));
	}

	private View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes this screen and returns to MainActivity; CLEAR_TOP drops activities above an
			// existing MainActivity instead of stacking a new one.
			finish();
			final Intent intent = new Intent(YQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	private void loadData(Date start, Date end) {
		// Fills the @stcd@, @startTime@ and @endTime@ placeholders of the APPURL template; the
		// times are URL-encoded because they contain a space and colons.
		String api = apiUrlTemplate.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss")));
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public void onProgress(Object... params) {
			}

			@Override
			public Object runInBackground(Object... params) {
				// execute(api) passes the URL as the only element of the parameter array.
				String api = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(YQCXDetailActivity.this, api);
			}

			@Override
			public void onResult(Object result) {
				String[] response = (String[]) result;
				progressDialog.dismiss();
				String status = response[0];
				// Every path that is not success falls back to an empty array, so the total, chart
				// and list below are still redrawn and the previous window's data is cleared.
				JSONArray array = new JSONArray();
				if (status.equals("success")) {
					try {
						array = new JSONArray(response[1]);
					} catch (Exception e) {
						array = new JSONArray();
						showError(getString(R.string.dataparseerror));
					}
				} else if (status.equals("nodata")) {
					showNoDataDialog();
				} else {
					showError(response[1]);
				}
				updateTotal(array);
				showChart(array);
				// Stored before refreshList, which reads dataArray rather than taking the array as
				// an argument.
				dataArray = array;
				refreshList();
			}

			@Override
			public void onStart() {
				// onResult dismisses the dialog shown here.
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
		}).execute(api);
	}

	private void showChart(JSONArray array) {

		int len = array.length();
		TimeSeries series = new TimeSeries(getResources().getString(R.string.drp));
		series.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(ChartConfig.BAR_COLORS, 1);
		long start = startTime.getTime().getTime();
		// First plot slot is the next whole-hour boundary after start in epoch milliseconds; a
		// start already on a boundary moves a full hour, e.g. 08:00 gives 09:00.
		long current = start + (3600 * 1000 - start % (3600 * 1000));
		long end = endTime.getTime().getTime();
		double max = Double.MIN_VALUE;
		// Records are walked from the last index down to the first, while current moves forward
		// one hour for each empty or matched slot.
		int i = len - 1;
		while (i >= 0) {
			if (current > end) {
				break;
			}
			JSONObject obj = array.optJSONObject(i);
			String time = obj.optString("TM", "");
			if (time.equals("")) {
				// skip records without a time
				i--;
				continue;
			}
			long last = DateUtil.parseDate(time, "yyyy-MM-dd HH:mm", null).getTime();
			double drp = obj.optDouble("DRP", 0);
			// A record before the current slot is plotted and used up without moving the slot; an
			// exact match is plotted and moves it; a record after the slot leaves a zero bar for
			// the gap hour and is checked again on the next pass.
			if (current > last) {
				// Bars sit one hour before each reading's time, so a reading stamped 09:00 covers
				// 08:00 to 09:00.
				series.add(new Date(last - 1 * 3600 * 1000), drp);
				i--;
			} else if (current == last) {
				series.add(new Date(last - 1 * 3600 * 1000), drp);
				current += 3600 * 1000;
				i--;
			} else {
				series.add(new Date(current - 1 * 3600 * 1000), 0);
				current += 3600 * 1000;
			}
			max = Math.max(max, drp);
		}

		// Double.MIN_VALUE is the smallest positive double, so it remains only when no bar was
		// added; with no data or all-zero rain the y-axis gets a height of 10.
		if (max == Double.MIN_VALUE || max == 0) {
			max = 10;
		}

		dataset.addSeries(series);
		// The x-axis starts an hour before start to match the one-hour shift of the bars.
		ChartConfig.configureChart(renderer, "", "时间", "雨量", start - 1 * 3600 * 1000, end, max);

		String[] types = new String[] { "TimeBarChart" };
		TimeCombinedXYChart chart = new TimeCombinedXYChart(dataset, renderer, types, "dd日HH时");
		chart.setAllowFormat(true);
		chart.setTimeFlag(1);
		chartContainer.removeAllViews();
		GraphicalView graphicalView = new GraphicalView(this, chart);
		chartContainer.addView(graphicalView);
	}

	private void updateTotal(JSONArray array) {
		int len = array.length();
		if (len > 0) {
			double sum = 0;
			for (int i = 0; i < len; i++) {
				double drp = array.optJSONObject(i).optDouble("DRP", 0);
				sum += drp;
			}

			// Sums DRP over every record, with a missing value counting as 0, and '#' rounds the
			// sum to a whole number for the leijiyuliang format string.
			stationNameView.setText(stationName + getResources().getString(R.string.leijiyuliang, NumberFormatUtils.formatWithPattern(sum, "#")));
		} else {
			// With no data the format argument is an empty string, so no number is shown.
			stationNameView.setText(stationName + getString(R.string.leijiyuliang, ""));
		}
	}

	private void refreshList() {
		JSONArray array = new JSONArray();
		// Stays at 1 hour when none of the listed buttons is checked.
		long radioChoice = 1;
		switch (hoursGroup.getCheckedRadioButtonId()) {
		case R.id.rg1:
			radioChoice = 1;
			break;
		case R.id.rg3:
			radioChoice = 3;
			break;
		case R.id.rg6:
			radioChoice = 6;
			break;
		case R.id.rg12:
			radioChoice = 12;
			break;
		case R.id.rg24:
			radioChoice = 24;
			break;
		}
		long duration = 1000 * 60 * 60 * radioChoice;
		int len = dataArray.length();
		String timeString = "";
		double sum = 0;
		JSONObject obj = null;
		for (int i = 0; i < len; i++) {
			JSONObject item = dataArray.optJSONObject(i);
			String time = item.optString("TM");
			Date d = DateUtil.parseDate(time, "yyyy-MM-dd HH:mm", null);
			if (d == null) {
				// skip records without a usable time
				continue;
			}
			double drp = item.optDouble("DRP", 0);
			long rest = d.getTime() % duration;
			// Rounds the record time up to the next multiple of duration in epoch milliseconds;
			// e.g. with one hour, a time 30 minutes past a boundary moves to the next boundary,
			// and a time on a boundary stays.
			long timeLong = (rest != 0 ? d.getTime() + duration - rest : d.getTime());
			String displayTime = DateUtil.formatDate(new Date(timeLong), "yyyy-MM-dd HH:mm");
			// A new row starts whenever the bucket differs from the previous record's, so only
			// back-to-back records in one bucket are merged; timeString starts empty, so the first
			// record always opens a row and sets obj.
			if (!timeString.equals(displayTime)) {
				timeString = displayTime;

				obj = new JSONObject();
				JsonUtils.putValue(obj, "yltm", displayTime);
				array.put(obj);
				sum = 0;
			}
			sum += drp;
			// Rewritten for each record, so the row ends up holding the bucket's full sum.
			JsonUtils.putValue(obj, "yldrp", Double.valueOf(sum));
		}
		AccumulatedRainAdapter adapter = new AccumulatedRainAdapter(this, array);
		listView.setAdapter(adapter);
	}

	private void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tishi);
		builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm")));
		final AlertDialog dialog = builder.create();
		dialog.show();
		// The no-data notice closes itself after 4 seconds unless the activity has already been
		// destroyed.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}

	private void showError(final String msg) {
		// The listener given to showAlert reloads the current window so the user can retry; the
		// added cancel button only closes the dialog.
		AlertDialog dialog = showAlert(msg, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadData(startTime.getTime(), endTime.getTime());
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

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Finds the views and keeps the intent; onHide uses these fields.
		setContentView(R.layout.yq_detail_jx);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeRangeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		hoursGroup = (RadioGroup) findViewById(R.id.rgHours);

		intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		// 设置右上角按钮相关属性
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		stationName = intent.getStringExtra("stnm");
		apiUrlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");

		// The startTime and endTime extras are parsed as 'yyyy-MM-dd HH:mm:ss'.
		Date st = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date et = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();
		// Keeps the hour and sets minutes and seconds to zero; Date.getYear counts from 1900.
		startTime.set(st.getYear() + 1900, st.getMonth(), st.getDate(), st.getHours(), 0, 0);
		endTime.set(et.getYear() + 1900, et.getMonth(), et.getDate(), et.getHours(), 0, 0);
		updateTimeLabel();
		backButton.setOnClickListener(timeButtonListener);
		forwardButton.setOnClickListener(timeButtonListener);
		// The top-right setting button is reused as a home button.
		settingButton.setOnClickListener(homeClickListener);
		hoursGroup.setOnCheckedChangeListener(hoursCheckListener);

		// First load, for the window taken from the intent.
		loadData(startTime.getTime(), endTime.getTime());
	}
}
