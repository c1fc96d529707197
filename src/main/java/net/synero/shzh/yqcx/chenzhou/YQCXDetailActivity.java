/*
 * Shows one station's rainfall for a time window as a running total, an hourly bar chart and a
 * list grouped by a chosen number of hours. onShow caches the views and the launching intent, and
 * onHide relies on both: it reads the station and window extras, truncates the window to whole
 * hours and starts the first load. loadData fills the app's URL template, fetches a JSON array in
 * the background and redraws every view from it. startCalendar and endCalendar are shared by the
 * day-shift buttons, the retry dialogs and the chart, and data keeps the last result so the
 * hour-group choice can regroup it without a new request.
 */
package net.synero.shzh.yqcx.chenzhou;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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
	private TextView totalView;
	private TextView timeView;
	FrameLayout chartContainer;

	private ImageButton prevButton;

	private ImageButton nextButton;
	RadioGroup hoursGroup;
	ListView listView;

	private Intent intent;
	private String urlTemplate;
	private String stationCode;
	
	String stationName;

	Calendar startCalendar;
	Calendar endCalendar;

	JSONArray data = new JSONArray();

	@Override
	public final void onOpen() {}
	@Override
	public final void onClose() {}
	@Override
	public final void onShow() {
		setContentView(R.layout.yq_detail_jx);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView)findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);

		prevButton = (ImageButton) findViewById(R.id.ibBackTime);
		nextButton = (ImageButton) findViewById(R.id.ibForwordTime);

		hoursGroup = (RadioGroup) findViewById(R.id.rgHours);

		intent = getIntent();
	}
	/**
	 * Turns settingButton into a home button, reads the station and window from the intent
	 * captured in onShow, and loads data for that window.
	 */
	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME",""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		
		stationName =intent.getStringExtra("stnm");
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");

		// Both extras must match "yyyy-MM-dd HH:mm:ss", and the parsed dates are used directly
		// below.
		Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"),"yyyy-MM-dd HH:mm:ss",null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"),"yyyy-MM-dd HH:mm:ss",null);

		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// The deprecated Date getters count years from 1900, hence +1900. Minutes and seconds are
		// zeroed, so 14:37:05 becomes 14:00:00 and each later one-hour step in the chart lands on
		// a whole hour.
		startCalendar.set(startTime.getYear()+1900, startTime.getMonth(), startTime.getDate(), startTime.getHours(), 0, 0);
		endCalendar.set(endTime.getYear()+1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), 0, 0);

		updateTimeText();
		this.prevButton.setOnClickListener(clickListener);
		this.nextButton.setOnClickListener(clickListener);
		settingButton.setOnClickListener(backListener);
		
		this.hoursGroup.setOnCheckedChangeListener(checkedListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());

	}

	/**
	 * Regroups the last loaded records into buckets of 1, 3, 6, 12 or 24 hours and shows each
	 * bucket's summed DRP in the list. Both arguments are ignored: the checked button is read from
	 * hoursGroup, which lets onResult call this with null and 0.
	 */
	private OnCheckedChangeListener checkedListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int count = 1;
			JSONArray resultData = new JSONArray();
			switch (hoursGroup.getCheckedRadioButtonId()) {
			case R.id.rg1:
				count = 1;
				break;
			case R.id.rg3:
				count = 3;
				break;
			case R.id.rg6:
				count = 6;
				break;
			case R.id.rg12:
				count = 12;
				break;
			case R.id.rg24:
				count = 24;
				break;
			default:
				break;
			}
			// The period in milliseconds, for example 3 hours gives 10,800,000. Even for 24 hours
			// the int product is 86,400,000, which still fits in an int.
			long milliSeconds = count * 60 * 1000 * 60;

			// Before the first result data is empty.
			int len = data.length();

			JSONObject jo = null;
			String lastGTime = "";
			double dRP = 0;

			for (int i = 0; i < len; i++) {
				JSONObject item = data.optJSONObject(i);
				Date dd = DateUtil.parseDate(item.optString("TM"),
						"yyyy-MM-dd HH:mm", null);
				if (dd == null) {
					continue;
				}

				double drp = item.optDouble("DRP", 0);

				// round the record time up to the end of its period
				long tc = dd.getTime() % milliSeconds;
				// Bucket boundaries are multiples of the period counted from the epoch. For a
				// 1-hour period a record at 13:20 gets 14:00, and one at exactly 14:00 keeps
				// 14:00, so both land in the same bucket.
				long gtc = tc == 0 ? dd.getTime() : dd.getTime() + milliSeconds
						- tc;
				String gTime = DateUtil.formatDate(new Date(gtc),
						"yyyy-MM-dd HH:mm");

				// Only neighbouring records with the same bucket time are merged. The records must
				// therefore arrive ordered by time, or one bucket can show up as several rows.
				if (!lastGTime.equals(gTime)) {
					jo = new JSONObject();
					JsonUtils.putValue(jo, "yltm", gTime);
					resultData.put(jo);
					
					lastGTime = gTime;
					dRP = 0;
				}

				dRP = dRP + drp;
				// The running sum is written on every record, so jo always holds the bucket's
				// current total.
				JsonUtils.putValue(jo, "yldrp", dRP);
			}
			YQDetailAdapter adapter = new YQDetailAdapter(
					YQCXDetailActivity.this, resultData);
			listView.setAdapter(adapter);
		}
	};

	/**
	 * Closes this screen and returns to MainActivity. FLAG_ACTIVITY_CLEAR_TOP reuses an existing
	 * MainActivity in the task instead of stacking a new one on top.
	 */
	private OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(YQCXDetailActivity.this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Shifts the window by one day, anchored at 08:00, then refreshes the label and reloads. Going
	 * back from a start of day D 14:00 gives D-1 08:00 to D 08:00. Going forward from an end of
	 * day D 14:00 gives D 08:00 to D+1 08:00. Minutes are already zero from onHide.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibBackTime:
				// The day is kept and only the hour is moved to 08. The clone is taken before the
				// day is subtracted, so the two calendars end up as separate objects a day apart.
				startCalendar.set(Calendar.HOUR_OF_DAY, 8);
				endCalendar = (Calendar) startCalendar.clone();
				startCalendar.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.ibForwordTime:
				endCalendar.set(Calendar.HOUR_OF_DAY, 8);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				break;
			default:
				break;
			}

			updateTimeText();

			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	private void loadData(Date startTime, Date endTime) {


		String formatedStartTime = DateUtil.formatDate(startTime,
				"yyyy-MM-dd HH:mm:ss");
		String formatedEndTime = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss");

		String url = urlTemplate.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(formatedStartTime))
				.replace("@endTime@", URLEncoder.encode(formatedEndTime));

		// runInBackground receives the URL as params[0]. onResult expects a String array where
		// index 0 is a status ("success", "nodata" or anything else) and index 1 holds the JSON
		// payload or an error message.
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				return JsonRequestTask.parseResponse(
						YQCXDetailActivity.this,
						((String[]) params)[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] r = (String[]) result;

				progressDialog.dismiss();

				String status = r[0];

				// This stays empty unless a success payload parses. On nodata or any error, the
				// total, the chart and the list are still redrawn, showing empty instead of the
				// previous window.
				JSONArray resultItems = new JSONArray();

				if (status.equals("success")) {
					try {
						resultItems = new JSONArray(r[1]);
					} catch (Exception ex) {
						resultItems = new JSONArray();

						AlertDialog alert = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The retry reads the calendars when the button is
										// clicked, so it loads whatever window is current at that
										// moment.
										loadData(startCalendar.getTime(),
												endCalendar.getTime());
									}
								});

						alert.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});

						alert.show();
					}
				} else if (status.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							YQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startCalendar.getTime(),
									"yyyy-MM-dd HH:mm"), DateUtil.formatDate(
									endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog alert = builder.create();
					alert.show();

					// The no-data notice closes itself after 4 seconds. The isDestroyed check
					// avoids dismissing a dialog whose activity is already gone.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isDestroyed()) alert.dismiss();// 关闭alertDialog
						}
					}, 4000);

					
				} else {
					AlertDialog alert = showAlert(r[1],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {
									loadData(startCalendar.getTime(),
											endCalendar.getTime());
								}
							});

					alert.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});

					alert.show();
				}

				{
					int l = resultItems.length();
					// Sums DRP over every record and formats it with one decimal. With no records,
					// an empty string is passed into the same label text.
					if (l > 0) {
						double total = 0;
						for (int i = 0; i < l; i++) {
							total += resultItems.optJSONObject(i).optDouble(
									"DRP", 0);
						}
						stationNameView.setText(stationName+ getResources().getString(
								R.string.leijiyuliang,
								NumberFormatUtils.formatWithPattern(total,
										"#0.0")));
					} else {
						stationNameView.setText(stationName + 
								getString(R.string.leijiyuliang, ""));
					}
				}
				
				{
					int len = resultItems.length();

					TimeSeries series = new TimeSeries(getResources()
							.getString(R.string.drp));
					series.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
					XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();

					XYMultipleSeriesRenderer renderer = ChartConfig
							.createRenderer(ChartConfig.BAR_COLORS, 1);

					long time = startCalendar.getTime().getTime();
					// The end of the first hour slot after the start. A start of 08:00 gives
					// 09:00.
					long minMilliseconds = 3600000 + time - time % 3600000;
					long maxMilliseconds = endCalendar.getTime().getTime();

					double max = Double.MIN_VALUE;

					// Walks the array from its end toward its start, which assumes the server
					// sends the newest record first, so the slots are visited in ascending time.
					// minMilliseconds is the end of the current slot, and a record's time marks
					// the end of its hour, so each bar is drawn one hour earlier. With a start of
					// 08:00 and records at 09:00 and 11:00, this gives bars at 08:00 (value),
					// 09:00 (0) and 10:00 (value). The walk stops once the slot end passes the
					// window end.
					for (int i = len - 1; i >= 0; i--) {
						if (minMilliseconds > maxMilliseconds) {
							break;
						}

						JSONObject item = resultItems.optJSONObject(i);
						String tmString = item.optString("TM", "");
						if (tmString.equals("")) {
							continue;
						}
						Date tm = DateUtil.parseDate(tmString,
								"yyyy-MM-dd HH:mm", null);
						double drp = item.optDouble("DRP", 0);

						long ctm = tm.getTime();

						if (minMilliseconds > ctm) {
							series.add(new Date(ctm - 3600000), drp);
						} else if (minMilliseconds == ctm) {
							series.add(new Date(minMilliseconds - 3600000), drp);
							minMilliseconds += 3600000;
						} else {
							// no record for this hour: add an empty bar and check the same record again
							series.add(new Date(minMilliseconds - 3600000), 0);
							minMilliseconds += 3600000;
							// Cancels the loop's i-- so the same record is compared against the
							// next slot.
							i++;
						}

						max = Math.max(max, drp);
					}

					// If max never rose above its starting value, or the largest value is 0, the
					// y-axis falls back to 10 so it still has a range.
					if (max == Double.MIN_VALUE || max == 0) {
						max = 10;
					}

					dataset.addSeries(series);
					System.out.println("max:" + max);
					// The x-axis runs from one hour before the window start up to the window end.
					ChartConfig.configureChart(renderer, "", "时间", "雨量",
							time - 3600000, endCalendar.getTime().getTime(),
							max);

					String[] ts = new String[] { "TimeBarChart" };

					TimeCombinedXYChart mChart = new TimeCombinedXYChart(
							dataset, renderer, ts, "dd日HH时");

					mChart.setAllowFormat(true);
					mChart.setTimeFlag(1);

					// Drops the previous chart first; otherwise every load would stack another
					// view in the container.
					chartContainer.removeAllViews();

					GraphicalView cv = new GraphicalView(
							YQCXDetailActivity.this, mChart);
					chartContainer.addView(cv);
				}
				
				// The fresh records replace the previous ones before the list is regrouped with
				// the currently checked period.
				data = resultItems;
				
				checkedListener.onCheckedChanged(null, 0);
			}

			@Override
			public void onProgress(Object... tags) {
			}
		}).execute(url);
	}

	/**
	 * Shows the current window with an hour-level date pattern. It must be called after each
	 * change to the calendars.
	 */
	final void updateTimeText() {
		timeView.setText(String.format(
				"%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}
}
