/*
 * Shows one station's water-level history for a time window as a summary of current, highest and
 * lowest level, a time chart with a warning-level line, and a detail list. onShow inflates the
 * layout and finds the views. onHide uses those views, reads the station, query type, warning
 * level and end time from the intent and the URL template from appInfo, sets the shared
 * startCalendar and endCalendar, and makes the first request. loadData fills the template and runs
 * a JsonRequestTask whose onResult redraws all three parts. The back and forward buttons shift the
 * calendar window by a day and call loadData again.
 */
package net.synero.shzh.sqcx.xundian;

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

	private TextView stationNameView, timeShowView;
	TextView summaryView;
	FrameLayout chartContainer;
	ListView listView;
	private Intent intent;
	private String stationCode, urlTemplate;
	String sqType;
	/**
	 * The query window is set in onHide and shifted by timeClickListener; the retry buttons and
	 * the no-data message read it again, so they use the window as it stands at that moment.
	 */
	Calendar startCalendar, endCalendar;
	private ImageButton backTimeButton, forwardTimeButton;
	/**
	 * Warning or flood-limit level from the intent extra wrz; Double.MAX_VALUE means the extra was
	 * absent, and the chart range code tests for it.
	 */
	double warningLevel;

	/**
	 * Both ends are first set to hour 8 with their minutes and seconds kept, and days are compared
	 * only by DAY_OF_YEAR. Example: start 8:00 on day 3, end 14:30 on day 4; the end becomes 8:30
	 * on day 4, the days differ, so Back gives day 2 to day 3 and Forward gives day 4 to day 5.
	 * When both ends fall on the same day, Back widens the window by moving only the start and
	 * Forward by moving only the end.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			int hour = 8;// 早上8点
			startCalendar.set(Calendar.HOUR_OF_DAY, hour);
			endCalendar.set(Calendar.HOUR_OF_DAY, hour);
			if (viewId == R.id.ibBackTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					// 如果是同一天,则开始时间前一天
					startCalendar.add(Calendar.DATE, -1);
				} else {
					// 如果是跨天的情况，开始结束时间都往前一天
					startCalendar.add(Calendar.DATE, -1);
					endCalendar.add(Calendar.DATE, -1);
				}
			} else if (viewId == R.id.ibForwordTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) {
					// 如果是同一天,则结束时间下一天
					endCalendar.add(Calendar.DATE, 1);
				} else {
					// 如果是跨天的情况，开始结束时间都往后一天
					startCalendar.add(Calendar.DATE, 1);
					endCalendar.add(Calendar.DATE, 1);
				}
			}

			updateDateLabel();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	/**
	 * Finishes this screen, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP to return to the
	 * main menu; onHide attaches this listener to settingButton and gives that button a home icon.
	 */
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// 退出子菜单模块返回到主菜单界面
			Intent intent = new Intent(SQCXDetailActivity.this,
					MainActivity.class);
			finish();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	/**
	 * Only the end day is shown, so a window from day 3 to day 4 of month 06 reads 06月04日.
	 */
	void updateDateLabel() {
		// 更改当前时间描述
		timeShowView.setText(String.format("%s",
				DateUtil.formatDate(endCalendar.getTime(), "MM月dd日")));
	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {
		// 设置内容视图
		setContentView(R.layout.sq_detail);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		summaryView = (TextView) findViewById(R.id.tvHeji);
		timeShowView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	private void loadData(Date startTime, Date endTime) {
		// Each placeholder is replaced literally: @stcd@ by the trimmed station code, @startTime@
		// and @endTime@ by the time as yyyy-MM-dd HH:mm:ss passed through URLEncoder (the space
		// becomes + and each colon %3A), and @type@ by sqType.
		String url = urlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss"))).replace("@type@", sqType);
		// 加载并呈现数据
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// The first argument given to execute is the URL built above; onResult expects the
				// returned value to be a String[].
				String url = ((String[]) params)[0];
				// 请求URL并返回结果
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this,
						url);
			}

			@Override
			public void onStart() {
				// 创建一个圆形的信息提示条
				progressDialog = createLoadingDialog();
				// This dialog is dismissed at the top of onResult, before any status branch.
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public void onResult(Object result) {
				// results[0] holds the status: success with the JSON array text in results[1],
				// nodata, or anything else with an error message in results[1]. Every branch falls
				// through to the summary, chart and list code with results2, which stays empty
				// unless parsing succeeded, so a failed or empty load clears all three.
				String[] results = (String[]) result;
				// 根据结果状态('success','nodata'或错误)做后续业务处理
				progressDialog.dismiss();
				JSONArray results2 = new JSONArray();
				if (results[0].equals("success")) {// 业务数据请求成功
					// results[1]为业务数据
					try {
						results2 = new JSONArray(results[1]);
					} catch (Exception e) {
						// 转换异常的情况
						results2 = new JSONArray();
						// The listener passed to showAlert calls loadData again with the current
						// calendars; the extra cancel button only closes the dialog.
						AlertDialog alertDialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										loadData(startCalendar.getTime(),
												endCalendar.getTime());
									}
								});
						alertDialog.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.show();
					}
				} else if (results[0]
						.equals("nodata")) {// 业务数据请求成功但没有数据
					AlertDialog.Builder builder = new AlertDialog.Builder(
							SQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(
							R.string.time_nodate,
							DateUtil.formatDate(startCalendar.getTime(),
									"yyyy-MM-dd HH:mm"), DateUtil.formatDate(
									endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog alertDialog = builder.create();
					alertDialog.show();
					// The no-data notice closes itself after 4000 ms, and the isDestroyed check
					// skips that dismiss if the activity has gone in the meantime.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) alertDialog.dismiss();
						}
					}, 4000);

				} else {// 业务错误
					AlertDialog alertDialog = showAlert(results[1],
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadData(startCalendar.getTime(),
											endCalendar.getTime());
								}
							});
					alertDialog.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				}

				/**
				 * 先统计出最近的一次水位，最高水位，最低水位
				 */
				{
					int count = results2.length();
					// Double.MIN_VALUE, the smallest positive double, marks latestZ and maxZ as
					// not yet set, and Double.MAX_VALUE marks minZ as not yet set. optDouble
					// returns Double.MAX_VALUE for a missing or non-numeric Z, and such records
					// are skipped.
					double latestZ = Double.MIN_VALUE;
					double maxZ = Double.MIN_VALUE;
					double minZ = Double.MAX_VALUE;
					String latestTm = "";
					String maxZTm = "";
					String minZTm = "";

					// 遍历数据
					for (int i = 0; i < count; i++) {
						JSONObject item = results2.optJSONObject(i);
						double z = item.optDouble("Z", Double.MAX_VALUE);
						String tm = item.optString("TM", "");
						if (z != Double.MAX_VALUE) {
							// The first record that has a Z counts as the current level, so the
							// array is read newest first. Example: Z values 3.2, 4.1, 2.9 in that
							// order give current 3.20米, highest 4.10米 and lowest 2.90米, each shown
							// with its own TM.
							if (latestZ == Double.MIN_VALUE) {// 第一条记录最新的时间与水位
								latestZ = z;
								latestTm = tm;
							}
							if (z > maxZ) {
								maxZ = z;
								maxZTm = tm;
							}
							if (z < minZ) {
								minZ = z;
								minZTm = tm;
							}
						}
					}

					// 更新界面
					summaryView
							.setText(String
									.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s",
											(latestZ != Double.MIN_VALUE && latestZ != Double.MAX_VALUE) ? NumberFormatUtils
													.formatWithPattern(latestZ,
															"0.00") + "米" : "",
											latestTm
													.equals("") ? ""
													: DateUtil
															.convertDateFormat(latestTm,
																	"yyyy-MM-dd HH:mm",
																	"yyyy年MM月dd日HH时mm分"),
											(maxZ != Double.MIN_VALUE && maxZ != Double.MAX_VALUE) ? NumberFormatUtils
													.formatWithPattern(maxZ,
															"0.00") + "米" : "",
											maxZTm
													.equals("") ? ""
													: DateUtil
															.convertDateFormat(maxZTm,
																	"yyyy-MM-dd HH:mm",
																	"yyyy年MM月dd日HH时mm分"),
											(minZ != Double.MAX_VALUE && minZ != Double.MIN_VALUE) ? NumberFormatUtils
													.formatWithPattern(minZ,
															"0.00") + "米" : "",
											minZTm
													.equals("") ? ""
													: DateUtil
															.convertDateFormat(minZTm,
																	"yyyy-MM-dd HH:mm",
																	"yyyy年MM月dd日HH时mm分")));
				}

				/**
				 * 绘制曲线：新建图层渲染器，数据集
				 */
				{
					// 数据集
					XYMultipleSeriesDataset dataSet = new XYMultipleSeriesDataset();
					// 获取曲线绘制的最小-最大值
					double yMin = Double.MAX_VALUE;
					double yMax = Double.MIN_VALUE;
					TimeSeries series = new TimeSeries("水位", 0);
					if (results2.length() > 0) {
						// Walks the array from its end so points enter the series oldest first; TM
						// has no seconds, hence the :00 appended before parsing. Only points that
						// have a Z update yMin and yMax.
						for (int i = results2.length() - 1; i >= 0; i--) {
							JSONObject item = results2.optJSONObject(i);
							double z = item.optDouble("Z", Double.MAX_VALUE);
							Date date = DateUtil.parseDate(
									item.optString("TM", "") + ":00",
									"yyyy-MM-dd HH:mm:ss", null);
							series.add(date, z);
							// 更新yMin,yMax
							if (z != Double.MAX_VALUE) {
								yMin = Math.min(z, yMin);
								yMax = Math.max(z, yMax);
							}
						}
					}

					long startTime = startCalendar.getTime().getTime();
					long endTime = endCalendar.getTime().getTime();

					// 如果有警戒水位，调整曲线绘制的最大最小值
					if(warningLevel != Double.MAX_VALUE){
						// With a warning level, missing data first falls back to a 0 to 10 range,
						// then the range is stretched to include the level. Example: data 2.1 to
						// 3.4 with level 5.0 gives 2.1 to 5.0, and no data with level 12 gives 0
						// to 12.
						if (yMax == Double.MIN_VALUE) {// 如果取不到数据则设置为0-n
							yMax = 10.0;
						}
						if (yMin == Double.MAX_VALUE) {// 如果取不到数据则设置为0-n
							yMin = 0.0;
						}
						// 调整最大值与最小值
						yMax = Math.max(yMax, warningLevel);
						yMin = Math.min(yMin, warningLevel);
					}

					// 取不到数据时默认范围为0-10
					if (yMax == Double.MIN_VALUE) {
						// Without a warning level, missing data leaves the markers unset, so the 0
						// to 10 default is applied here.
						yMax = 10.0;
					}
					if (yMin == Double.MAX_VALUE) {
						yMin = 0.0;
					}
					
					// The axis top stays at 1.0 or above; readings from 0.2 to 0.6 plot on 0.2 to
					// 1.0.
					if (yMax < 1.0) {
						yMax = 1.0;
					}

					// A two-point series at warningLevel spanning the query window draws the level
					// as a flat line; sqType sk labels it as the flood-limit level and any other
					// type as the warning level.
					TimeSeries wrzSeries = new TimeSeries("sk".equals(sqType) ? "汛限水位" : "警戒水位");
					wrzSeries.add(startTime, warningLevel);
					wrzSeries.add(endTime, warningLevel);
					wrzSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
					dataSet.addSeries(wrzSeries);

					XYMultipleSeriesRenderer xyRender = ChartConfig
							.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);

					// The warning line was added first, so it is series 0 and the water level is
					// series 1 in the two-series renderer, and each takes the renderer entry at
					// its own index.
					dataSet.addSeries(series);
					series.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

					// 设置渲染器
					ChartConfig.configureChart(xyRender, "", "时间", "水位",
							startTime, endTime, yMin, yMax);

					// 清除已有视图，绘制随后生成的新的视图
					chartContainer.removeAllViews();

					// The container was emptied above, so each reload leaves one chart in it
					// instead of adding another beside the old one.
					TimeChart timeChart = new TimeChart(dataSet, xyRender);
					timeChart.setDateFormat("dd日HH:mm");
					timeChart.setTimeFlag(3);
					timeChart.setAllowFormat(true);

					GraphicalView view = new GraphicalView(
							SQCXDetailActivity.this, timeChart);

					chartContainer.addView(view);
				}

				// 创建联动绑定Adapter
				DetailItemAdapter adapter = new DetailItemAdapter(
						SQCXDetailActivity.this, results2);
				// 将Adapter绑定到listView控件
				listView.setAdapter(adapter);
			}
		});
		task.execute(url);
	}

	@Override
	public void onHide() {
		// 设置标题上的文字
		setTitle2(appInfo.optString("APPNAME", ""));
		// 设置显示返回按钮
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		// Uses the views and intent stored by onShow, so onShow must have run before this.
		stationNameView.setText(intent.getStringExtra("stnm"));

		// The template from APPURL carries the @stcd@, @startTime@, @endTime@ and @type@
		// placeholders that loadData replaces.
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);

		// An end hour of 13 or later starts the window at 8:00 the same day; otherwise it starts
		// at 8:00 the day before. Example: end 14:30 gives 8:00 to 15:30 on the same day, and end
		// 09:00 gives 8:00 the previous day to 10:00. set leaves the milliseconds that getInstance
		// took from the current time.
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		int hour = 8;// 默认取8点的数据(包含)
		// 结束时间在13点及以后从当天8点开始查询，否则从前一天8点开始
		if (endTime.getHours() - 1 >= 12) {
			startCalendar.set(endTime.getYear() + 1900, endTime.getMonth(),
					endTime.getDate(), hour, 0, 0);
		} else {
			startCalendar.set(endTime.getYear() + 1900, endTime.getMonth(),
					endTime.getDate(), hour, 0, 0);
			startCalendar.add(Calendar.DAY_OF_YEAR, -1);
		}

		endCalendar.setTime(endTime);
		// The end is moved one hour past the intent's end time.
		endCalendar.add(Calendar.HOUR_OF_DAY, 1);

		updateDateLabel();

		// Both buttons share one listener, which branches on the view id.
		backTimeButton.setOnClickListener(timeClickListener);
		forwardTimeButton.setOnClickListener(timeClickListener);

		settingButton.setOnClickListener(homeClickListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());
	}
}
