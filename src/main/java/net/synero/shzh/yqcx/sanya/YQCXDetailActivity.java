/*
 * Shows one station's rainfall for a time window as a total line, an hourly bar chart and a list
 * of readings. onShow binds the views and keeps the launching Intent. onHide then reads the
 * station and the window from its extras, builds startCalendar and endCalendar, and calls
 * loadData. loadData fills the URL template, fetches JSON in the background, and rebuilds the
 * total, chart and DetailAdapter list from the reply, using an empty array when the request fails.
 * The back and forward buttons move the window by one day and reload, and every step reads the two
 * shared calendars.
 */
package net.synero.shzh.yqcx.sanya;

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
	TextView stationTotalText;
	ListView detailList;
	FrameLayout chartContainer;

	private ImageButton backButton24;

	private ImageButton forwardButton;

	private TextView sumText;
	private TextView timeRangeText;
	private Intent intent;
	private String apiUrlTemplate;
	private String stationCode;
	String stationName;
	
	Calendar startCalendar;
	Calendar endCalendar;
	private View.OnClickListener timeButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibBackTime:
				// Back: a start at 14:00 on day D gives a window from 08:00 on day D-1 to 08:00 on
				// day D. Minutes and seconds carry over unchanged.
				startCalendar.set(Calendar.HOUR_OF_DAY, 8);
				// Cloning keeps the two calendars as separate objects, so the add that follows
				// moves only one of them.
				endCalendar = (Calendar) startCalendar.clone();
				startCalendar.add(Calendar.DATE, -1);
				break;
			case R.id.ibForwordTime:
				// Forward mirrors back: an end at 14:00 on day D gives a window from 08:00 on day
				// D to 08:00 on day D+1.
				endCalendar.set(Calendar.HOUR_OF_DAY, 8);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, +1);
				break;
			default:
				break;
			}
			// Every click, even one with an unmatched id, refreshes the label and reloads the
			// current window.
			updateTimeRangeText();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	

	private View.OnClickListener homeListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			YQCXDetailActivity.this.finish();
			Intent intent = new Intent(YQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	private void loadData(Date startTime, Date endTime) {
		// The APPURL template's @stcd@, @startTime@ and @endTime@ placeholders are filled in, with
		// the times formatted as "yyyy-MM-dd HH:mm:ss" and URL-encoded so the space and colons are
		// escaped.
		String targetUrl = apiUrlTemplate.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(
						startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... effectData) {
				String[] urls = (String[]) effectData;
				return JsonRequestTask.parseResponse(
						YQCXDetailActivity.this, urls[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				// Element 0 is a status ("success", "nodata" or anything else) and element 1 is
				// the JSON text or a message. Every path carries on below with rsp, which stays
				// empty unless parsing succeeds, so the total, chart and list are rebuilt each
				// time.
				String[] detailResult = (String[]) result;
				progressDialog.dismiss();
				JSONArray rsp = new JSONArray();
				if (detailResult[0].equals("success")) {
					try {
						rsp = new JSONArray(detailResult[1]);
					} catch (Exception e) {
						rsp = new JSONArray();
						// On a parse failure, retry reloads the same window and cancel only closes
						// the dialog.
						AlertDialog adlgDialog = showAlert(
								getString(R.string.dataparseerror),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										loadData(startCalendar.getTime(), endCalendar.getTime());

									}
								});
						adlgDialog.setButton(getString(R.string.cancel),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						adlgDialog.show();
					}
				} else {
					if (detailResult[0].equals("nodata")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								YQCXDetailActivity.this);
						builder.setTitle(R.string.tishi);
						builder.setMessage(getString(R.string.time_nodate,
								DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
								DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
						final AlertDialog dialog = builder.create();
						dialog.show();
						// The no-data notice closes itself after 4000 ms, and the isDestroyed
						// check skips the dismiss once the activity is gone.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							public void run() {
								if (!isDestroyed()) dialog.dismiss();
							}
						}, 4000);
					} else {
						AlertDialog adlgDialog = showAlert(detailResult[1],
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface arg0, int arg1) {
										loadData(startCalendar.getTime(), endCalendar.getTime());
									}
								});
						adlgDialog.setButton(getString(R.string.cancel),
								new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						adlgDialog.show();
					}
				}
				int count;
				int dataTotalCount = rsp.length();
				double total = 0;
				// A missing DRP counts as 0. With no rows, an empty string takes the total's place
				// in the label.
				if (dataTotalCount > 0) {
					for (int i = 0; i < dataTotalCount; i++) {
						JSONObject detailCell = rsp.optJSONObject(i);
						total += detailCell.optDouble("DRP", 0);
					}
					stationTotalText.setText(stationName + getResources().getString(R.string.leijiyuliang, NumberFormatUtils.formatWithPattern(total, "#0.0")));
				} else {
					stationTotalText.setText(stationName + getString(R.string.leijiyuliang, ""));
				}
				// 按小时显示的柱状图
				count = rsp.length();
				TimeSeries drpSeries = new TimeSeries(
						getResources().getString(R.string.drp));
				drpSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
				XYMultipleSeriesDataset drpDataSet = new XYMultipleSeriesDataset();
				XYMultipleSeriesRenderer drpRenderer = ChartConfig.createRenderer(
						ChartConfig.BAR_COLORS, 1);

				long timeStamp = startCalendar.getTime().getTime();
				// Rounds up to the next whole hour in epoch milliseconds, strictly after
				// timeStamp: a remainder of 1,200,000 adds 2,400,000, and an exact hour adds a
				// full 3,600,000.
				long nextStamp = 3600000 - timeStamp % 3600000 + timeStamp;// 下一个整点
				long endTimeStamp = endCalendar.getTime().getTime();
				double drpMax = Double.MIN_VALUE;
				// Rows are walked from last to first, so this assumes the oldest reading comes
				// last. The walk ends once nextStamp passes the window end, and each bar sits one
				// hour before its timestamp.
				for (int i = count - 1; i >= 0 && nextStamp <= endTimeStamp; i--) {
					JSONObject detailCell = rsp.optJSONObject(i);
					String oneCount = detailCell.optString("TM", "");
					if (!oneCount.equals("")) {
						Date drpDate = DateUtil.parseDate(oneCount, "yyyy-MM-dd HH:mm", (Date) null);
						long drpTimeStamp = drpDate.getTime();
						double drp = detailCell.optDouble("DRP", 0);
						// For example, with nextStamp at 09:00, a 09:00 row draws a bar at 08:00
						// and moves nextStamp to 10:00. A following 11:00 row first draws a zero
						// bar at 09:00 and moves nextStamp to 11:00, and i++ makes it be read
						// again as the 10:00 bar.
						if (nextStamp > drpTimeStamp) {// 下一个间隔点在数组下一条
							drpSeries.add(new Date(drpTimeStamp - 3600000), drp);
						} else if (nextStamp == drpTimeStamp) {// 下一个间隔点在当前数组数据 drpTimeStamp时间
							drpSeries.add(new Date(nextStamp - 3600000), drp);
							nextStamp += 3600000;
						} else {
							// 该整点无数据，补0，当前记录留到下一轮处理
							drpSeries.add(new Date(nextStamp - 3600000), 0);
							nextStamp += 3600000;
							i++;
						}
						drpMax = Math.max(drpMax,drp);
					}
				}
				
				// When no row was plotted or every amount is 0, the y-axis top falls back to 10.
				if (drpMax == Double.MIN_VALUE || drpMax == 0){
					drpMax = 10;
				}
				drpDataSet.addSeries(drpSeries);
				// The x-axis starts one hour before the window start, because bars are drawn an
				// hour before their timestamps.
				ChartConfig.configureChart(drpRenderer, "", "时间", "雨量",
						timeStamp - 3600000,
						endTimeStamp, drpMax);
				String[] types = new String[] { "TimeBarChart" };
				TimeCombinedXYChart timeCombinedChart = new TimeCombinedXYChart(
						drpDataSet, drpRenderer, types,
						"dd日HH时");
				timeCombinedChart.setAllowFormat(true);
				timeCombinedChart.setTimeFlag(1);
				
				// Clearing the container first makes each reload replace the old chart instead of
				// adding a second one.
				chartContainer.removeAllViews();
				GraphicalView graphView = new GraphicalView(
						YQCXDetailActivity.this, timeCombinedChart);
				chartContainer.addView(graphView);

				DetailAdapter detailAdapter = new DetailAdapter(
						YQCXDetailActivity.this, rsp);
				detailList.setAdapter(detailAdapter);
			}

			@Override
			public void onProgress(Object... progress) {

			}

		}).execute(targetUrl);
	}

	/**
	 * Both ends are shown to the hour only. The label is refreshed before each load so it matches
	 * the window being requested.
	 */
	final void updateTimeRangeText() {
		timeRangeText.setText(String.format("%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}
	

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// onHide reads the views and intent captured here, so this must run before it.
		this.setContentView(R.layout.yq_detail);
		this.stationTotalText = (TextView) this.findViewById(R.id.tvStnm);
		this.detailList = (ListView) this.findViewById(R.id.yq_detail_list);
		sumText = (TextView) this.findViewById(R.id.tvHeji);
		timeRangeText = (TextView) this.findViewById(R.id.tvTimeShow);
		this.chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		this.backButton24 = (ImageButton) findViewById(R.id.ibBackTime);
		this.forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = this.getIntent();
	}

	@Override
	public final void onHide() {
		setTitle2(this.appInfo.optString("APPNAME", ""));
		this.showBackButton();
		this.showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
	
		stationName = intent.getStringExtra("stnm");
		apiUrlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");	
		Date tmpStartTime = DateUtil.parseDate(
				intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", (Date) null);
		Date tmpEndTime = DateUtil.parseDate(
				intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", (Date) null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();						
		// getYear counts years from 1900, hence the +1900, and getMonth is zero-based like
		// Calendar's month. Only the date and hour of each extra are kept, and minutes and seconds
		// become 0.
		startCalendar.set(tmpStartTime.getYear() + 1900,
				tmpStartTime.getMonth(),				
				tmpStartTime.getDate(), tmpStartTime.getHours(), 0, 0);
		endCalendar.set(tmpEndTime.getYear() + 1900,
				tmpEndTime.getMonth(),
				tmpEndTime.getDate(),
				tmpEndTime.getHours(), 0, 0);
		updateTimeRangeText();
		backButton24.setOnClickListener(timeButtonListener);
		forwardButton.setOnClickListener(timeButtonListener);
		// The setting button, restyled above as a home icon, is rebound to return to MainActivity.
		settingButton.setOnClickListener(homeListener);
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}
}
