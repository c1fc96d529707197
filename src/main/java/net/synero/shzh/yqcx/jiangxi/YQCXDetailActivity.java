/*
 * Shows one station's rainfall over a time window as hourly bars, a total and a list grouped into
 * buckets of 1 to 24 hours. onShow binds the views and keeps the launching intent; onHide then
 * reads station and window from the intent extras, wires the listeners and calls loadData.
 * loadData fills the API URL template and runs JsonRequestTask, whose onResult updates the total
 * and chart, stores the records in data and reruns hoursListener to fill the list through
 * AccumulatedRainAdapter. The day buttons move the window held in startTime and endTime along
 * 08:00 boundaries and reload.
 */
package net.synero.shzh.yqcx.jiangxi;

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

	/**
	 * Station name from the "stnm" extra, put in front of the total text on every result.
	 */
	String stationName;
	private Intent intent;
	private String apiUrl;
	private String stationCode;
	private ImageButton prevButton;
	private ImageButton nextButton;
	private TextView timeShowView;
	private TextView totalView;
	/**
	 * Current query window on whole hours; navListener replaces these objects, and retry handlers
	 * and the chart read them when they run.
	 */
	Calendar startTime;
	Calendar endTime;
	/**
	 * Records of the last finished load, read by hoursListener; assigned only near the end of
	 * onResult.
	 */
	JSONArray data;
	RadioGroup hoursGroup;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	/**
	 * Binds the views and stores the launching intent; onHide reads both, so it relies on this
	 * having run first.
	 */
	@Override
	public final void onShow() {
		setContentView(R.layout.yq_detail_jx);

		totalRainView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeShowView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		prevButton = (ImageButton) findViewById(R.id.ibBackTime);
		nextButton = (ImageButton) findViewById(R.id.ibForwordTime);
		hoursGroup = (RadioGroup) findViewById(R.id.rgHours);

		intent = getIntent();
	}

	FrameLayout chartContainer;

	/**
	 * Turns the setting button into a home button, reads station and window from the intent, then
	 * starts the first load.
	 */
	@Override
	public final void onHide() {
		this.setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		// API URL		
		stationName = intent.getStringExtra("stnm");
		apiUrl = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		// Both extras must be present in "yyyy-MM-dd HH:mm:ss" form, since the parsed Dates are
		// read directly below.
		Date start = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date end = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		// 时间调整到整点
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();
		// getYear counts from 1900, hence the +1900; minutes and seconds are zeroed, so 14:37:20
		// becomes 14:00:00.
		startTime.set(start.getYear() + 1900, start.getMonth(), start.getDate(), start.getHours(), 0, 0);
		endTime.set(end.getYear() + 1900, end.getMonth(), end.getDate(), end.getHours(), 0, 0);
		// 更新时间文本
		updateTimeText();
		// 指定回调
		prevButton.setOnClickListener(navListener);
		nextButton.setOnClickListener(navListener);
		settingButton.setOnClickListener(backListener);
		hoursGroup.setOnCheckedChangeListener(hoursListener);
		// 加载数据
		loadData(startTime.getTime(), endTime.getTime());
	}

	/**
	 * 统计时长
	 */
	private RadioGroup.OnCheckedChangeListener hoursListener = new RadioGroup.OnCheckedChangeListener() {

		// Reads the checked id from hoursGroup rather than checkedId, so the call from onResult
		// groups by whatever button is checked.
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			long hours;
			switch (hoursGroup.getCheckedRadioButtonId()) {
				case R.id.rg1:
					hours = 1;
					break;
				case R.id.rg3:
					hours = 3;
					break;
				case R.id.rg6:
					hours = 6;
					break;
				case R.id.rg12:
					hours = 12;
					break;
				case R.id.rg24:
					hours = 24;
					break;
				default:
					hours = 1;
					break;
			}
			// Bucket length in milliseconds, e.g. 3 hours gives 10,800,000.
			long inv = hours * 60 * 1000 * 60;
			JSONArray items = new JSONArray();
			int len = data.length();
			// 根据选定的时间周期调整数据
			String lastDate = "";
			double total = 0;
			JSONObject lastItem = null;
			for (int i = 0; i < len; i++) {
				JSONObject item = data.optJSONObject(i);
				Date date = DateUtil.parseDate(item.optString("TM"), "yyyy-MM-dd HH:mm", null);
				if (date == null) {
					continue;
				}
				double drp = item.optDouble("DRP", 0);
				Date theDate = null;
				// Rounds each time up to the next multiple of inv since the epoch, and a time
				// already on a multiple stays; with 3-hour buckets, readings at UTC 04:00, 05:00
				// and 06:00 all get the 06:00 label.
				long temp = date.getTime() % inv;
				if (temp != 0) {
					temp = date.getTime() + (inv - temp);
					theDate = new Date(temp);
				} else {
					theDate = date;
				}
				String theDateStr = DateUtil.formatDate(theDate, "yyyy-MM-dd HH:mm");
				// Compares only with the previous record's label, so one bucket forms one row only
				// when its records are adjacent, as in time-ordered data; a new label starts a row
				// with a fresh total.
				if (!lastDate.equals(theDateStr)) {
					lastItem = new JSONObject();
					JsonUtils.putValue(lastItem, "yltm", theDateStr);
					items.put(lastItem);
					lastDate = theDateStr;
					total = 0;
				}
				total += drp;
				// Rewritten after each record so the row holds its bucket's running sum.
				JsonUtils.putValue(lastItem, "yldrp", total);
			}
			// A new adapter replaces the old one each time; rows keep the order of data.
			AccumulatedRainAdapter adapter = new AccumulatedRainAdapter(YQCXDetailActivity.this, items);
			listView.setAdapter(adapter);
		}
	};

	private View.OnClickListener navListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.ibBackTime) {
				// Back: a start at 14:00 on some day gives a window from 08:00 the day before to
				// 08:00 that day.
				startTime.set(Calendar.HOUR_OF_DAY, 8);
				// The clone keeps the two Calendars separate, so the add below moves only
				// startTime.
				endTime = (Calendar) startTime.clone();
				startTime.add(Calendar.DAY_OF_MONTH, -1);
			} else if (id == R.id.ibForwordTime) {
				// Forward mirrors this from endTime: an end at 20:00 gives 08:00 that day through
				// 08:00 the next day.
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				startTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DAY_OF_MONTH, 1);
			}
			updateTimeText();
			loadData(startTime.getTime(), endTime.getTime());
		}
	};
	/**
	 * Home action on the setting button: closes this screen and returns to MainActivity with
	 * FLAG_ACTIVITY_CLEAR_TOP.
	 */
	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
			Intent intent = new Intent(YQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	ListView listView;
	TextView totalRainView;

	/**
	 * The parameters shadow the fields, so callbacks use YQCXDetailActivity.this to reach the
	 * window current when they run.
	 */
	private void loadData(final Date startTime, final Date endTime) {
		String _url = apiUrl.replace("@stcd@", stationCode.trim());
		// Times go in as "yyyy-MM-dd HH:mm:ss" and are URL-encoded because they contain a space
		// and colons.
		_url = _url.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));
		_url = _url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... arg0) {

			}

			@Override
			public Object runInBackground(Object... arg0) {
				// The URL passed to execute arrives as the first array element.
				String url = ((String[]) arg0)[0];
				return JsonRequestTask.parseResponse(YQCXDetailActivity.this, url);
			}

			@Override
			public void onResult(Object arg0) {
				// Status and payload: "success" with JSON array text, "nodata", or another status
				// with a message in result[1].
				String[] result = (String[]) arg0;
				progressDialog.dismiss();
				// Stays empty on non-success paths and parse failures, so the total, chart and
				// list below are cleared then.
				JSONArray data = new JSONArray();
				String status = result[0];
				if (status.equals("success")) {
					try {
						data = new JSONArray(result[1]);
					} catch (Exception e) {
						data = new JSONArray();
						final AlertDialog alertDialog = showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadData(YQCXDetailActivity.this.startTime.getTime(),
												YQCXDetailActivity.this.endTime.getTime());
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
				} else {
					if (status.equals("nodata")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(YQCXDetailActivity.this);
						builder.setTitle(R.string.tishi);
						builder.setMessage(getString(R.string.time_nodate,
								DateUtil.formatDate(YQCXDetailActivity.this.startTime.getTime(), "yyyy-MM-dd HH:mm"),
								DateUtil.formatDate(YQCXDetailActivity.this.endTime.getTime(), "yyyy-MM-dd HH:mm")));
						final AlertDialog hint = builder.create();
						hint.show();
						// Closes the hint after 4000 ms, skipping the dismiss if the activity is
						// destroyed by then.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								if (!isDestroyed()) hint.dismiss();
							}
						}, 4000);
					} else {
						final AlertDialog alertDialog = showAlert(result[1],
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										loadData(YQCXDetailActivity.this.startTime.getTime(),
												YQCXDetailActivity.this.endTime.getTime());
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
				}
				// 更新合计
				int len = data.length();
				// Sum of DRP over all records; with none, the amount is left blank after the
				// station name.
				if (len > 0) {
					double total = 0;
					for (int i = 0; i < len; i++) {
						total += data.optJSONObject(i).optDouble("DRP", 0);
					}
					totalRainView.setText(stationName+getResources().getString(R.string.leijiyuliang, NumberFormatUtils.formatWithPattern(total, "#0.0")));
				} else {
					totalRainView.setText(stationName+getString(R.string.leijiyuliang, ""));
				}
				// 更新曲线
				len = data.length();
				String drpTitle = getResources().getString(R.string.drp);
				TimeSeries mSeries = new TimeSeries(drpTitle);
				mSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				XYMultipleSeriesRenderer mRenderer = ChartConfig.createRenderer(ChartConfig.BAR_COLORS, 1);
				// prev is the end of the first hour slot: start rounded up to the next whole hour
				// since the epoch, and a start already on the hour moves a full hour on (08:00
				// gives 09:00).
				long prev = YQCXDetailActivity.this.startTime.getTime().getTime();
				long temp = 3600000 - prev % 3600000;
				prev = prev + temp;
				long end = YQCXDetailActivity.this.endTime.getTime().getTime();
				double maxValue = Double.MIN_VALUE;
				// Walks from the last index to the first, expecting oldest records last; bars sit
				// one hour before their reading time. A record before prev is plotted and
				// consumed, one equal to prev is plotted and advances prev, and a later one leaves
				// a zero bar and is retried. For start 08:00, end 11:00 and readings 09:00 1.5 and
				// 11:00 2.0, the bars are 08:00 1.5, 09:00 0 and 10:00 2.0.
				for (int i = len - 1; i >= 0;) {
					// Stops once prev passes end; hours after the last record get no bar.
					if (prev > end) {
						break;
					}
					JSONObject obj = data.optJSONObject(i);
					String TM = obj.optString("TM", "");
					if (!TM.equals("")) {
						long dataDate = DateUtil.parseDate(TM, "yyyy-MM-dd HH:mm", null).getTime();
						double DRP = obj.optDouble("DRP", 0);
						if (prev > dataDate) {
							mSeries.add(new Date(dataDate - 3600000), DRP);
							i--;
						} else if (prev == dataDate) {
							mSeries.add(new Date(prev - 3600000), DRP);
							prev += 3600000;
							i--;
						} else {
							mSeries.add(new Date(prev - 3600000), 0);
							prev += 3600000;
						}
						maxValue = Math.max(maxValue, DRP);
					} else {
						// 跳过没有时间的记录
						i--;
					}
				}
				// MIN_VALUE is the smallest positive double, so this catches having no positive
				// reading and falls back to an axis maximum of 10.
				if ((maxValue == Double.MIN_VALUE) || (maxValue == 0)) {
					maxValue = 10;
				}
				dataset.addSeries(mSeries);
				System.out.println("max:" + maxValue);
				// The x range starts one hour before startTime to match the one-hour shift of the
				// bars.
				ChartConfig.configureChart(mRenderer, "", "时间", "雨量", YQCXDetailActivity.this.startTime.getTime().getTime() - 3600000, end,
						maxValue);
				TimeCombinedXYChart chart = new TimeCombinedXYChart(dataset, mRenderer,
						new String[] { "TimeBarChart" }, "dd日HH时");
				chart.setAllowFormat(true);
				chart.setTimeFlag(1);
				chartContainer.removeAllViews();
				GraphicalView chartView = new GraphicalView(YQCXDetailActivity.this, chart);
				// The field is set before hoursListener reruns because the listener groups
				// whatever data holds.
				chartContainer.addView(chartView);
				//更新全局变量
				YQCXDetailActivity.this.data = data;
				//按照当前的时间统计周期重新绑定adapter
				hoursListener.onCheckedChanged(hoursGroup, hoursGroup.getCheckedRadioButtonId());
			}
		}).execute(new String[] { _url });
	}

	/**
	 * Called before every load so the shown window matches the request.
	 */
	final void updateTimeText() {
		timeShowView.setText(String.format("%s ~ %s", DateUtil.formatDate(this.startTime.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(this.endTime.getTime(), "yyyy年MM月dd日HH时")));
	}

}
