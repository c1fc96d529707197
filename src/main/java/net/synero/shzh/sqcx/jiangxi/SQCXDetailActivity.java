/*
 * Shows one station's water levels over a time window. onShow inflates the layout and finds its
 * views. onHide then reads the station, type, warning level and start and end times from the
 * launching intent and calls loadData. loadData fills the APPURL template and runs a
 * JsonRequestTask, and onResult turns the returned JSON array into a current, highest and lowest
 * summary, an achartengine time chart and a SqDetailAdapter list. The back and forward buttons and
 * the retry dialogs reload using the shared startCalendar and endCalendar, and onHide uses views
 * that only onShow assigns.
 */
package net.synero.shzh.sqcx.jiangxi;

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

/**
 * 江西: 测站水位详情。
 */
public class SQCXDetailActivity extends BaseActivity{

	private String urlTemplate;
	private Intent intent;
	ListView detailList;
	private TextView stnmView;
	TextView totalView;
	private TextView timeView;
	FrameLayout chartContainer;
	private String stationCode;
	private String sqType;
	private ImageButton backButton7;
	private ImageButton forwardButton;
	/**
	 * Read from the "wrz" extra; Double.MAX_VALUE means the station has no warning level, so no
	 * warning line is drawn.
	 */
	double warningLevel;
	/**
	 * Bounds of the window being shown; the buttons, the retry dialogs and the no-data message all
	 * read their current values.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	private View.OnClickListener timeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Both ends are pinned to 08:00 first, so each click yields a one-day window from
			// 08:00 to 08:00.
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			if (vid == R.id.ibBackTime) {
				
				// Example: with end at 08:00 on day D, back gives D-2 to D-1 and forward gives D
				// to D+1; any other view id only repins the hours and reloads.
				endCalendar.add(Calendar.DATE, -2);
				startCalendar = (Calendar)endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
				
			} else if (vid == R.id.ibForwordTime) {
								
				startCalendar = (Calendar)endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
			}
			updateTimeText();
			loadData(startCalendar.getTime(), endCalendar.getTime());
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
		setContentView(R.layout.sq_detail);

		stnmView = (TextView) findViewById(R.id.tvStnm);
		detailList = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);

		backButton7 = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

		// Only stored here; the extras are read in onHide.
		intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		stnmView.setText(intent.getStringExtra("stnm"));
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		// Both extras are parsed with seconds, and the results become the first window shown.
		Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		
		startCalendar = Calendar.getInstance(); 
		endCalendar = Calendar.getInstance();
		
		startCalendar.setTime(startTime);
		endCalendar.setTime(endTime);
		
		updateTimeText();
				
		backButton7.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		// The setting button acts as a home button: its text and background were replaced above,
		// and this listener returns to MainActivity.
		settingButton.setOnClickListener(homeClickListener);
		
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	private void loadData(Date startTime, Date endTime) {
		// The times are URL-encoded because they contain a space and colons; the station code is
		// only trimmed.
		String url = urlTemplate.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@type@", sqType);
		
		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// Runs off the UI thread; onResult reads the result as a String array of status
				// and payload.
				return JsonRequestTask.parseResponse(SQCXDetailActivity.this, (String)params[0]);
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public void onResult(Object result) {
				// The dialog was created in onStart, which runs before this callback.
				progressDialog.dismiss();
				// "success" means results[1] holds the JSON array text, "nodata" means the window
				// is empty, and any other status shows results[1] as an error message.
				String[] results = (String[]) result;
				
				JSONArray datas = new JSONArray();
				// The code after this branch runs for every status, so a failed or empty load
				// redraws an empty summary, chart and list.
				if (results[0].equals("success")) {
					try {
						datas = new JSONArray(results[1]);
					} catch (Exception e) {
						datas = new JSONArray();
						AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface paramDialogInterface, int paramInt) {
								loadData(startCalendar.getTime(), endCalendar.getTime());
							}
						});
						dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}						
				} else if (results[0].equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = builder.create();
					dialog.show();
					// The no-data notice closes itself after 4000 ms unless the activity has been
					// destroyed by then.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);
				} else {
					AlertDialog dialog = showAlert(results[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface, int paramInt) {
							loadData(startCalendar.getTime(), endCalendar.getTime());
						}
					});
					dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}				
								
				// MIN_VALUE and MAX_VALUE mark a value that is not yet set; the summary prints a
				// blank for any slot still holding either.
				double maxZ = Double.MIN_VALUE;
				double minZ = Double.MAX_VALUE;
				double currentZ = Double.MIN_VALUE;
				String maxTm = "";
				String minTm = "";
				String currentTm = "";
				
				// Double.MAX_VALUE 表示该时刻无水位数据
				for (int i = 0, len = datas.length(); i < len; i++) {
					JSONObject data = datas.optJSONObject(i);
					// A missing or non-numeric Z reads as Double.MAX_VALUE, and the entry is
					// skipped.
					double temp = data.optDouble("Z", Double.MAX_VALUE);
					String tm = data.optString("TM", "");
					if (temp != Double.MAX_VALUE) {
						// The first valid entry in array order is the current level. Example: Z
						// values 20.1, missing, 19.8 give current 20.1, highest 20.1 and lowest
						// 19.8.
						if(currentZ == Double.MIN_VALUE){
							currentZ = temp;
							currentTm = tm;
						}
						if (temp > maxZ) {
							maxZ = temp;
							maxTm = tm;
						}
						if (temp < minZ) {
							minZ = temp;
							minTm = tm;
						}
					} 
				}
				
				totalView.setText(String.format("当前水位:%s  %s\n最高水位:%s  %s\n最低水位:%s  %s", 
						(currentZ == Double.MIN_VALUE || currentZ == Double.MAX_VALUE ? "" :  NumberFormatUtils.formatWithPattern(currentZ, "0.00")+"米"), 
						(currentTm.equals("") ? "" : DateUtil.convertDateFormat(currentTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")), 
						(maxZ == Double.MIN_VALUE || maxZ == Double.MAX_VALUE ? "" : NumberFormatUtils.formatWithPattern(maxZ, "0.00")+"米"), 
						(maxTm.equals("") ? "" : DateUtil.convertDateFormat(maxTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")), 
						(minZ == Double.MAX_VALUE || minZ == Double.MIN_VALUE ? "" : NumberFormatUtils.formatWithPattern(minZ, "0.00")+"米"), 
						(minTm.equals("") ? "" : DateUtil.convertDateFormat(minTm, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"))));
				
				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				
				double min = Double.MAX_VALUE;
				double max = Double.MIN_VALUE;
				
				TimeSeries timeSeries = new TimeSeries("水位",0);							
	    		if (datas.length() > 0) {
	    			// Points are added from the last element to the first; entries without Z still
	    			// go in as Double.MAX_VALUE but are kept out of the axis range.
	    			for (int i=datas.length()-1; i>=0; i--) {
	    				JSONObject jsonVal = datas.optJSONObject(i);
	    				double jsonTR = jsonVal.optDouble("Z", Double.MAX_VALUE);
	    				// TM carries no seconds, so ":00" is appended to match the parse pattern.
	    				timeSeries.add(DateUtil.parseDate(jsonVal.optString("TM", "") + ":00", "yyyy-MM-dd HH:mm:ss", null), jsonTR);
	    				if (jsonTR != Double.MAX_VALUE) {
	    					min = Math.min(jsonTR, min);
	    					max = Math.max(jsonTR, max);
	    				}
					}
	    		}
				
	    		// The x axis spans the requested window, not the span of the data.
	    		long start = startCalendar.getTime().getTime();
	    		long end = endCalendar.getTime().getTime();
				XYMultipleSeriesRenderer renderer;
	    		// Example: a highest reading of 25.3 with a warning level of 24.0 adds a flat line
	    		// at 24.0 across the window and lowers min to at most 24.0. A warning level of
	    		// 30.0 adds nothing.
	    		if(warningLevel != Double.MAX_VALUE && warningLevel < max) {
					
	    			max = Math.max(max == Double.MIN_VALUE ? 10 : max, warningLevel);
		    		min = Math.min(min == Double.MAX_VALUE ? 0 : min, warningLevel);

		    		TimeSeries warnSeries = new TimeSeries("警戒水位");
		    		warnSeries.add(start, warningLevel);
		    		warnSeries.add(end, warningLevel);
		    		warnSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
		    		
		    		dataset.addSeries(warnSeries);
		    		// The renderer is built for two series here and for one in the else branch,
		    		// matching the series in the dataset.
		    		renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);
	    		} else {
	    			// With no valid reading, the y range falls back to 0 to 10.
	    			max = max == Double.MIN_VALUE ? 10 : max;
		    		min = min == Double.MAX_VALUE ? 0 : min;
		    		renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
	    		}
	    		
	    		dataset.addSeries(timeSeries);	    			    		
	    		timeSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
	    		
	    		ChartConfig.configureChart(renderer, "", "时间", "水位", start, end, min, max);
	    		
	    		// The old chart is removed so that each reload leaves a single chart.
	    		chartContainer.removeAllViews();
	    		TimeChart timeChart = new TimeChart(dataset, renderer);
	    		timeChart.setDateFormat("dd日HH:mm");
	    		timeChart.setTimeFlag(3);
	    		timeChart.setAllowFormat(true);
	    		GraphicalView chartView = new GraphicalView(SQCXDetailActivity.this, timeChart);
	    		chartContainer.addView(chartView);
				
				// Each load installs a new adapter over the same array the chart uses.
				SqDetailAdapter adapter = new SqDetailAdapter(SQCXDetailActivity.this, datas);
				detailList.setAdapter(adapter);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}
		}).execute(new String[] { url });
	}
	
	/**
	 * Shows the window to the hour; it is called after every change to the calendars and before
	 * loading.
	 */
	void updateTimeText() {
		timeView.setText(String.format("%s ~ %s", 
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), 
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}
	
	private View.OnClickListener homeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Finishes this screen, then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which
			// clears activities above an existing MainActivity instance in the task.
			finish();
			Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	};
}
