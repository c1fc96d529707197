/*
 * Shows one station's DRP records for a time window as a list, a half-hour bar chart and a summed
 * total. onShow inflates the layout and must run before onHide, which reads the intent's stcd,
 * stnm, startTime and endTime, builds the startCal/endCal window and triggers the first load.
 * loadData fills the URL template and fetches in the background. Its callback then redraws the
 * total, the chart and the list. The two arrow buttons move the shared startCal/endCal window by
 * whole days anchored at 08:00 and reload.
 */
package net.synero.shzh.yqcx.shengze;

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

// 生成雨情图
public class YQCXDetailActivity extends BaseActivity {

	private Intent intent;
	private String apiUrl, stcd;
	String stnm;
	Calendar startCal, endCal;

	TextView rainTotalTxt;
	ListView listView;
	private ImageButton backTimeButton, forwardTimeButton;
	private TextView timeRangeTextView;
	private TextView tvHeji;
	FrameLayout timeSeriesChartContainer;

	/**
	 * Both buttons produce a one-day window that starts and ends at 08:00. Example: from day D
	 * 14:00, back gives day D-1 08:00 to day D 08:00. Forward from an end of day D 14:00 gives day
	 * D 08:00 to day D+1 08:00.
	 */
	private View.OnClickListener checkTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ibBackTime:
				startCal.set(Calendar.HOUR_OF_DAY, 8);
				// The clone keeps endCal a separate object, so the later add on startCal does not
				// move it too.
				endCal = (Calendar) startCal.clone();
				startCal.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.ibForwordTime:
				endCal.set(Calendar.HOUR_OF_DAY, 8);
				startCal = (Calendar) endCal.clone();
				endCal.add(Calendar.DAY_OF_MONTH, 1);
				break;
			}
			updateTimeRangeText();
			loadData(startCal.getTime(), endCal.getTime());
		}

	};

	@Override
	public final void onOpen() {}

	@Override
	public final void onClose() {}

	@Override
	public final void onShow() {
		// Only views are looked up here. Listeners and data wait for onHide, which depends on
		// these fields and on intent being set.
		setContentView(R.layout.yq_detail);

		rainTotalTxt = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		tvHeji = (TextView) findViewById(R.id.tvHeji);
		timeRangeTextView = (TextView) findViewById(R.id.tvTimeShow);
		timeSeriesChartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public final void onHide() {
		// The settings button is reused as a home button: its text is cleared and it is given the
		// home drawable.
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		stnm = intent.getStringExtra("stnm");

		apiUrl = appInfo.optString("APPURL");
		stcd = intent.getStringExtra("stcd");
		Date startTime = DateUtil.parseDate(
				intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss",
				null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"),
				"yyyy-MM-dd HH:mm:ss", null);
		// Only the year, month, day and hour are copied from the parsed times, so minutes and
		// seconds become 0. The intent strings must parse as yyyy-MM-dd HH:mm:ss, because the code
		// dereferences the results directly.
		startCal = Calendar.getInstance();
		endCal = Calendar.getInstance();
		startCal.set(startTime.getYear() + 1900, startTime.getMonth(),
				startTime.getDate(), startTime.getHours(), 0, 0);
		endCal.set(endTime.getYear() + 1900, endTime.getMonth(),
				endTime.getDate(), endTime.getHours(), 0, 0);

		updateTimeRangeText();
		backTimeButton.setOnClickListener(checkTimeListener);
		forwardTimeButton.setOnClickListener(checkTimeListener);
		
		settingButton.setOnClickListener(homelistener);

		loadData(startCal.getTime(), endCal.getTime());
	}
	
	private View.OnClickListener homelistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            finish();
            Intent intent = new Intent(YQCXDetailActivity.this, MainActivity.class);
            // CLEAR_TOP returns to an existing MainActivity instance and drops the activities
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
	};

	private void loadData(final Date startTime, final Date endTime) {
		String url = apiUrl
				.replace("@stcd@", stcd.trim())
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")));

		// The task's lifecycle runs in this order: onStart shows the loading dialog,
		// runInBackground fetches and parses, and onResult dismisses the dialog and redraws.
		// onResult expects a String[] holding a status and a payload.
		new JsonRequestTask().setCallback(new TaskCallback() {

			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(
						YQCXDetailActivity.this, url);
			}

			@Override
			public void onProgress(Object... params) {

			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result) {
				String[] ret = (String[]) result;

				progressDialog.dismiss();

				// dataArray stays empty unless the parse succeeds. The error paths therefore still
				// clear the total, chart and list instead of leaving old data.
				JSONArray dataArray = new JSONArray();
				if (ret[0].equals("success")) {
					try {
						dataArray = new JSONArray(ret[1]);
					} catch (Exception e) {
						dataArray = new JSONArray();
						AlertDialog dialog = showAlert(
								getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Retry reloads the window as it is now, so a day shift
										// made in the meantime is honoured.
										loadData(startCal.getTime(),
												endCal.getTime());
									}
								});
						dialog.setButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						dialog.show();
					}
				} else if (ret[0].equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							YQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate,
							DateUtil.formatDate(startCal.getTime(),
									"yyyy-MM-dd HH:mm"), DateUtil
									.formatDate(endCal.getTime(),
											"yyyy-MM-dd HH:mm")));
					final AlertDialog alert = builder.create();
					alert.show();
					// The no-data notice closes itself after 4 seconds. The isDestroyed check
					// avoids dismissing a dialog whose activity is gone.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (!isDestroyed()) alert.dismiss();
						}
					}, 4000);
				} else {
					// For any status other than success or nodata, ret[1] is shown as the error
					// message. The positive button retries the same load.
					AlertDialog dialog = showAlert(ret[1],
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									loadData(startCal.getTime(),
											endCal.getTime());
								}
							});
					dialog.setButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					dialog.show();
				}

				// 累计雨量值
				int lengh = dataArray.length();
				// The total is the sum of every record's DRP, where a missing value counts as 0.0.
				// With no records, the label gets an empty string in place of a number.
				if (lengh > 0) {
				double rainTotal = 0.0;
				for (int i = 0; i< lengh; i++) {
					rainTotal += dataArray.optJSONObject(i).optDouble("DRP", 0.0);
					}
				rainTotalTxt.setText(stnm + getResources().getString(R.string.leijiyuliang, NumberFormatUtils.formatWithPattern(rainTotal, "#0.0")));
				} else {
					rainTotalTxt.setText(stnm
							+ getString(R.string.leijiyuliang,"" ));

				}

				// 组织时间序列图所用数据
				int total = dataArray.length();
				TimeSeries timeSeries = new TimeSeries(getResources().getString(R.string.drp));
				timeSeries.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);
				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				XYMultipleSeriesRenderer renderer = ChartConfig
						.createRenderer(ChartConfig.BAR_COLORS,
								1);

				// Bars are placed on half-hour slots. stamp is the first multiple of 30 minutes
				// since the epoch strictly after the start, so a start at 08:00 gives 08:30, and
				// so does 08:10.
				long stamp = startCal.getTime().getTime();
				long interval = 30 * 60 * 1000L;
				stamp = stamp - (stamp % interval) + interval; // startTime之后最近的半小时整点时刻

				long endstamp = endCal.getTime().getTime();
				// The array is walked from its last element backward while stamp moves forward, so
				// the array must be ordered newest first.
				int index = total - 1;

				// 取每个半小时整点时刻的雨量值
				double maxValue = Double.MIN_VALUE; // 极其小
				// Each record's value is drawn 30 minutes before its own time. Example: with stamp
				// at 08:30, a record at 08:30 becomes a bar at 08:00 and the slot advances. A
				// record at 08:00 becomes a bar at 07:30 and the slot stays. With stamp at 09:30
				// and the next record at 10:00, a zero bar goes at 09:00 and only stamp moves.
				while (index >= 0 && stamp <= endstamp) {
					JSONObject obj = dataArray.optJSONObject(index);
					String itime = obj.optString("TM", "");
					// Records without a TM are skipped, because they cannot be placed on the time
					// axis.
					if (itime.equals("")) {
						index--;
						continue;
					}
					long time = DateUtil.parseDate(itime,
							"yyyy-MM-dd HH:mm", null).getTime();
					double value = obj.optDouble("DRP", 0.0);

					if (stamp > time) { // 如果整点时刻的stamp大于当前数据的时刻time
						index--; // 取下一条数据
						timeSeries.add(new Date(time - interval), value);
					} else if (stamp == time) {
						timeSeries.add(new Date(stamp - interval), value);
						stamp += interval; // 进入下一个半小时的计算
						index--;
					} else { // 如果整点时刻的stamp小于当前数据的时刻time
						timeSeries.add(new Date(stamp - interval), 0);
						stamp += interval; // 进入下一个半小时的计算
					}
					maxValue = Math.max(maxValue, value);
				}
				// Double.MIN_VALUE is the smallest positive double, so finding it unchanged means
				// no bar was added. If that happens, or if every value was 0, the y-axis gets a
				// fixed top of 10.0 so it is never zero-height.
				if (maxValue == Double.MIN_VALUE || maxValue == 0) {
					maxValue = 10.0;
				}
				dataset.addSeries(timeSeries); // 加入到数据集合中
				
				// The x-range starts 30 minutes before startCal, matching the shift applied to
				// every bar, so the first slot's bar stays visible.
				ChartConfig.configureChart(renderer,"","时间","雨量",startCal.getTime().getTime() - 30 * 60 * 1000L,endCal.getTime().getTime(),maxValue);
				
				 String[] type = new String[] { "TimeBarChart" };
	             TimeCombinedXYChart chart0= new TimeCombinedXYChart(dataset,
	             renderer, type, "dd日HH时");
	             chart0.setAllowFormat(true);
	             chart0.setTimeFlag(1);
				// Old chart views are removed first; otherwise each reload would stack another
				// chart in the container.
				timeSeriesChartContainer.removeAllViews();
				GraphicalView chartView = new GraphicalView(YQCXDetailActivity.this, chart0);// 把图形放入容器
				timeSeriesChartContainer.addView(chartView);
				DetailListAdapter adapter = new DetailListAdapter(YQCXDetailActivity.this, dataArray);
				listView.setAdapter(adapter);
			}

		}).execute(url);
	}

	/**
	 * The range text has hour precision, matching the window, whose minutes are always set to 0.
	 */
	final void updateTimeRangeText() {
		timeRangeTextView.setText(String.format("%s ~ %s",
				DateUtil.formatDate(startCal.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCal.getTime(), "yyyy年MM月dd日HH时")));

	}
}
