/*
 * Shows the water-level history for one station over a time window. The window starts as the
 * Intent's startTime/endTime and is stepped one day at a time by the back and forward buttons.
 * onShow binds the views and captures the Intent, and onHide must run after it, because it reads
 * extras into the fields and starts the first load. Each load fills the URL template, fetches JSON
 * in the background, and then refreshes three things from the same array: the summary text
 * (current/highest/lowest), the chart and the list. On error or "nodata" an empty array is used,
 * so old results are cleared.
 */
package net.synero.shzh.sqcx.taizhou;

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
import net.synero.shzh.yqcx.taizhou.StnmDetailActivity;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 水情查询详情
 * 
 */
public class SQCXDetailActivity extends BaseActivity {
	private Intent intent;

	ListView detailList;
	private ImageButton backButton13, forwardButton;
	TextView totalView;
	private TextView timeView, stnmView;
	/**
	 * The query window, shared by loading, the title text, the retry in showError and the no-data
	 * message.
	 */
	Calendar startCalendar, endCalendar;

	String stationCode, stationName;
	private String sqType, urlTemplate;
	FrameLayout chartContainer;
	/**
	 * The warning level; Double.MAX_VALUE means none was passed, and then no warning line is
	 * drawn.
	 */
	double warnLevel;

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.sq_detail);
		stnmView = (TextView) findViewById(R.id.tvStnm);
		detailList = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton13 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.stnm_sx);

		stationName = intent.getStringExtra("stnm");
		stnmView.setText(stationName);
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		// Without a "wrz" extra this stays Double.MAX_VALUE, which updateChart reads as no warning
		// level.
		warnLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		Date startDate = DateUtil.parseDate(
				intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss",
				null);
		Date endDate = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		endCalendar.setTime(endDate);

		updateTimeText();
		backButton13.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		settingButton.setOnClickListener(stationClickListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());

	}

	// 点击前一天、后一天时触发
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			// Both ends are pinned to hour 8; minutes are left unchanged. Example: a window of day
			// D 08:00 to D+1 08:00 becomes D-1 to D on back, and D+1 to D+2 on forward.
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			if (id == R.id.ibBackTime) {
				endCalendar.add(Calendar.DAY_OF_MONTH, -2);
				// The start is a clone taken from the moved end, so the two calendars never share
				// one instance.
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			} else if (id == R.id.ibForwordTime) {
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			updateTimeText();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	// 点击站名时转到站名查询界面
	private View.OnClickListener stationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This detail screen is closed before the station screen opens, so going back does not
			// return here.
			finish();
			Intent intent = new Intent(SQCXDetailActivity.this,
					StnmDetailActivity.class);
			intent.putExtra("stcd", stationCode);
			intent.putExtra("stnm", stationName);
			intent.putExtra("url", appInfo.optString("APPEXT"));
			startActivity(intent);
		}
	};

	private void loadData(Date startTime, Date endTime) {
		// Fills the @stcd@, @startTime@, @endTime@ and @type@ placeholders. The times are
		// URL-encoded, so the space becomes "+" and each colon "%3A".
		String url = urlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace("@type@", sqType);

		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String[] arr = (String[]) params;
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, arr[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... params) {

			}

			@Override
			public void onResult(Object result) {
				// The result is a pair: arr[0] is "success", "nodata" or another status, and
				// arr[1] is the JSON text or an error message.
				String[] arr = (String[]) result;
				progressDialog.dismiss();
				String type = arr[0];
				JSONArray dataArr = new JSONArray();

				if (type.equals("success")) {
					try {
						dataArr = new JSONArray(arr[1]);
					} catch (Exception e) {
						dataArr = new JSONArray();
						showError(getString(R.string.dataparseerror));
					}
				} else if (type.equals("nodata")) {
					showNoDataDialog();
				} else {
					showError(arr[1]);
				}

				// These run even after an error or "nodata", with an empty array, so the summary,
				// chart and list are reset.
				updateSummary(dataArr);
				updateChart(dataArr);

				DetailAdapter adapter = new DetailAdapter(
						SQCXDetailActivity.this, dataArr);
				detailList.setAdapter(adapter);
			}

		}).execute(url);
	}

	private void showError(String message) {
		AlertDialog dialog = showAlert(message,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retrying reuses the current calendars, so it reloads the same window
						// that failed.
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

	// 设置当前水位、最高水位、最低水位
	private void updateSummary(JSONArray dataArr) {
		// The sentinels mark "not seen". cur takes the first valid Z in array order, and Zmax/Zmin
		// track the extremes together with their times.
		double Zmax = Double.MIN_VALUE, Zmin = Double.MAX_VALUE, cur = Double.MIN_VALUE;
		String TMmax = "", TMmin = "", TMcur = "";

		for (int i = 0, len = dataArr.length(); i < len; i++) {
			JSONObject item = dataArr.optJSONObject(i);
			// A missing or non-numeric Z reads as Double.MAX_VALUE and is skipped.
			double Z = item.optDouble("Z", Double.MAX_VALUE);
			String tm = item.optString("TM", "");

			if (Z != Double.MAX_VALUE) {
				if (cur == Double.MIN_VALUE) { // 当前
					cur = Z;
					TMcur = tm;
				}
				if (Z > Zmax) { // 最高
					Zmax = Z;
					TMmax = tm;
				}
				if (Z < Zmin) { // 最低
					Zmin = Z;
					TMmin = tm;
				}
			}
		}

		// Any value still at its sentinel prints as an empty field, so an empty array gives three
		// labels with blanks.
		String display = String.format(
				"当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s",
				cur == Double.MIN_VALUE || cur == Double.MAX_VALUE ? "" :
						NumberFormatUtils.formatWithPattern(cur, "0.00") + "米",
				TMcur.equals("") ? "" : DateUtil.convertDateFormat(TMcur,
						"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
				Zmax == Double.MIN_VALUE || Zmax == Double.MAX_VALUE ? "" :
						NumberFormatUtils.formatWithPattern(Zmax, "0.00") + "米",
				TMmax.equals("") ? "" : DateUtil.convertDateFormat(TMmax,
						"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
				Zmin == Double.MAX_VALUE || Zmin == Double.MIN_VALUE ? "" :
						NumberFormatUtils.formatWithPattern(Zmin, "0.00") + "米",
				TMmin.equals("") ? "" : DateUtil.convertDateFormat(TMmin,
						"yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"));

		totalView.setText(display);
	}

	// 设置图表
	private void updateChart(JSONArray dataArr) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer;
		double yMin = Double.MAX_VALUE, yMax = Double.MIN_VALUE;

		// 设置数据
		TimeSeries series = new TimeSeries("水位", 0);
		if (dataArr.length() > 0) {
			// Points are added in the reverse of the response order.
			for (int i = dataArr.length() - 1; i >= 0; i--) { // 逆序遍历
				JSONObject item = dataArr.optJSONObject(i);
				double Z = item.optDouble("Z", Double.MAX_VALUE);
				// The TM value is in minute precision, so ":00" is appended to match the seconds
				// pattern.
				Date tm = DateUtil.parseDate(item.optString("TM", "") + ":00",
						"yyyy-MM-dd HH:mm:ss", null);
				series.add(tm, Z);

				if (Z != Double.MAX_VALUE) {
					yMin = Math.min(Z, yMin);
					yMax = Math.max(Z, yMax);
				}
			}
		}
		long time1 = startCalendar.getTime().getTime();
		long time2 = endCalendar.getTime().getTime();
		// The warning line is drawn only when a level was passed and it lies below the highest
		// reading. Example: readings 3.2–4.5 with a warning of 4.0 give a y-range of 3.2–4.5, a
		// flat line at 4.0 across the window, and a two-colour renderer.
		if (warnLevel != Double.MAX_VALUE && warnLevel < yMax) { // 普通和警戒水位切换
			yMax = Math.max(yMax == Double.MIN_VALUE ? 10 : yMax, warnLevel);
			yMin = Math.min(yMin == Double.MAX_VALUE ? 0 : yMin, warnLevel);
			TimeSeries waringSeries = new TimeSeries("警戒水位");
			waringSeries.add(time1, warnLevel);
			waringSeries.add(time2, warnLevel);
			waringSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
			dataset.addSeries(waringSeries);
			renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);
		} else {
			// With no valid readings, the axis falls back to the range 0–10.
			yMax = yMax == Double.MIN_VALUE ? 10 : yMax;
			yMin = yMin == Double.MAX_VALUE ? 0 : yMin;

			renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
		}
		dataset.addSeries(series);
		series.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
		// The x-axis spans the query window itself, not the span of the data, so gaps at either
		// end stay visible.
		ChartConfig.configureChart(renderer, "", "时间", "水位", time1, time2,
				yMin, yMax);

		// The previous chart view is removed so that repeated loads do not stack charts.
		chartContainer.removeAllViews();
		TimeChart chart = new TimeChart(dataset, renderer);
		chart.setDateFormat("dd日HH:mm");
		chart.setTimeFlag(3);
		chart.setAllowFormat(true);

		GraphicalView chartView = new GraphicalView(this, chart);
		chartContainer.addView(chartView);
	}

	// 更新时间文本
	final void updateTimeText() {
		String startTime = DateUtil.formatDate(startCalendar.getTime(),
				"yyyy年MM月dd日HH时");
		String endTime = DateUtil.formatDate(endCalendar.getTime(),
				"yyyy年MM月dd日HH时");

		timeView.setText(String.format("%s ~ %s", startTime, endTime));
	}

	/**
	 * 显示无数据的提示框
	 */
	private void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tishi);
		builder.setMessage(getString(R.string.time_nodate,
				DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
		final AlertDialog dialog = builder.create();
		dialog.show();

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The dialog closes itself after 4000 ms, unless the activity has been destroyed
				// by then.
				if (!isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}
}
