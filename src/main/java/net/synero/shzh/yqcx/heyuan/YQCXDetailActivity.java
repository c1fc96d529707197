/*
 * Shows one station's rainfall over a time window as a total, an hourly bar chart and a per-record
 * list, all rebuilt from one JSON request. onHide takes the station and window from the launching
 * Intent and starts the first load. It uses the views and Intent captured in onShow. loadData
 * fills the URL template and runs JsonRequestTask, whose callback shows a loading dialog and then
 * sorts the result by status. The back and forward buttons shift the window by whole days anchored
 * at 08:00 and reload.
 */
package net.synero.shzh.yqcx.heyuan;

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
	
	private String urlTemplate;

	private Intent intent;
	
	/** 界面控件 */
	private ImageButton backButton22;
	private TextView timeView;
	private TextView totalView;
	private ListView listView;

	/** 图形显示 */
	private FrameLayout chartContainer;
	private ImageButton forwordButton;
	/**
	 * The current query window. The result callback, the chart and the retry dialogs read it, and
	 * the time buttons replace it.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	
	private String stationCode;
	String stationName;
	TextView stationNameView;
	
	@Override
	public final void onOpen() {
		
	}

    private void loadData(Date start, Date end) {
    	// The station code is trimmed, and both times are formatted as yyyy-MM-dd HH:mm:ss and
    	// URL-encoded, so the space inside each time is encoded too.
    	String url = this.urlTemplate.replace("@stcd@", stationCode.trim());
    	url = url.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(start, "yyyy-MM-dd HH:mm:ss")));
    	url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(end, "yyyy-MM-dd HH:mm:ss")));
    	new JsonRequestTask()
    		.setCallback(new TaskCallback() {

    			ProgressDialog progressDialog;
    			
				@Override
				public Object runInBackground(Object... params) {
					String url = ((String[])params)[0];
					String[] result = JsonRequestTask.parseResponse(YQCXDetailActivity.this, url);
					return result;
				}

				@Override
				public void onStart() {
					progressDialog = createLoadingDialog();
			    	progressDialog.show();
				}

				@SuppressWarnings("deprecation")
				@Override
				public void onResult(Object result) {
					// info[0] holds the status (success, nodata or anything else) and info[1]
					// holds the JSON text or an error message.
					String info[] = (String[]) result;
					progressDialog.dismiss();
					// Starts empty so that every failure path still reaches the blocks below,
					// which then show an empty total and clear the chart and list.
					JSONArray data = new JSONArray();
					if (info[0].equals("success")) {
						try {
							data = new JSONArray(info[1]);
						} catch (Exception e) {
							data = new JSONArray();
							// A parse failure offers a retry that reloads the current window, plus
							// a cancel button.
							AlertDialog builder = showAlert(
									getString(R.string.dataparseerror),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface listener,
												int which) {
											loadData(startCalendar.getTime(), endCalendar.getTime());
										}
									});
							builder.setButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface listener,
												int which) {
											listener.dismiss();
										}
									});
							builder.show();
						}
					} else if (info[0].equals("nodata")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(YQCXDetailActivity.this);
						builder.setTitle(R.string.tishi);
						builder.setMessage(getString(R.string.time_nodate,
								DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"),
								DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
						final AlertDialog dialog = builder.create();
						dialog.show();
						// The no-data notice closes itself after 4000 ms unless the activity has
						// been destroyed by then.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (!isDestroyed()) dialog.dismiss();
								return;
							}
						}, 4000);
					} else {
						AlertDialog builder = showAlert(
								info[1],
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface listener, int which) {
										loadData(startCalendar.getTime(), endCalendar.getTime());
									}
								});
						builder.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface listener, int which) {
										listener.dismiss();
									}
								});
						builder.show();
					}
					
					// 显示累积雨量和图形数据
					{
						// 显示累积雨量
						int len = data.length();
						// Adds up DRP across all records, counting a missing value as 0, and
						// appends the total with one decimal to the station name.
						if (len > 0) {
							double yl = 0;
							for (int i = 0; i < len; i++) {
								JSONObject obj = data.optJSONObject(i);
								yl += obj.optDouble("DRP", 0);
							}
							stationNameView.setText(stationName
									+ getResources().getString(
											R.string.leijiyuliang,
											NumberFormatUtils.formatWithPattern(yl, "#0.0")));
						} else {
							stationNameView.setText(stationName
									+ getString(R.string.leijiyuliang, ""));
						}
					}
					{
						// 显示图形
						int len = data.length();

						
						TimeSeries barSeries = new TimeSeries(getResources()
								.getString(R.string.drp));
						barSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);

						XYMultipleSeriesDataset mdataset = new XYMultipleSeriesDataset();
						XYMultipleSeriesRenderer mrender = ChartConfig.createRenderer(ChartConfig.BAR_COLORS, 1);

						long start = startCalendar.getTime().getTime();
						long end = endCalendar.getTime().getTime();
						// Rounds the window start down to a whole hour of epoch milliseconds and
						// adds one hour, which gives the end of the first hourly slot. For
						// example, a start of 08:00 puts the cursor at 09:00.
						start = start - (start % 3600000) + 3600000;
						double max = Double.MIN_VALUE;
						
						// Walks records from the last index toward the first while an hourly
						// cursor steps through the window, and draws each bar one hour before its
						// reading. A record earlier than the cursor is plotted and consumed. A
						// record at the cursor is plotted and the cursor advances. A record later
						// than the cursor leaves a zero bar and the cursor advances without
						// consuming it. For example, with the cursor at 09:00 and a record at
						// 10:00: a zero bar at 08:00, then the record's bar at 09:00.
						for (int i = len - 1; i >= 0 && start <= end; ) {
							JSONObject obj = data.optJSONObject(i);
							String timeStr = obj.optString("TM", "");
							if (!timeStr.equals("")) {
								long time = DateUtil.parseDate(timeStr, "yyyy-MM-dd HH:mm", null).getTime();
								double val = obj.optDouble("DRP", 0);
								if (start > time) {
									barSeries.add(new Date(time - 3600000), val);
									i--;
								} else if (start == time) {
									long startTime = start - 3600000;
									barSeries.add(new Date(startTime), val);
									start = start + 3600000;
									i--;
								} else {
									long startTime = start - 3600000;
									barSeries.add(new Date(startTime), 0);
									start = start + 3600000;
								}
								// Also taken in the zero-fill branch, where it uses the value of
								// the pending record.
								max = Math.max(max, val);
							} else {
								// 跳过没有时间的记录
								i--;
							}
						}
						// Sets the axis top to 10 when no reading was positive, so an empty or
						// all-zero chart still has a usable scale.
						if (max == Double.MIN_VALUE || max == 0) {
							max = 10;
						}
						
						mdataset.addSeries(barSeries);
						// The x range starts one hour before the window so that the first bar,
						// placed at the start of its slot, is visible.
						ChartConfig.configureChart(mrender, "", "时间", "雨量",
								startCalendar.getTime().getTime() - 3600000,
								endCalendar.getTime().getTime(), max);

						String[] types = new String[] { "TimeBarChart" };
						TimeCombinedXYChart chart = new TimeCombinedXYChart(
								mdataset, mrender, types, "dd日HH时");
						chart.setAllowFormat(true);
						chart.setTimeFlag(1);

						// The old chart view is dropped, so each reload shows a single chart.
						chartContainer.removeAllViews();
						GraphicalView barView = new GraphicalView(
								YQCXDetailActivity.this, chart);
						chartContainer.addView(barView);
					}
					{
						// 填充列表
						DrpTimeAdapter adapter = new DrpTimeAdapter(
								YQCXDetailActivity.this, data);
						listView.setAdapter(adapter);
					}
				}

				@Override
				public void onProgress(Object... params) {
					
				}
    			
    		})
    		.execute(url);
    }

	@Override
	public final void onClose() {
		
	}
	
	/** 点击监听器 */
	final private View.OnClickListener timeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Back sets the window to the day ending at 08:00 on the start's date. For example, a
			// start of 14:00 on day D gives D-1 08:00 to D 08:00.
			case R.id.ibBackTime:
				startCalendar.set(Calendar.HOUR_OF_DAY, 8);
				endCalendar = (Calendar) startCalendar.clone();
				startCalendar.add(Calendar.DATE, -1);
				break;
			// Forward sets the window to the day starting at 08:00 on the end's date. For example,
			// an end of 14:00 on day D gives D 08:00 to D+1 08:00.
			case R.id.ibForwordTime:
				endCalendar.set(Calendar.HOUR_OF_DAY, 8);
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DATE, 1);
				break;
			}
			updateTimeText();
			// 重新加载数据
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};
	
	private View.OnClickListener homeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes this screen and returns to MainActivity. CLEAR_TOP drops any activities
			// stacked above an existing MainActivity.
			finish();
			Intent intent = new Intent(YQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

	};

	@Override
	public final void onShow() {
		setContentView(R.layout.yq_detail);
		
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backButton22 = (ImageButton) findViewById(R.id.ibBackTime);
		forwordButton = (ImageButton) findViewById(R.id.ibForwordTime);
		
		// Kept for onHide, which reads the station and time extras from it.
		intent = getIntent();
	}
	
	final void updateTimeText() {
		timeView.setText(String.format("%s ~ %s", 
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), 
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	@Override
	public final void onHide() {
		
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		
		stationName = intent.getStringExtra("stnm");
		
		urlTemplate = appInfo.optString("APPURL");
		
		stationCode = intent.getStringExtra("stcd");
		Date start = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date end = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);

		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		
		// The deprecated Date getters copy the date and hour, and minutes and seconds are set to
		// zero so the window starts on a whole hour.
		startCalendar.set(start.getYear() + 1900, start.getMonth(), start
				.getDate(), start.getHours(), 0, 0);
		endCalendar.set(end.getYear() + 1900, end.getMonth(), end.getDate(),
				end.getHours(), 0, 0);
		
		updateTimeText();

		backButton22.setOnClickListener(timeClickListener);
		forwordButton.setOnClickListener(timeClickListener);
		
		settingButton.setOnClickListener(homeClickListener);

		
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}
	
}
