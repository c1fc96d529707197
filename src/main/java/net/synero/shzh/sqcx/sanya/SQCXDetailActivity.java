/*
 * Shows one station's water level over a time window as a time chart with an optional
 * warning-level line, plus a list of the returned records. onShow binds the views and keeps the
 * intent, then onHide reads the station, window and summary from that intent and calls loadData.
 * The two arrow buttons shift the shared start and end calendars by a day and call loadData again.
 * loadData fills the URL template from the app info and runs a JsonRequestTask; its onResult
 * rebuilds both the chart and the list from the returned JSON array, and shows a retry or notice
 * dialog when the request fails.
 */
package net.synero.shzh.sqcx.sanya;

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
import net.synero.util.JsonUtils;

import org.achartengine.GraphicalView;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测站水位详情：水位过程线和数据列表
 */
public class SQCXDetailActivity extends BaseActivity {
	/**
	 * Holds the chart; its child views are replaced on every load.
	 */
	FrameLayout chartContainer;
	private String stationCode;
	private String urlTemplate;
	private String queryType;	
	private TextView stationNameView, sumView, timeView;
	ListView detailList;
	private JSONObject jsonData = null;
	private ImageButton backButton10,forwardButton;
	/**
	 * Current query window. The buttons and every retry read and replace these, so the label, the
	 * URL and the chart's X axis all follow them.
	 */
	Calendar startCalendar, endCalendar;
	/**
	 * Warning level from the intent. Double.MAX_VALUE means none was given, and then no warning
	 * line is drawn.
	 */
	double warningLevel;
	private View.OnClickListener timeClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int i=v.getId();
			//起止时间对齐到8时
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			switch(i){
			case R.id.ibBackTime:
				//时间段前移一天
				endCalendar.add(Calendar.DAY_OF_MONTH, -1);
				endCalendar.add(Calendar.DAY_OF_MONTH, -1);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				updateTimeLabel();
				
				loadData(startCalendar.getTime(),endCalendar.getTime());
				break;
			case R.id.ibForwordTime:
				//时间段后移一天
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				updateTimeLabel();
				
				loadData(startCalendar.getTime(),endCalendar.getTime());
				break;
				
			}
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
		// Binds the views and keeps the intent. onHide uses these fields, so this must run before
		// it.
		setContentView(R.layout.sq_detail_sy_hd);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		detailList = (ListView) findViewById(R.id.yq_detail_list);
		sumView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		
		chartContainer = (FrameLayout) this.findViewById(R.id.vGraphic);
		backButton10 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = this.getIntent();
		
	}

	@Override
	public final void onHide() {
		this.setTitle2(this.appInfo.optString("APPNAME", ""));
		this.showBackButton();
		this.showSettingButton();
		
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_home);
		
		this.stationNameView.setText(intent.getStringExtra("stnm"));
		
		urlTemplate = this.appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		queryType = intent.getStringExtra("sqType");
		// Without a "wrz" extra, the Double.MAX_VALUE default marks the warning level as absent.
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		Date startDate = DateUtil.parseDate(intent.getStringExtra("startTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		Date endDate = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(startDate);
		endCalendar.setTime(endDate);
		updateTimeLabel();
		// Optional summary record. Its Z and WRZ each add a part to the summary text, but only
		// when the formatted value is non-empty.
		String jsonStr = intent.getStringExtra("JSON_DATA");
		if (!TextUtils.isEmpty(jsonStr)) {
			try {
				jsonData = new JSONObject(jsonStr);
	        	JSONObject t = jsonData;
				StringBuffer contentBuffer =new StringBuffer();
				// TM arrives precise to the minute and is shown as day, hour and minute.
				String tm = DateUtil.convertDateFormat(t.optString("TM"), "yyyy-MM-dd HH:mm", "dd日HH时mm分");
				String stationZ = JsonUtils.getFormattedDouble(t, "Z", "#0.00");
				String stationWrz = JsonUtils.getFormattedDouble(t, "WRZ", "#0.00");
				if(!TextUtils.isEmpty(stationZ)){					
					contentBuffer.append("当前水位:").append(stationZ).append("米,").append("  "+tm+";");
				}
				if(!TextUtils.isEmpty(stationWrz)){
					contentBuffer.append("\n警戒水位:").append(stationWrz);
				}
					sumView.setText(contentBuffer.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		((TextView) findViewById(R.id.tvKr)).setText("警戒水位");
		// Both buttons share one listener, which tells them apart by view id.
		backButton10.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		this.settingButton.setOnClickListener(this.homeClickListener);
		
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}
	
	private void loadData(Date startDate, Date endDate) {
		//获取URL
		String startTime = DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm:ss");
		String endTime = DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm:ss");
		// Fills the @stcd@, @startTime@, @endTime@ and @type@ placeholders; the station code is
		// trimmed first.
		String url = urlTemplate.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(startTime))
				.replace("@endTime@", URLEncoder.encode(endTime))
				.replace("@type@", queryType);
		
		//执行查询
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TaskCallback() {
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// Receives the single URL passed to execute below.
				String[] urls = (String[]) params;
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, urls[0]);
			}

			@Override
			public void onStart() {
				// The loading dialog shown here is dismissed first thing in onResult.
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				// r[0] is the state. r[1] holds the JSON text on success, or the message
				// otherwise.
				String[] r = (String[]) result;
				progressDialog.dismiss();
				//显示错误提示
				String state = r[0];
				// Starts empty so that on any failure the chart and list below are still rebuilt,
				// with no points.
				JSONArray array = new JSONArray();
				if (state.equals("success")) {
					try {
						array = new JSONArray(r[1]);
					} catch (Exception e) {
						array = new JSONArray();						
						// A parse failure offers a retry that reloads the current window, or a
						// cancel that only closes the dialog.
						AlertDialog dialog = showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
	
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										loadData(startCalendar.getTime(), endCalendar.getTime());
									}
	
								});
						dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(final DialogInterface dialog, int which) {
								dialog.dismiss();	
							}
						});
						dialog.show();
					}
				} 
				else if(state.equals("nodata")){
					AlertDialog.Builder  dialogBuilder=new AlertDialog.Builder(SQCXDetailActivity.this);
					dialogBuilder.setTitle(R.string.tishi);
					dialogBuilder.setMessage(getString(R.string.time_nodate, 
							DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
									DateUtil.formatDate(endCalendar.getTime(),  "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog1= dialogBuilder.create();
					dialog1.show();
					// The no-data notice closes itself after 4000 ms unless the activity is
					// already destroyed.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (!isDestroyed()) dialog1.dismiss();
						}
					}, 4000);
				}
				else 
				{
					AlertDialog dialog = showAlert(r[1],
							new DialogInterface.OnClickListener() {
	
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadData(startCalendar.getTime(), endCalendar.getTime()); 
								}
	
							});
					dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();	
						}
					});
					dialog.show();
				}

				//创建图表
				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				// The start values make any real reading replace them. If no reading does, the
				// range falls back to 0 to 10 below.
				double max = Double.MIN_VALUE; 
				double min = Double.MAX_VALUE; 
				//重新创建初始化要显示的一条线
				TimeSeries series = new TimeSeries("当前水位", 0);
				if (array.length() > 0) {
					// Walks the array from the last element to the first.
					for (int i = array.length() - 1; i >= 0; i--) {
						JSONObject t = array.optJSONObject(i);
						// A missing Z is still plotted, as Double.MAX_VALUE, but is kept out of
						// the Y range.
						double z = t.optDouble("Z", Double.MAX_VALUE);
						series.add(DateUtil.parseDate(t.optString("TM", "") + ":00",
								"yyyy-MM-dd HH:mm:ss", null), z);
						if (z != Double.MAX_VALUE) {
							min = Math.min(z, min);
							max = Math.max(z, max);
						}
					}
				}					
				//获取标尺的值
				long startX = startCalendar.getTime().getTime();
				long endX = endCalendar.getTime().getTime();
				XYMultipleSeriesRenderer renderer;
				//结合警戒水位算出Y值的最大值和最小值
				if(warningLevel != Double.MAX_VALUE){	
					if(max == Double.MIN_VALUE)max=10;
		        	if(min == Double.MAX_VALUE)min=0;
					max = Math.max(max, warningLevel);
					min = Math.min(min, warningLevel);
					// Drawn as a flat line across the whole window. It is added before the level
					// series, so the renderer gets two colours.
					TimeSeries warningSeries = new TimeSeries("警戒水位");
					warningSeries.add(startX, warningLevel);
					warningSeries.add(endX, warningLevel);
					warningSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
					dataset.addSeries(warningSeries);
					renderer = ChartConfig.createRenderer(
							ChartConfig.SERIES_COLORS_ALT, 2);
				} else {
					if(max == Double.MIN_VALUE)max=10;
		        	if(min == Double.MAX_VALUE)min=0;
					renderer = ChartConfig.createRenderer(
							ChartConfig.SERIES_COLORS, 1);
				}

				renderer.setLabelsTextSize(getResources().getDimension(R.dimen.syq_chart_label_size));

				// The level series comes last; with a warning line it is the second series.
				dataset.addSeries(series);
				series.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);

				// 配置
				ChartConfig.configureChart(renderer, "", "时间", "水位", startX,
						endX, min, max);

				// The old chart is removed so that repeated loads don't stack views.
				chartContainer.removeAllViews();
				TimeChart chart = new TimeChart(dataset, renderer);
				chart.setDateFormat("dd日HH:mm");
				chart.setTimeFlag(3);
				chart.setAllowFormat(true);
				//创建图表
				GraphicalView chartView = new GraphicalView(
						SQCXDetailActivity.this, chart);
				chartContainer.addView(chartView);
				
				// 下边的列表
				SkDetailAdapter adapter = new SkDetailAdapter(
						SQCXDetailActivity.this, array);
				detailList.setAdapter(adapter);
				
			}

			@Override
			public void onProgress(Object... progress) {
				
			}
		});
		task.execute(new String[]{url});
	}
	
	/**
	 * The launching intent, stored in onShow and read in onHide.
	 */
	private Intent intent;

	/**
	 * 点击主页按钮时关闭本页并返回主界面
	 */
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Closes this page, then brings MainActivity to the front and clears any activities
			// above it.
			finish();
			Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
	/**
	 * Shows the window to the hour, matching the 8 o'clock alignment used by the buttons.
	 */
	final void updateTimeLabel() {
		timeView.setText(String.format(
				"%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
		
	}
}
