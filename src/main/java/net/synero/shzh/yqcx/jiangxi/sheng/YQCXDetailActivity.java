/*
 * Shows rainfall for one station over a time window as a total, an hourly bar chart and a list
 * summed into 1 to 24 hour buckets. onShow binds the views; onHide uses them, so it must run after
 * onShow. onHide reads the station and the window from the launching intent and the URL template
 * from appInfo, wires the listeners and calls loadData. loadData fetches rows in the background,
 * then shows the total and chart and stores the rows in data for loadList to bucket. The
 * time-shift buttons and the retry dialogs share and read the startCalendar and endCalendar
 * window.
 */
package net.synero.shzh.yqcx.jiangxi.sheng;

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

	private Intent intent;
	/**
	 * Holds the rows from the latest load as JSON objects with TM and DRP. loadData sets it and
	 * loadList reads it.
	 */
	JSONArray data;

	private String stationCode;
	String stationName;
	private String dataUrl;

	Calendar startCalendar;
	Calendar endCalendar;

	TextView stationNameView;
	ListView dataList;
	private TextView totalView;
	private TextView timeRangeView;
	FrameLayout chartContainer;

	private ImageButton backTimeButton;
	private ImageButton forwardTimeButton;

	RadioGroup hoursGroup;

	/**
	 * Maps the checked radio button to a bucket size in hours and re-buckets the stored data
	 * without refetching; an unknown id falls back to 1 hour.
	 */
	private RadioGroup.OnCheckedChangeListener hoursChangeListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (hoursGroup.getCheckedRadioButtonId()) {
			case R.id.rg1:
				loadList(1L);
				break;
			case R.id.rg3:
				loadList(3L);
				break;
			case R.id.rg6:
				loadList(6L);
				break;
			case R.id.rg12:
				loadList(12L);
				break;
			case R.id.rg24:
				loadList(24L);
				break;
			default:
				loadList(1L);
				break;
			}
		}
	};

	/**
	 * Back sets the start to 08:00 of its day, ends the window there and starts it one day
	 * earlier. For example, a start at 2 Jun 14:00 becomes 1 Jun 08:00 ~ 2 Jun 08:00. Forward
	 * moves the end to 08:00 of its day, starts the window there and ends it one day later. For
	 * example, an end at 3 Jun 14:00 becomes 3 Jun 08:00 ~ 4 Jun 08:00.
	 */
	private View.OnClickListener timeShiftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibBackTime:
				startCalendar.set(Calendar.HOUR_OF_DAY, 8);
				// The clone keeps the two calendars separate, so the add on the next line does not
				// move the end as well.
				endCalendar = (Calendar) startCalendar.clone();
				startCalendar.add(Calendar.DATE, -1);
				break;
			case R.id.ibForwordTime:
				endCalendar.set(Calendar.HOUR_OF_DAY, 8);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
				break;
			}

			updateTimeLabel();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	final void updateTimeLabel() {
		timeRangeView.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	private View.OnClickListener backToMainListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainActivity instead
			// of stacking a new one.
			YQCXDetailActivity.this.finish();
			Intent intet = new Intent(YQCXDetailActivity.this, MainActivity.class);
			intet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intet);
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
		this.setContentView(R.layout.yq_detail_jx);
		this.stationNameView = (TextView) this.findViewById(R.id.tvStnm);
		this.dataList = (ListView) this.findViewById(R.id.yq_detail_list);
		this.totalView = (TextView) findViewById(R.id.tvHeji);
		this.timeRangeView = (TextView) findViewById(R.id.tvTimeShow);
		this.chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		this.backTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		this.forwardTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);
		this.hoursGroup = (RadioGroup) findViewById(R.id.rgHours);
		// The intent is kept for onHide, which reads the station and time extras from it.
		this.intent = this.getIntent();

	}

	@Override
	public void onHide() {
		this.setTitle2(this.appInfo.optString("APPNAME", ""));
		this.showBackButton();
		this.showSettingButton();
		// The settings button is repurposed as a home button that returns to MainActivity.
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_home);
		this.stationName = this.intent.getStringExtra("stnm");
		this.dataUrl = this.appInfo.optString("APPURL");
		this.stationCode = this.intent.getStringExtra("stcd");

		Date startTime = DateUtil.parseDate((this.intent.getStringExtra("startTime")), "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate((this.intent.getStringExtra("endTime")), "yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		// Date.getYear counts from 1900, hence the +1900. Minutes and seconds are zeroed, but
		// Calendar.set leaves MILLISECOND as taken from getInstance.
		startCalendar.set(startTime.getYear() + 1900, startTime.getMonth(), startTime.getDate(), startTime.getHours(),
				0, 0);

		endCalendar.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), 0, 0);
		updateTimeLabel();
		backTimeButton.setOnClickListener(timeShiftListener);
		forwardTimeButton.setOnClickListener(timeShiftListener);
		settingButton.setOnClickListener(backToMainListener);
		hoursGroup.setOnCheckedChangeListener(hoursChangeListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	private void loadData(final Date startTime, final Date endTime) {

		// Fills the @stcd@, @startTime@ and @endTime@ placeholders. The times are URL-encoded so
		// the space and colons survive in the URL.
		String url = dataUrl.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				// The dialog is shown on the UI thread here and dismissed first thing in onResult.
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(YQCXDetailActivity.this, url);
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public void onResult(Object result) {
				progressDialog.dismiss();
				String[] resultArray = (String[]) result;
				String status = resultArray[0];
				JSONArray tempData = new JSONArray();

				// On "nodata", a notice is shown and closed after 4 seconds. Any other failure
				// shows resultArray[1] with a retry that refetches the current window. In both
				// cases tempData stays empty, so the total, chart and list below are cleared.
				if (status.equals("success") == false) {
					if (status.equals("nodata")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(YQCXDetailActivity.this);
						builder.setTitle(R.string.tishi);
						builder.setMessage(getString(R.string.time_nodate,
								DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
								DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
						final AlertDialog alertDialog = builder.create();
						alertDialog.show();
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								// The guard skips dismissing when the activity was destroyed
								// during the 4-second delay.
								if (!isDestroyed()) alertDialog.dismiss();
							}
						}, 4000);
					} else {
						AlertDialog dialog = showAlert(resultArray[1], new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData(startCalendar.getTime(), endCalendar.getTime());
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
				} else {
					try {
						tempData = new JSONArray(resultArray[1]);
					} catch (Exception e) {
						tempData = new JSONArray();
						// A body that is not a JSON array shows a parse error with the same retry,
						// and tempData is reset to empty.
						AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								loadData(startCalendar.getTime(), endCalendar.getTime());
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
				}

				// 显示累计雨量
				int len = tempData.length();
				// Sums DRP over all rows, counting a missing DRP as 0. For example, 1.2 + 0.3 is
				// shown as "1.5" through "#0.0". With no rows the label gets an empty value.
				if (len > 0) {
					double dsum = 0;
					for (int i = 0; i < len; i++) {
						JSONObject o = tempData.optJSONObject(i);
						dsum += o.optDouble("DRP", 0);
					}
					stationNameView.setText(stationName
							+ getResources().getString(R.string.leijiyuliang,
									NumberFormatUtils.formatWithPattern(dsum, "#0.0")));
				} else {
					stationNameView.setText(stationName + getString(R.string.leijiyuliang, ""));
				}
				// 显示图表

				len = tempData.length();
				// Double.MIN_VALUE is the smallest positive double, not the most negative. It only
				// marks that no row raised the maximum.
				double max = Double.MIN_VALUE;
				TimeSeries drpSeries = new TimeSeries(getResources().getString(R.string.drp));
				drpSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
				XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();

				XYMultipleSeriesRenderer mRenderer = ChartConfig.createRenderer(ChartConfig.BAR_COLORS, 1);

				long start = startCalendar.getTime().getTime();
				long hourTimestamp = 60 * 60 * 1000L;

				long rowTimestamp = 0;
				String dateFormat = "yyyy-MM-dd HH:mm";
				// h2m is the first whole hour on the epoch grid strictly after start. Both
				// 08:00:00.347 and 08:00:00.000 give 09:00.
				long h2m = hourTimestamp - (start % hourTimestamp) + start;
				long end = endCalendar.getTime().getTime();

				// Walks from the last row to the first while h2m only moves forward in one-hour
				// steps. The loop stops once h2m passes end.
				for (int i = len - 1; i >= 0; i--) {
					if (h2m > end) {
						break;
					}

					JSONObject row = tempData.optJSONObject(i);
					String tm = row.optString("TM", "");
					// Rows without TM are skipped and do not advance h2m.
					if (tm.equals("")) {
						continue;
					}
					rowTimestamp = DateUtil.parseDate(tm, dateFormat, null).getTime();
					double drp = row.optDouble("DRP", 0);

					// Bars are plotted at the start of the hour a reading ends. For example, with
					// h2m at 09:00 and rows at 09:00 and 11:00: the 09:00 row plots at 08:00 and
					// h2m becomes 10:00. Then 11:00 is later, so a zero bar fills 09:00, h2m
					// becomes 11:00 and i++ re-examines that row, which plots at 10:00.
					if (h2m > rowTimestamp) {
						drpSeries.add(new Date(rowTimestamp - hourTimestamp), drp);
					} else if (h2m == rowTimestamp) {

						drpSeries.add(new Date(h2m - hourTimestamp), drp);
						h2m += hourTimestamp;
					} else if (h2m < rowTimestamp) {

						drpSeries.add(new Date(h2m - hourTimestamp), 0);
						h2m += hourTimestamp;
						// the same row is checked again against the next hour
						i++;
					}

					max = Math.max(max, drp);
				}
				// With no rows or only zero rainfall, the y-axis would have no height, so a
				// default of 10 is used.
				if (max == Double.MIN_VALUE || max == 0) {
					max = 10;
				}
				mDataset.addSeries(drpSeries);
				// The x-axis runs from one hour before start to end, and the y-axis up to max.
				ChartConfig.configureChart(mRenderer, "", "时间", "雨量", start - hourTimestamp, end, max);

				String[] types = new String[] { "TimeBarChart" };
				String pattern = "dd日HH时";
				TimeCombinedXYChart chart = new TimeCombinedXYChart(mDataset, mRenderer, types, pattern);
				chart.setAllowFormat(true);
				chart.setTimeFlag(1);
				// Clearing first makes each load replace the chart rather than stack a new one
				// under it.
				chartContainer.removeAllViews();
				GraphicalView chartView = new GraphicalView(YQCXDetailActivity.this, chart);

				chartContainer.addView(chartView);

				// 显示列表
				data = tempData;
				loadList(getTimesize());
			}
		}).execute(url);
	}

	/**
	 * Rounds each row's time up to the next multiple of timesize hours since the epoch; a time
	 * already on a multiple keeps itself. The grid is measured from the epoch, so in local time it
	 * is shifted by the zone offset. For example, with 3-hour buckets, readings 1 and 2 hours past
	 * a multiple share the next multiple as their label. Only consecutive rows with the same label
	 * merge, so rows must arrive grouped by time.
	 */
	private void loadList(Long timesize) {
		JSONArray tempData = new JSONArray();
		final long hourTime = 60 * 60 * 1000L;
		final long timeSpan = timesize * hourTime;
		String lastTime = "";
		double sum = 0;
		Date rowDate;
		JSONObject temp = null;
		long newTime;
		String newTimeString;
		for (int i = 0, j = data.length(); i < j; i++) {
			JSONObject o = data.optJSONObject(i);
			rowDate = DateUtil.parseDate(o.optString("TM"), "yyyy-MM-dd HH:mm", null);
			// Rows whose TM does not parse are skipped.
			if (rowDate == null) {
				continue;
			}
			double rowDrp = o.optDouble("DRP", 0);
			if (rowDate.getTime() % timeSpan != 0) {
				newTime = rowDate.getTime() + timeSpan - (rowDate.getTime() % timeSpan);
			} else {
				newTime = rowDate.getTime();
			}
			newTimeString = DateUtil.formatDate(new Date(newTime), "yyyy-MM-dd HH:mm");
			if (lastTime.equals(newTimeString) == false) {
				temp = new JSONObject();
				JsonUtils.putValue(temp, "yltm", newTimeString);
				tempData.put(temp);

				lastTime = newTimeString;
				sum = 0;
			}
			sum += rowDrp;
			// The running sum is rewritten into the current bucket after each row, so the bucket
			// always holds its total so far.
			JsonUtils.putValue(temp, "yldrp", sum);
		}
		YqDetailAdapter adapter = new YqDetailAdapter(YQCXDetailActivity.this, tempData);
		dataList.setAdapter(adapter);

	}

	private Long getTimesize() {
		Long timesize = 1L;
		// Mirrors the listener's mapping; if no button is checked, 1 hour is used.
		switch (hoursGroup.getCheckedRadioButtonId()) {
		case R.id.rg1:
			timesize = 1L;
			break;
		case R.id.rg3:
			timesize = 3L;
			break;
		case R.id.rg6:
			timesize = 6L;
			break;
		case R.id.rg12:
			timesize = 12L;
			break;
		case R.id.rg24:
			timesize = 24L;
			break;
		}

		return timesize;
	}
}
