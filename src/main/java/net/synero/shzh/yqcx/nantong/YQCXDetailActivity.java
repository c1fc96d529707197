/*
 * Shows rainfall for one station over a time window, with the station code, name and window taken
 * from the starting intent and the request URL built from a template in appInfo. Each load fills
 * the name-and-total label, an hourly bar chart and a list grouped by the selected hour span.
 * onHide reads the intent that onShow stores and uses the views onShow finds, so onShow must run
 * first. The back and forward buttons move the window by a day anchored at 08:00 and reload. The
 * fetched array is kept in data, so changing the hour span regroups it without a new request.
 */
package net.synero.shzh.yqcx.nantong;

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

import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;
import net.synero.util.NumberFormatUtils;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.common.chart.ChartConfig;
import net.synero.shzh.main.MainActivity;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeCombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXDetailActivity extends BaseActivity {

	private Intent intent;
	private ImageButton backButton23;
	private ImageButton forwardButton;
	TextView stnmView;
	private TextView totalView;
	private TextView timeView;
	RadioGroup hoursGroup;
	FrameLayout chartContainer;
	ListView listView;
	/**
	 * Raw records with TM and DRP from the last load; populateList reads it directly, so a load
	 * must finish before the hour span is regrouped.
	 */
	JSONArray data;

	String stationName;
	private String apiUrlTemplate;
	private String stationCode;
	Calendar startTime;
	Calendar endTime;

	private RadioGroup.OnCheckedChangeListener hoursListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			populateList();
		}
	};

	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			// Back: the new window runs from 08:00 on the day before the current start day to
			// 08:00 on the start day itself. A start on day D at 14:00 becomes D-1 08:00 to D
			// 08:00.
			if (viewId == R.id.ibBackTime) {
				startTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime = (Calendar) startTime.clone();
				startTime.add(Calendar.DATE, -1);
			} else if (viewId == R.id.ibForwordTime) {
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				startTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DATE, 1);
			}
			updateTimeText();
			loadData(startTime.getTime(), endTime.getTime());
		}
	};

	private View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(YQCXDetailActivity.this,
					MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing MainActivity in the task
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	private void loadData(Date startTime, Date endTime) {
		// The three placeholders are filled with the trimmed station code and URL-encoded
		// timestamps. With an empty template the URL stays empty.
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

		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... data) {
				// runInBackground receives the raw response and hands it to
				// JsonRequestTask.parseResponse, whose String[] result onResult unpacks.
				String response = ((String[]) data)[0];
				return JsonRequestTask.parseResponse(
						YQCXDetailActivity.this, response);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object obj) {
				// result[0] is the status, and result[1] holds the JSON text on success or the
				// message otherwise. On every path json ends as an array, empty unless parsing
				// succeeded, so the total, chart and list are still reset after a failure.
				String[] result = (String[]) obj;
				String resultCode = result[0];
				JSONArray json = new JSONArray();
				if (resultCode.equals("success")) {
					try {
						json = new JSONArray(result[1]);
					} catch (Exception e) {
						json = new JSONArray();
						showError(getString(R.string.dataparseerror));
					}
				} else if (resultCode.equals("nodata")) {
					showNoDataDialog();
				} else {
					showError(result[1]);
				}

				updateTotal(json);
				drawChart(json);

				progressDialog.dismiss();
				// data is replaced before populateList runs, so both this list and later hour-span
				// changes use the new response.
				data = json;
				populateList();
			}

			@Override
			public void onProgress(Object... obj) {
			}
		}).execute(new String[] { url });
	}

	/**
	 * Groups records into buckets of the selected span and sums DRP per bucket into new objects
	 * with yltm (the bucket end) and yldrp (its sum), the keys DetailItemAdapter reads. If no
	 * listed button is checked, the span stays 60 minutes.
	 */
	private void populateList() {
		long diffMinutes = 60;
		switch (hoursGroup.getCheckedRadioButtonId()) {
		case R.id.rg1:
			diffMinutes = 60;
			break;
		case R.id.rg3:
			diffMinutes = 180;
			break;
		case R.id.rg6:
			diffMinutes = 360;
			break;
		case R.id.rg12:
			diffMinutes = 720;
			break;
		case R.id.rg24:
			diffMinutes = 1440;
			break;
		}
		// From here on, diffMinutes holds milliseconds.
		diffMinutes *= 60 * 1000;

		JSONArray simplifiedData = new JSONArray();

		int infoCount = data.length();
		String preTime = "";
		double sum = 0;
		JSONObject prevJsonObj = null;
		for (int i = 0; i < infoCount; i++) {
			JSONObject obj = data.optJSONObject(i);
			Date date = DateUtil.parseDate(obj.optString("TM"),
					"yyyy-MM-dd HH:mm", null);
			if (date == null) {
				continue;
			}
			double drp = obj.optDouble("DRP", 0);
			// Round the record time up to the end of its interval
			long mod = date.getTime() % diffMinutes;
			if (mod != 0) {
				date = new Date(date.getTime() + diffMinutes - mod);
			}
			String tryTime = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
			// Only consecutive records merge. A bucket time that reappears after a different one
			// gets a second row.
			if (!preTime.equals(tryTime)) {
				preTime = tryTime;
				prevJsonObj = new JSONObject();
				JsonUtils.putValue(prevJsonObj, "yltm", tryTime);
				simplifiedData.put(prevJsonObj);
				sum = 0;
			}
			sum += drp;
			// The sum is rewritten after each record, so the object always holds the bucket total
			// so far.
			JsonUtils.putValue(prevJsonObj, "yldrp", sum);
		}

		DetailItemAdapter adapter = new DetailItemAdapter(this, simplifiedData);
		listView.setAdapter(adapter);
	}

	private void showError(String message) {
		// showAlert's listener reloads the same window, and the added cancel button only
		// dismisses.
		AlertDialog dialog = showAlert(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadData(startTime.getTime(), endTime.getTime());
			}
		});
		dialog.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int whichBtn) {
						dlg.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Sums DRP over all raw records, counting a missing value as 0, and appends the one-decimal
	 * total to the station name. An empty array leaves the total blank.
	 */
	private void updateTotal(JSONArray json) {
		int count = json.length();
		if (count > 0) {
			double lastSum = 0;
			for (int i = 0; i < count; i++) {
				JSONObject object = json.optJSONObject(i);
				lastSum += object.optDouble("DRP", 0);
			}

			stnmView.setText(stationName
					+ getResources().getString(
							R.string.leijiyuliang,
							NumberFormatUtils.formatWithPattern(
									Double.valueOf(lastSum), "#0.0")));
		} else {
			stnmView.setText(stationName
					+ getString(R.string.leijiyuliang, ""));
		}

	}

	/**
	 * Builds a single bar series of hourly DRP from the window start. Each value is drawn one hour
	 * before its record time, and hours without a record get zero bars.
	 */
	private void drawChart(JSONArray json) {
		int count = json.length();
		TimeSeries timeSeries = new TimeSeries(getResources().getString(
				R.string.drp));
		timeSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(
				ChartConfig.BAR_COLORS, 1);

		long startTime = this.startTime.getTime().getTime();
		// tryTime is the first UTC hour boundary strictly after startTime, so a start exactly on
		// an hour begins one hour later.
		long tryTime = startTime + 60 * 60 * 1000
				- startTime % (60 * 60 * 1000);
		long endTime = this.endTime.getTime().getTime();
		double maxValue = Double.MIN_VALUE;
		// Walk the records from the end, filling hours without data with zero
		for (int i = count - 1; i >= 0 && tryTime <= endTime;) {
			JSONObject obj = json.optJSONObject(i);
			String tmStr = obj.optString("TM", "");
			if (tmStr.equals("")) {
				i--;
				continue;
			}
			long recordTime = DateUtil.parseDate(tmStr, "yyyy-MM-dd HH:mm",
					null).getTime();
			double wrz = obj.optDouble("DRP", 0);
			if (tryTime > recordTime) {
				timeSeries
						.add(new Date(recordTime - 60 * 60 * 1000), wrz);
				i--;
			} else if (tryTime == recordTime) {
				timeSeries.add(new Date(tryTime - 60 * 60 * 1000), wrz);
				tryTime += 60 * 60 * 1000;
				i--;
			} else {
				timeSeries.add(new Date(tryTime - 60 * 60 * 1000), 0d);
				tryTime += 60 * 60 * 1000;
			}
			maxValue = Math.max(maxValue, wrz);
		}
		// Double.MIN_VALUE is the smallest positive double. It remains when every value was zero
		// or nothing was read, and such a chart gets a y-range of 10.
		if (maxValue == Double.MIN_VALUE || maxValue == 0) {
			maxValue = 10;
		}
		dataset.addSeries(timeSeries);
		ChartConfig.configureChart(renderer, "", "时间", "雨量", startTime
				- 60 * 60 * 1000, endTime, maxValue);
		String[] types = new String[] { "TimeBarChart" };
		TimeCombinedXYChart chart = new TimeCombinedXYChart(dataset, renderer,
				types, "dd日HH时");
		chart.setAllowFormat(true);
		chart.setTimeFlag(1);

		// The old chart is removed first, so a reload replaces it instead of adding a second one.
		chartContainer.removeAllViews();
		GraphicalView graphicalView = new GraphicalView(this, chart);
		chartContainer.addView(graphicalView);
	}

	final void updateTimeText() {
		timeView.setText(String.format("%s ~ %s", DateUtil.formatDate(
				startTime.getTime(), "yyyy年MM月dd日HH时"), DateUtil.formatDate(
				endTime.getTime(), "yyyy年MM月dd日HH时")));
	}

	/**
	 * The message names the window, and the dialog closes itself after 4 seconds unless the
	 * activity is already destroyed.
	 */
	private void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tishi);
		builder.setMessage(getString(R.string.time_nodate,
				DateUtil.formatDate(startTime.getTime(), "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm")));
		final AlertDialog dialog = builder.create();
		dialog.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	/**
	 * Only binds the views and keeps the intent. Loading waits for onHide.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.yq_detail_jx);
		stnmView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton23 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		hoursGroup = (RadioGroup) findViewById(R.id.rgHours);

		intent = getIntent();
	}

	/**
	 * Sets the title and the home button, reads stnm, stcd and the window from the intent, wires
	 * the listeners, and starts the first load.
	 */
	@Override
	public final void onHide() {
		setTitle2(appInfo == null ? "" : appInfo.optString("APPNAME", ""));

		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		stationName = intent.getStringExtra("stnm");

		apiUrlTemplate = appInfo == null ? "" : appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");

		Date parsedTime = DateUtil.parseDate(
				intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss",
				null);
		Date parsedTime2 = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();
		// getYear counts from 1900, and getMonth is zero-based like Calendar's month. Minutes and
		// seconds are cut to zero, so 10:47:30 becomes 10:00:00.
		startTime.set(1900 + parsedTime.getYear(), parsedTime.getMonth(),
				parsedTime.getDate(), parsedTime.getHours(), 0, 0);
		endTime.set(1900 + parsedTime2.getYear(), parsedTime2.getMonth(),
				parsedTime2.getDate(), parsedTime2.getHours(), 0, 0);

		updateTimeText();

		backButton23.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		settingButton.setOnClickListener(homeClickListener);
		hoursGroup.setOnCheckedChangeListener(hoursListener);

		loadData(startTime.getTime(), endTime.getTime());
	}
}
