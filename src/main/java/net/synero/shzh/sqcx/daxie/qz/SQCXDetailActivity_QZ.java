/*
 * Shows the readings of one station over a time window as a summary line, a time chart of Z and
 * TDZ, and a list built with DetailItemAdapter. onShow binds the views and keeps the launching
 * intent, and onHide reads station and time extras from that intent, so onShow must run first.
 * startTime and endTime are shared state: onHide sets them, the back and forward buttons move
 * them, and loadData, the retry dialog, showChart and updateDateText read them. loadData fills the
 * URL template, fetches in the background, then passes the same parsed array to updateSummary,
 * showChart and a new adapter.
 */
package net.synero.shzh.sqcx.daxie.qz;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class SQCXDetailActivity_QZ extends BaseActivity {

	private TextView stationNameView;
	ListView listView;
	TextView summaryView;
	private TextView timeView;
	FrameLayout chartContainer;
	private ImageButton backButton4;
	private ImageButton forwardButton;

	private String urlTemplate;

	private Intent intent;
	private String stationCode;
	private String sqType;

	/**
	 * Window bounds: loadData sends them as the query range and showChart uses them as the x-axis
	 * range.
	 */
	Calendar startTime, endTime;

	private double wrz;

	private View.OnClickListener timeStepListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			// Back step: startTime's hour is set to 8 while its minutes and seconds stay as they
			// were; endTime becomes a copy, and startTime moves one day earlier. For example, a
			// window starting day D at 08:00 becomes D-1 08:00 to D 08:00.
			if (id == R.id.ibBackTime) {
				startTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime = (Calendar) startTime.clone();
				startTime.add(Calendar.DAY_OF_MONTH, -1);

			} else if (id == R.id.ibForwordTime) {
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime.set(Calendar.MINUTE, 0);
				endTime.set(Calendar.SECOND, 0);
				startTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DAY_OF_MONTH, 1);
			}

			updateDateText();
			loadData(startTime.getTime(), endTime.getTime());
		}
	};

	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			finish();
			Intent mainIntent = new Intent(SQCXDetailActivity_QZ.this,
					MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity forward and removes the activities above
			// it.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainIntent);
		}
	};

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.sq_detail_dx_qz);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		summaryView = (TextView) findViewById(R.id.tvHeji);

		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton4 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

		intent = getIntent();
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		// The setting button is reused as a home button: its text is cleared and it gets the home
		// drawable.
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_home);

		stationNameView.setText(intent.getStringExtra("stnm"));

		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		wrz = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		// The window starts at 08:00 of the parsed day if the time is noon or later, otherwise at
		// 08:00 of the day before; e.g. 15:20 gives same-day 08:00 and 10:00 gives the previous
		// day's 08:00.
		Date now = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();
		if (now.getHours() >= 12) {
			// Date years are offset by 1900 and months are zero-based as in Calendar, so they pass
			// straight into set.
			startTime.set(now.getYear() + 1900, now.getMonth(), now.getDate(),
					8, 0, 0);
		} else {
			startTime.set(now.getYear() + 1900, now.getMonth(), now.getDate(),
					8, 0, 0);
			startTime.add(Calendar.DAY_OF_YEAR, -1);
		}

		endTime.setTime(now);
		// The window ends one hour after the given time, e.g. 15:20 becomes 16:20.
		endTime.add(Calendar.HOUR_OF_DAY, 1);

		updateDateText();

		backButton4.setOnClickListener(timeStepListener);
		forwardButton.setOnClickListener(timeStepListener);
		settingButton.setOnClickListener(homeListener);

		loadData(startTime.getTime(), endTime.getTime());
	}

	private void loadData(Date start, Date end) {
		// Each placeholder in the template is replaced. The times are formatted as "yyyy-MM-dd
		// HH:mm:ss" and URL-encoded, so the space and colons are escaped in the query.
		String url = urlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(start,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(end,
								"yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// execute passes the single URL, so it arrives at index 0 of the params array.
				String url = (String) ((String[]) params)[0];
				return JsonRequestTask.parseResponse(SQCXDetailActivity_QZ.this,
						url);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object obj) {
				// Index 0 holds the status. Only "success" leads to parsing index 1 as JSON; any
				// other status shows index 1 as the error message.
				String[] response = (String[]) obj;
				progressDialog.dismiss();
				// Starting from an empty array means that on failure the summary, chart and list
				// are still reset, clearing the previous window's content.
				JSONArray data = new JSONArray();
				if (response[0].equals("success")) {
					try {
						data = new JSONArray(response[1]);
					} catch (Exception ex) {
						data = new JSONArray();
						showErrorDialog(getString(R.string.dataparseerror));
					}
				} else {
					showErrorDialog(response[1]);
				}

				updateSummary(data);
				showChart(data);

				DetailItemAdapter adapter = new DetailItemAdapter(
						SQCXDetailActivity_QZ.this, data);
				listView.setAdapter(adapter);
			}

			@Override
			public void onProgress(Object... values) {
			}
		}).execute(url);

	}

	private void showErrorDialog(String message) {
		// The listener given to showAlert reloads the current window, so a retry uses whatever
		// startTime and endTime hold when it is pressed.
		AlertDialog alert = showAlert(message, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				loadData(startTime.getTime(), endTime.getTime());
			}
		});
		alert.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	private void updateSummary(JSONArray data) {
		int len = data.length();
		// Double.MIN_VALUE, the smallest positive double, marks "not found yet"; the max
		// comparisons start from it.
		double todayValue = Double.MIN_VALUE;
		double maxZvalue = Double.MIN_VALUE;
		double maxTdzValue = Double.MIN_VALUE;
		double currentTdzValue = Double.MIN_VALUE;

		String todayTime = "";
		String maxZtime = "";
		String maxTdztime = "";

		for (int i = 0; i < len; i++) {
			JSONObject item = data.optJSONObject(i);
			// Missing keys read as Double.MAX_VALUE, which marks an absent reading.
			double Z = item.optDouble("Z", Double.MAX_VALUE);
			double TDZ = item.optDouble("TDZ", Double.MAX_VALUE);
			String time = item.optString("TM", "");
			if (Z != Double.MAX_VALUE) {
				// the first record with a water level supplies the current values
				if (todayValue == Double.MIN_VALUE) {
					todayValue = Z;
					todayTime = time;
					// The current TDZ comes only from the same record that supplied the current Z.
					if (TDZ != Double.MAX_VALUE) {
						currentTdzValue = TDZ;
					}
				}

				if (Z > maxZvalue) {
					maxZvalue = Z;
					maxZtime = time;
				}
			}

			// The highest TDZ is tracked even in records that have no Z.
			if (TDZ != Double.MAX_VALUE) {

				if (TDZ > maxTdzValue) {
					maxTdzValue = TDZ;
					maxTdztime = time;
				}
			}

		}
		// The format takes seven values in order: current Z, current TDZ, current time, highest Z
		// and its time, highest TDZ and its time. Sentinel values become empty strings, and times
		// are reformatted from "yyyy-MM-dd HH:mm".
		summaryView
				.setText(String.format(
						"\u5f53\u524d\u6c34\u4f4d:%s \u6f6e\u4f4d:%s %s\n\u6700\u9ad8\u6c34\u4f4d:%s  %s\n\u6700\u9ad8\u6f6e\u4f4d:%s  %s",
						todayValue == Double.MIN_VALUE ? ""
								: NumberFormatUtils.formatWithPattern(
										todayValue, "0.00"),
						currentTdzValue == Double.MIN_VALUE ? ""
								: NumberFormatUtils.formatWithPattern(
										currentTdzValue, "0.00"),
						todayTime.equals("") ? "" : DateUtil.convertDateFormat(
								todayTime, "yyyy-MM-dd HH:mm", "MM\u6708dd\u65e5HH\u65f6mm\u5206"),
						maxZvalue == Double.MIN_VALUE ? ""
								: NumberFormatUtils.formatWithPattern(maxZvalue,
										"0.00"),
						maxZtime.equals("") ? "" : DateUtil.convertDateFormat(maxZtime,
								"yyyy-MM-dd HH:mm", "MM\u6708dd\u65e5HH\u65f6mm\u5206"),
						maxTdzValue == Double.MIN_VALUE ? ""
								: NumberFormatUtils.formatWithPattern(
										maxTdzValue, "0.00"),
						maxTdztime.equals("") ? "" : DateUtil.convertDateFormat(
								maxTdztime, "yyyy-MM-dd HH:mm", "MM\u6708dd\u65e5HH\u65f6mm\u5206")));
	}

	private void showChart(JSONArray data) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

		double fromValue = Double.MAX_VALUE;
		double toValue = Double.MIN_VALUE;

		TimeSeries seriesWater = new TimeSeries("\u6c34\u4f4d");
		TimeSeries seriesTide = new TimeSeries("\u6f6e\u4f4d");

		int len = data.length();
		if (len > 0) {
			// Walks from the last entry to the first, the reverse of updateSummary, which treats
			// the first entry as current.
			for (int i = len - 1; i >= 0; i--) {
				JSONObject item = data.optJSONObject(i);
				double Z = item.optDouble("Z", Double.MAX_VALUE);
				double TDZ = item.optDouble("TDZ", Double.MAX_VALUE);
				// Seconds are appended so TM in "yyyy-MM-dd HH:mm" matches the parse pattern.
				String time = item.optString("TM", "") + ":00";

				// A point is added even when Z or TDZ is missing, carrying Double.MAX_VALUE; only
				// the y-range below skips such values.
				seriesWater.add(DateUtil.parseDate(time, "yyyy-MM-dd HH:mm:ss",
						null), Z);
				seriesTide.add(DateUtil.parseDate(time, "yyyy-MM-dd HH:mm:ss", null),
						TDZ);
				if (Z != Double.MAX_VALUE) {
					fromValue = Math.min(Z, fromValue);
					toValue = Math.max(Z, toValue);
				}

				if (TDZ != Double.MAX_VALUE) {
					fromValue = Math.min(TDZ, fromValue);
					toValue = Math.max(TDZ, toValue);
				}
			}
		}

		// The x-axis spans the query window rather than the data, so hours without readings show
		// as empty space.
		long fromTime = startTime.getTime().getTime(), toTime = endTime
				.getTime().getTime();
		// Defaults of 0 to 10 are used when no reading was found. Otherwise the range covers Z and
		// TDZ together, e.g. Z 2.10 to 3.40 and TDZ 1.80 to 3.90 give 1.80 to 3.90.
		double minYValue = 0, maxYValue = 10;
		if (toValue != Double.MIN_VALUE) {
			maxYValue = toValue;
		}
		if (fromValue != Double.MAX_VALUE) {
			minYValue = fromValue;
		}

		// The renderer is made for two series, matched in order to the water and tide series added
		// next.
		XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(
				ChartConfig.SERIES_COLORS, 2);

		dataset.addSeries(seriesWater);
		dataset.addSeries(seriesTide);

		seriesWater.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
		seriesTide.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

		ChartConfig.configureChart(renderer, "", "\u65f6\u95f4", "", fromTime, toTime,
				minYValue, maxYValue);

		// Clears the previous chart so each load replaces it instead of stacking views.
		chartContainer.removeAllViews();
		TimeChart chart = new TimeChart(dataset, renderer);
		chart.setDateFormat("dd\u65e5HH:mm");
		chart.setTimeFlag(1);
		chart.setAllowFormat(true);
		GraphicalView v = new GraphicalView(this, chart);

		chartContainer.addView(v);
	}

	/**
	 * Only the window's start date is shown, in the month/day display pattern.
	 */
	final void updateDateText() {
		timeView.setText(String.format("%s",
				DateUtil.formatDate(startTime.getTime(), "MM\u6708dd\u65e5")));
	}
}
