/*
 * Shows one station's readings over an hourly time window: a summary text with the current,
 * highest and lowest values, a time chart and a list, all rebuilt from one JSON array per request.
 * onShow binds the views and keeps the launching intent. onHide then reads the station and window
 * from it, reads an optional SHOWCONTRL object to pick the value field and labels, and calls
 * loadData. loadData fills the URL template, fetches in the background and redraws all three views
 * in onResult. The day buttons move or widen the window and load again, and the dialog buttons
 * retry the same window.
 */
package net.synero.shzh.xianqingxx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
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
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class XQXXDetailActivity extends BaseActivity {

	private Intent intent;
	private String apiUrl;

	ListView detailList;
	TextView totalView;
	private TextView timeShowView;
	private TextView stationName;
	FrameLayout graphicContainer;
	private ImageButton backButton20;
	private ImageButton forwardButton;

	private String stationCode;

	/**
	 * Window bounds shared by loadData's callbacks, the summary, the chart x range and the day
	 * buttons; kept on whole hours.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	
	private String sqType;
	private double wrz;
	/**
	 * Null means the SALT field and default labels are used, and dataKey and dataName then stay
	 * empty.
	 */
	JSONObject showControl = null;
	String dataKey = "";
	String dataName = "";
	private String dataUnit = "";

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}
	
	@Override
	public final void onShow() {
		// onHide uses the views and intent captured here, so it depends on onShow having run
		// first.
		setContentView(R.layout.xianqingxx_detail);

		stationName = (TextView) findViewById(R.id.tvStnm);
		detailList = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);

		timeShowView = (TextView) findViewById(R.id.tvTimeShow); // 用来显示时间
		graphicContainer = (FrameLayout) findViewById(R.id.vGraphic);

		backButton20 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		
		stationName.setText(intent.getStringExtra("stnm"));
		apiUrl = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		wrz = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		JSONObject appExt = getAppExt();
		if (appExt != null) {
			showControl = appExt.optJSONObject("SHOWCONTRL");
			TextView dataNameView = (TextView) findViewById(R.id.tvZ);
			if (showControl != null) {
				dataKey = showControl.optString("KEY");
				dataName = showControl.optString("NAME");
				dataUnit = showControl.optString("DATA_UNIT", "");
				if (StringUtils.isNotBlank(dataName)) {
					// Only a non-blank NAME replaces the column header text.
					dataNameView.setText(dataName);
				}
			}
		}
		// startDate and endDate are dereferenced below, so both extras must be present and parse
		// with this seconds pattern.
		Date startDate = DateUtil.parseDate(intent.getStringExtra("startTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		Date endDate = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// Copies date and hour only and zeroes minutes and seconds, so 14:37:10 becomes 14:00:00
		// on the same day. Date.getYear counts from 1900, which is why 1900 is added.
		startCalendar.set(startDate.getYear() + 1900, startDate.getMonth(),
				startDate.getDate(), startDate.getHours(), 0, 0);
		endCalendar.set(endDate.getYear() + 1900, endDate.getMonth(),
				endDate.getDate(), endDate.getHours(), 0, 0);
		updateTimeText();
		backButton20.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		settingButton.setOnClickListener(homeClickListener);
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	/**
	 * 按时间段加载站点数据
	 */
	private void loadData(Date startTime, Date endTime) {

		// The template's @stcd@, @startTime@ and @endTime@ markers are replaced, and the times are
		// URL-encoded so the space and colons survive in the query.
		String url = apiUrl.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(
						startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(
						endTime, "yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask().setCallback(new TaskCallback() {
			
			// Held in the callback so that onResult can dismiss the dialog that onStart opened.
			ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog= createLoadingDialog();
	            progressDialog.show();
			}

			@Override
			public void onProgress(Object... values) {
			}

			@Override
			public Object runInBackground(Object... params) {
				// execute(url) passes the URL as the only element of the params array.
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(XQXXDetailActivity.this, url);
			}

			@Override
			public void onResult(Object result) {
				// Index 0 holds the status, and index 1 holds either the JSON text or a message to
				// show.
				String[] cglAsyResult = (String[]) result;
				progressDialog.dismiss();// 隐藏进度条
				String status = cglAsyResult[0];
				
				// Stays empty on every non-success path, so the summary, chart and list below are
				// still rebuilt and keep nothing from the previous window.
				JSONArray dataList = new JSONArray();
				if (status.equals("success")) {
					try {
						dataList = new JSONArray(cglAsyResult[1]);
					} catch (Exception ex) {
						dataList = new JSONArray(); // 避免下面解析出错，再次处理
						AlertDialog alert = showAlert(
								getString(R.string.dataparseerror),
								reloadBtnListener);

						alert.setButton(getString(R.string.cancel),
								cancelBtnListener);
						alert.show();
					}

				} else if (status.equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							XQXXDetailActivity.this);
					
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startCalendar.getTime(),
									"yyyy-MM-dd HH:mm"), DateUtil.formatDate(
									endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = builder.create();
					dialog.show();
					// Closes the no-data notice after 4 seconds, skipping it if the activity was
					// destroyed in the meantime.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4 * 1000);
				} else {
					AlertDialog alert = showAlert(cglAsyResult[1],
							reloadBtnListener);

					alert.setButton(getString(R.string.cancel),
							cancelBtnListener);
					alert.show();
				}

				// 更新统计信息
				{

					// Double.MAX_VALUE marks a missing reading, because it is the optDouble
					// default below. The MIN_VALUE and MAX_VALUE starting values mean nothing was
					// found yet, and they turn into empty strings in the text.
					double max = Double.MIN_VALUE;
					double min = Double.MAX_VALUE;
					String minmaxtime = "";
					String maxtime = "";
					double current = Double.MIN_VALUE;
					String currenttime = "";
					int iCount = dataList.length();
					
					String dataWord= "\u76d0\u5ea6";
					if(!TextUtils.isEmpty(dataName)){
						dataWord = dataName;
					}
					StringBuffer sbTotal = new StringBuffer();
					// Three lines with two %s each, a value and its time, filled in by
					// String.format at the end.
					sbTotal.append("\u5f53\u524d").append(dataWord).append(":%s %s");
					sbTotal.append("\n\u6700\u9ad8").append(dataWord).append(":%s %s");
					sbTotal.append("\n\u6700\u4f4e").append(dataWord).append(":%s %s");
							
					String totalPattern = sbTotal.toString();
					{
						// The first non-missing item in array order becomes current, and max and
						// min track every valid item. For example, the values 3.2, 5.1 and 2.8
						// give current 3.2, max 5.1 at the second item's TM and min 2.8 at the
						// third item's TM.
						for (int i = 0; i < iCount; i++) {
							JSONObject jo = dataList.optJSONObject(i);
							double data = jo.optDouble("SALT", Double.MAX_VALUE);
							if(!TextUtils.isEmpty(dataKey)){
								data = jo.optDouble(dataKey, Double.MAX_VALUE);
							}
							String tm = jo.optString("TM", "");
							// 查询最大，最小值的时间
							if (data != Double.MAX_VALUE) {
								if(current == Double.MIN_VALUE){
									currenttime = tm;
									current = data;
								}
								if (data > max) {
									max = data;
									maxtime = tm;
								}
								if (data < min) {
									min = data;
									minmaxtime = tm;
								}
							}					
						}	
						
						// Formatted with two decimals, or empty when no valid reading was found.
						String currentTm = current == Double.MIN_VALUE || current == Double.MAX_VALUE? "" :  NumberFormatUtils
								.formatWithPattern(Double.valueOf(current), "0.00");
						
						// The converter only ever receives non-empty TM strings, and empty times
						// stay empty.
						if( currenttime.equals("") )
							currenttime = "";
						else
							currenttime =  DateUtil.convertDateFormat(currenttime, "yyyy-MM-dd HH:mm", "yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206");
						
						
						String maxTm = max == Double.MIN_VALUE  || max == Double.MAX_VALUE ? "" :  NumberFormatUtils
								.formatWithPattern(Double.valueOf(max), "0.00");
						
						if( maxtime.equals("") )
							maxtime = "";
						else
							maxtime =  DateUtil.convertDateFormat(maxtime, "yyyy-MM-dd HH:mm", "yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206");
						
						
						String minTm = min == Double.MAX_VALUE  || min == Double.MIN_VALUE ? "" :  NumberFormatUtils
								.formatWithPattern(Double.valueOf(min), "0.00");
						
						if( minmaxtime.equals("") )
							minmaxtime = "";
						else
							minmaxtime =  DateUtil.convertDateFormat(minmaxtime, "yyyy-MM-dd HH:mm", "yyyy\u5e74MM\u6708dd\u65e5HH\u65f6mm\u5206");
						
						totalView.setText( String.format(totalPattern, currentTm, currenttime
								, maxTm, maxtime
								, minTm, minmaxtime
								));
					}
				}
				// 更新图表
				{
					XYMultipleSeriesDataset series_dataset = new XYMultipleSeriesDataset();
					double yMax = Double.MIN_VALUE;
					double yMin = Double.MAX_VALUE;
					// With a show-control object the title is its NAME, even when that is blank.
					String seriesTitle = "\u76d0\u5ea6";
					if(showControl != null){
						seriesTitle = dataName;
					}
					TimeSeries series = new TimeSeries(seriesTitle, 0);
				
					if (dataList.length() > 0) {
						int iCount = dataList.length();
						JSONObject dataItem = null;
						double dblVal = 0;
						String strTime = "";
						yMin = Double.MAX_VALUE;
						yMax = Double.MIN_VALUE;
						// Walks the array from last to first, so points are added in reverse array
						// order.
						for (int i = iCount - 1; i >= 0; i--) {
							dataItem = dataList.optJSONObject(i);
							// Reads the SHOWCONTRL key when set (else SALT), like the summary and
							// list. Missing values are still added to the series as MAX_VALUE
							// points but are left out of the y range.
							dblVal = dataItem.optDouble(TextUtils.isEmpty(dataKey) ? "SALT" : dataKey, Double.MAX_VALUE);
							// TM has no seconds, so ":00" is appended to match the parse pattern.
							strTime = new StringBuilder(dataItem.optString("TM", "")).append(":00").toString();
							
							series.add(DateUtil.parseDate(strTime, 
									"yyyy-MM-dd HH:mm:ss", null), dblVal);
							if(dblVal != Double.MAX_VALUE){
								yMin = Math.min(dblVal, yMin);
								yMax = Math.max(dblVal, yMax);
							}
						}
					}

					// 设置显示范围
					long xMin = startCalendar.getTime().getTime();
					// The x range follows the requested window rather than the data. With no valid
					// points, yMin and yMax keep their starting sentinel values.
					long xMax = endCalendar.getTime().getTime();
					int[] chartStyle = ChartConfig.SERIES_COLORS;
					int textSize = 1;
					XYMultipleSeriesRenderer renderer = ChartConfig.createRenderer(chartStyle, textSize);

					series_dataset.addSeries(series);
					series.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

					ChartConfig.configureChart(renderer, "", "\u65f6\u95f4", seriesTitle,
							xMin, xMax, yMin, yMax);
					
					// The old chart is removed so that each load leaves a single chart view.
					graphicContainer.removeAllViews();

					TimeChart chart = new TimeChart(series_dataset, renderer);
					chart.setDateFormat("dd\u65e5HH:mm");
					chart.setTimeFlag(3);
					chart.setAllowFormat(true);
					GraphicalView graphicalView = new GraphicalView(
							XQXXDetailActivity.this, chart);
					graphicContainer.addView(graphicalView);
				}
				// 更新列表
				{
					// A new adapter is created per load and given the same show-control object, so
					// the list shows the same field as the summary and the chart.
					SqDetailAdapter adapter = new SqDetailAdapter(
							XQXXDetailActivity.this, dataList);
					adapter.setShowControl(showControl);
					detailList.setAdapter(adapter);
				}

			}
		}).execute(url);
	}

	// 上一天 ，下一天 ,Update时间
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int viewId = v.getId();		
			// Both ends snap to 08:00 before moving. On the same day of year, back moves the start
			// one day earlier and forward moves the end one day later, widening the window.
			// Otherwise both ends shift by one day. For example, a window of 08:00 to 08:00 on one
			// day becomes a one-day window after back.
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			if (viewId == R.id.ibBackTime) {				
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) { // 同一天
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
				}
			} else if (viewId == R.id.ibForwordTime) {
				if (startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar
						.get(Calendar.DAY_OF_YEAR)) { // 同一天
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, 1);
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}

			updateTimeText();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	/**
	 * Shows both bounds to the hour and is called after every window change.
	 */
	final void updateTimeText() {
		timeShowView.setText(String.format("%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy\u5e74MM\u6708dd\u65e5HH\u65f6"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy\u5e74MM\u6708dd\u65e5HH\u65f6")));
	}

	// 返回首界面
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes this screen, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
			// clears activities above an existing MainActivity instance in the task.
			finish();

			Intent intent = new Intent(XQXXDetailActivity.this,
					MainActivity.class);
			// 设置跳转到旧示例开启，之前就运行的Activity中的标志
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	// 重新加载数据
	private DialogInterface.OnClickListener reloadBtnListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Retries the request with the current window.
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	// 关闭提示框
	private DialogInterface.OnClickListener cancelBtnListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};
}
