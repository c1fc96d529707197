/*
 * Shows one station's hourly records over a time window as a bar chart, a list and a summed total.
 * onShow inflates the layout and keeps the intent. onHide reads the station and window from that
 * intent, aligns both ends to the hour and calls loadData, so it relies on the views and intent
 * that onShow set. loadData fills the URL template and fetches in the background, and onResult
 * rebuilds the total, chart and list from the returned array. The back and forward buttons shift
 * the shared startTime/endTime window by a day anchored at 08:00, then reload.
 */
package net.synero.shzh.yqcx.tiantai;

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
import org.achartengine.chart.TimeCombinedXYChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXDetailActivity extends BaseActivity {
	/**
	 * The current query window. The time buttons mutate it and the retry dialogs reread it, so a
	 * retry uses the window in effect when it is clicked.
	 */
	Calendar startTime;
	Calendar endTime;
	private String stationCode;
	String stationName;
	private Intent intent;
	ListView listView;
	TextView stationNameView;
	FrameLayout graphicContainer;
	private TextView totalView;
	private ImageButton backButton;
	private String apiUrl;
	private TextView timeShowView;
	private ImageButton forwardButton;

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		setContentView(R.layout.yq_detail);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeShowView = (TextView) findViewById(R.id.tvTimeShow);
		graphicContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		stationName = intent.getStringExtra("stnm");
		String api = appInfo.optString("APPURL");
		apiUrl = api;
		stationCode = intent.getStringExtra("stcd");
		String start = intent.getStringExtra("startTime");
		String end = intent.getStringExtra("endTime");
		Date startDate = DateUtil.parseDate(start, "yyyy-MM-dd HH:mm:ss", null);
		Date endDate = DateUtil.parseDate(end, "yyyy-MM-dd HH:mm:ss", null);
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();
		// Minutes and seconds are zeroed so the window starts on a whole hour, and getYear counts
		// from 1900, hence the addition.
		startTime.set(startDate.getYear() + 1900, startDate.getMonth(),
				startDate.getDate(), startDate.getHours(), 0, 0);
		endTime.set(endDate.getYear() + 1900, endDate.getMonth(),
				endDate.getDate(), endDate.getHours(), 0, 0);
		updateTimeLabel();
		backButton.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		settingButton.setOnClickListener(homeClickListener);
		loadData(startTime.getTime(), endTime.getTime());
	}

	private View.OnClickListener timeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibBackTime:
				// Back ends the new window at 08:00 on the old start's day and begins it a day
				// earlier. For example, a start at 14:00 gives 08:00 the previous day to 08:00
				// that day.
				startTime.set(Calendar.HOUR_OF_DAY, 8);
				// clone keeps the two ends as separate objects, so moving startTime back does not
				// drag endTime with it.
				endTime = (Calendar) startTime.clone();
				startTime.add(Calendar.DATE, -1);
				break;
			case R.id.ibForwordTime:
				// Forward mirrors this: the window starts at 08:00 on the old end's day and ends a
				// day later.
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				startTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DATE, 1);
				break;
			}
			updateTimeLabel();
			loadData(startTime.getTime(), endTime.getTime());
		}

	};

	private View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(YQCXDetailActivity.this,
					MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	};

	final void updateTimeLabel() {
		String start = DateUtil.formatDate(startTime.getTime(), "yyyy年MM月dd日HH时");
		String end = DateUtil.formatDate(endTime.getTime(), "yyyy年MM月dd日HH时");
		timeShowView.setText(String.format("%s ~ %s", start, end));
	}

	@Override
	public void onClose() {
	}

	private void loadData(Date start, Date end) {
		String sbegtime = DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss");
		sbegtime = URLEncoder.encode(sbegtime); // 编码一下
		String sendtime = DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss");
		sendtime = URLEncoder.encode(sendtime); // 编码一下
		// The encoded timestamps and the trimmed station code replace the @stcd@, @startTime@ and
		// @endTime@ placeholders of the APPURL template.
		String url = apiUrl.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", sbegtime).replace("@endTime@", sendtime);
		new JsonRequestTask()
				.setCallback(new TaskCallback<String, String[]>() {

					ProgressDialog progressDialog;

					@Override
					public String[] runInBackground(String... params) {
						// params[0] is the URL given to execute. As onResult reads it, element 0
						// is a status and element 1 is the payload or a message.
						String[] res = JsonRequestTask.parseResponse(
								YQCXDetailActivity.this, params[0]);

						return res;
					}

					@Override
					public void onStart() {
						progressDialog = createLoadingDialog();
						progressDialog.show();
					}

					@Override
					public void onProgress(Object... values) {
					}

					@Override
					public void onResult(String[] result) {
						progressDialog.dismiss();
						String status = result[0];
						// arr starts empty, so the no-data, error and parse-failure paths still
						// rebuild the total, chart and list, all as empty.
						JSONArray arr = new JSONArray();
						if (status.equals("success")) {
							try {
								arr = new JSONArray(result[1]);
							} catch (Exception ex) {
								arr = new JSONArray();
								AlertDialog dialog = showAlert(
										getString(R.string.dataparseerror),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Retry rereads the fields, so it loads the current
												// window rather than necessarily the one this
												// request used.
												loadData(startTime.getTime(),
														endTime.getTime());
											}
										});
								dialog.setButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								dialog.show();
							}
						} else if (status.equals("nodata")) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									YQCXDetailActivity.this);
							alertDialogBuilder.setTitle(R.string.tishi);
							alertDialogBuilder.setMessage(getString(
									R.string.time_nodate,
									DateUtil.formatDate(startTime.getTime(),
											"yyyy-MM-dd HH:mm"),
									DateUtil.formatDate(endTime.getTime(),
											"yyyy-MM-dd HH:mm")));
							final AlertDialog dialog = alertDialogBuilder
									.create();
							dialog.show();
							// The no-data notice closes itself after 4000 ms, and isDestroyed
							// keeps it from dismissing a dialog whose activity is gone.
							new Handler().postDelayed(new Runnable() {
								public void run() {
									if (!isDestroyed()) dialog.dismiss();
								}
							}, 4000);
						} else {
							AlertDialog dialog = showAlert(result[1],
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											loadData(startTime.getTime(),
													endTime.getTime());
										}
									});
							dialog.setButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							dialog.show();
						}
						// Sums every DRP, with a missing one counted as 0, and shows the total
						// after the station name with one decimal. With no records, an empty
						// string goes into the format instead.
						double leiji = 0.0;
						int len = arr.length();
						if (len > 0) {
							for (int i = 0; i < len; i++) {
								JSONObject json = arr.optJSONObject(i);
								leiji += json.optDouble("DRP", 0.0);
							}
							stationNameView.setText(stationName + getResources().getString(R.string.leijiyuliang,NumberFormatUtils.formatWithPattern(Double.valueOf(leiji), "#0.0")));
						} else {
							stationNameView.setText(stationName + getString(R.string.leijiyuliang, ""));
						}
						int length = arr.length();
						TimeSeries mSeries4 = new TimeSeries(getResources().getString(R.string.drp));
						mSeries4.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
						XYMultipleSeriesDataset dataSet = new org.achartengine.model.XYMultipleSeriesDataset();
						XYMultipleSeriesRenderer mRenderer = ChartConfig
								.createRenderer(ChartConfig.BAR_COLORS, 1);
						long time = startTime.getTime().getTime();
						// Rounds the start up to the next whole hour of epoch time, so a start
						// exactly on the hour moves a full hour ahead (08:00 gives 09:00). Each
						// bar is drawn at its TM minus one hour.
						long begin = 3600000 - (time) % 3600000 + time;
						long end = endTime.getTime().getTime();
						double max = Double.MIN_VALUE;
						int index = length - 1;
						// walk the records from the last one, filling missing hours with 0
						while (index >= 0 && begin <= end) {
							JSONObject json = arr.optJSONObject(index);
							String tm = json.optString("TM", "");
							if (!tm.equals("")) {
								long reTime = DateUtil.parseDate(tm,
										"yyyy-MM-dd HH:mm", null).getTime();
								double rpr = json.optDouble("DRP", 0.0);
								if (begin > reTime) {
									mSeries4.add(new Date(reTime - 3600000),
											rpr);
									index--;
								} else if (begin == reTime) {
									mSeries4.add(new Date(begin - 3600000), rpr);
									begin += 3600000;
									index--;
								} else {
									mSeries4.add(new Date(begin - 3600000), 0);
									begin += 3600000;
								}
								max = Math.max(max, rpr);
							} else {
								index--;
							}
						}
						// Double.MIN_VALUE is the smallest positive double, so max keeps it unless
						// some plotted DRP is positive, and in that case the y-axis top falls back
						// to 10.
						max = max == Double.MIN_VALUE || max == 0.0 ? 10.0 : max;
						dataSet.addSeries(mSeries4);
						// The x-axis starts one hour before the window start, matching the
						// one-hour shift of the bars.
						ChartConfig.configureChart(mRenderer, "", "时间", "雨量",
								time - 3600000, end, max);
						String[] types = new String[] { "TimeBarChart" };
						TimeCombinedXYChart cxyc = new TimeCombinedXYChart(
								dataSet, mRenderer, types, "dd日HH时");
						cxyc.setAllowFormat(true);
						cxyc.setTimeFlag(1);// 每个点的时间点相隔一小时
						graphicContainer.removeAllViews();
						GraphicalView mChartView = new GraphicalView(
								YQCXDetailActivity.this, cxyc);
						graphicContainer.addView(mChartView);
						// A new adapter replaces the list contents on every load, including the
						// empty array left by errors.
						DetailListAdapter adapter = new DetailListAdapter(
								YQCXDetailActivity.this, arr);
						listView.setAdapter(adapter);
					}
				}).execute(url);
	}
}
