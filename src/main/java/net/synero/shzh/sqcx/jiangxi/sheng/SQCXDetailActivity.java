/*
 * Shows one station's water-level readings over a time window as a summary of current, highest and
 * lowest level, a time chart with an optional warning line, and a list. onShow inflates the layout
 * and looks up the views and the launching Intent; onHide then reads the station code, type,
 * warning level and start/end time from that Intent and calls loadData. loadData fills the app's
 * URL template and runs a JsonRequestTask, whose callback turns the response array into the
 * summary text, the chart and a DetailListAdapter. The back and forward buttons shift the
 * startCalendar/endCalendar window and reload, so those two calendars are the state every load and
 * retry reads.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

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

public class SQCXDetailActivity extends BaseActivity
{
	/**
	 * Captured in onShow and read in onHide, so onShow has to run first.
	 */
	private Intent intent;

	private String stationCode;

	private String sqType;

	private String urlTemplate;

	/**
	 * Start of the displayed window; timeClickListener may replace this object, and every load and
	 * retry reads it.
	 */
	Calendar startCalendar;

	Calendar endCalendar;

	/**
	 * From the "wrz" extra; Double.MAX_VALUE means none was passed, and then no warning line is
	 * drawn.
	 */
	double warningLevel;

	private TextView timeView;

	private ImageButton backButton8;

	private ImageButton forwardButton;

	private TextView stationNameView;

	TextView summaryView;

	FrameLayout graphicContainer;

	ListView listView;

	@Override
	public void onOpen()
	{

	}

	@Override
	public void onClose()
	{

	}

	@Override
	public void onShow()
	{
		// Only binds views and the Intent here; onHide does the data setup and depends on these
		// references.
		setContentView(R.layout.sq_detail);
		stationNameView = (TextView) this.findViewById(R.id.tvStnm);
		listView = (ListView) this.findViewById(R.id.yq_detail_list);
		summaryView = (TextView) this.findViewById(R.id.tvHeji);
		timeView = (TextView) this.findViewById(R.id.tvTimeShow);
		graphicContainer = (FrameLayout) this.findViewById(R.id.vGraphic);
		backButton8 = (ImageButton) this.findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) this.findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public void onHide()
	{
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		stationNameView.setText(intent.getStringExtra("stnm"));
		urlTemplate = this.appInfo.optString("APPURL");
		stationCode = this.intent.getStringExtra("stcd");
		sqType = this.intent.getStringExtra("sqType");
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);
		// 开始结束时间均为取数据时传入的值
		Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", (Date) null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", (Date) null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(startTime);
		endCalendar.setTime(endTime);
		this.updateTimeLabel();
		backButton8.setOnClickListener(timeClickListener);
		forwardButton.setOnClickListener(timeClickListener);
		settingButton.setOnClickListener(homeClickListener);
		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

	private void loadData(Date startTime, Date endTime)
	{
		// Placeholders are replaced as plain text; the formatted times contain a space and colons,
		// so they are URL-encoded, while the station code is only trimmed.
		String url = urlTemplate.replace("@stcd@", stationCode.trim())
				.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@type@", sqType);
		new JsonRequestTask().setCallback(new TaskCallback()
		{
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... args)
			{
				String jsonString = (String) args[0];
				// parseResponse yields the state in slot 0 and the payload or message in slot 1;
				// onResult depends on that layout.
				String[] result = JsonRequestTask.parseResponse(SQCXDetailActivity.this, jsonString);
				return result;
			}

			@Override
			public void onProgress(Object... values)
			{
			}

			@Override
			public void onStart()
			{
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result)
			{
				String[] results = (String[]) result;
				progressDialog.dismiss();
				String state = results[0];
				// Starts empty so that after a nodata or error state the code below still runs and
				// resets the summary, chart and list to empty.
				JSONArray array = new JSONArray();
				if (state.equals("success"))
				{
					try
					{
						array = new JSONArray(results[1]);
					}
					catch (Exception e)
					{
						array = new JSONArray();
						// The retry button reloads the same window; rendering below goes on with
						// the empty array.
						AlertDialog ad = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								loadData(startCalendar.getTime(), endCalendar.getTime());
							}
						});
						ad.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
								arg0.dismiss();
							}
						});
						ad.show();
					}
				}
				else if (state.equals("nodata"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(SQCXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), DateUtil
							.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
					final AlertDialog dialog = builder.create();
					dialog.show();
					Handler handler = new Handler();
					// The notice closes itself after 4 seconds; isDestroyed guards against
					// dismissing it after the activity is gone.
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000); // 4000 is the delayed time in milliseconds.
				}
				else
				{
					// Any other state shows the message from slot 1, with retry and cancel.
					AlertDialog ad = showAlert(results[1], new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int arg1)
						{
							loadData(startCalendar.getTime(), endCalendar.getTime());
						}
					});
					ad.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							arg0.dismiss();
						}
					});
					ad.show();
				}
				int length = array.length();
				// Double.MIN_VALUE and Double.MAX_VALUE serve as "not set" markers; a record
				// without Z reads as Double.MAX_VALUE and is skipped.
				double max = Double.MIN_VALUE, min = Double.MAX_VALUE, current = Double.MIN_VALUE, value;
				String maxTM = "", minTM = "", tm, currentTM = "";
				for (int i = 0; i < length; i++)
				{
					JSONObject jsonObject = array.optJSONObject(i);
					value = jsonObject.optDouble("Z", Double.MAX_VALUE);
					tm = jsonObject.optString("TM", "");
					if (value != Double.MAX_VALUE)
					{
						// The first valid record in response order becomes the current level.
						// Example: Z values 25.30, 26.10, 24.80 give current 25.30, highest 26.10
						// and lowest 24.80, each paired with its own TM.
						if (current == Double.MIN_VALUE)
						{
							// 取第一个有效值做当前值
							currentTM = tm;
							current = value;
						}
						if (value > max)
						{
							max = value;
							maxTM = tm;
						}
						if (value < min)
						{
							min = value;
							minTM = tm;
						}
					}
				}
				// A figure still at its marker value prints as blank; TM is read as yyyy-MM-dd
				// HH:mm and rewritten into the Chinese date form.
				summaryView.setText(String.format(
						"当前水位:%s  %s\n" + "最高水位:%s  %s\n" + "最低水位:%s  %s",
						current == Double.MIN_VALUE || current == Double.MAX_VALUE ? "" : NumberFormatUtils.formatWithPattern(current, "0.00")
								+ "米", currentTM.equals("") ? "" : DateUtil.convertDateFormat(currentTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
						max == Double.MIN_VALUE || max == Double.MAX_VALUE ? "" : NumberFormatUtils.formatWithPattern(max, "0.00") + "米", maxTM
								.equals("") ? "" : DateUtil.convertDateFormat(maxTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
						min == Double.MAX_VALUE || min == Double.MIN_VALUE ? "" : NumberFormatUtils.formatWithPattern(min, "0.00") + "米", minTM
								.equals("") ? "" : DateUtil.convertDateFormat(minTM, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分")));
				// 曲线图
				XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
				double dataMin = Double.MAX_VALUE, dataMax = Double.MIN_VALUE;
				TimeSeries chartSeries = new TimeSeries("水位", 0);
				if (array.length() > 0)
				{
					// Walks the array backwards, so points go in reverse of response order; ":00"
					// is appended to TM to match the seconds pattern.
					for (int i = array.length() - 1; i >= 0; i--)
					{
						JSONObject jsonObject = array.optJSONObject(i);
						Double v = jsonObject.optDouble("Z", Double.MAX_VALUE);
						String t = jsonObject.optString("TM", "");
						chartSeries.add(DateUtil.parseDate(t + ":00", "yyyy-MM-dd HH:mm:ss", (Date) null), v);
						// Only records with a Z value widen the range used for the Y axis.
						if (v != Double.MAX_VALUE)
						{
							dataMin = Math.min(v, dataMin);
							dataMax = Math.max(v, dataMax);
						}
					}
				}
				// The X axis always spans the requested window, not the span of the returned
				// points.
				long minX = startCalendar.getTime().getTime(), maxX = endCalendar.getTime().getTime();
				double axisMin, axisMax;
				XYMultipleSeriesRenderer renderer;
				// The warning line is drawn only when a level was passed and it lies below the
				// highest reading. Example: readings 24.80 to 26.10 with warning 25.50 give a
				// 24.80 to 26.10 axis plus a line at 25.50; with warning 27.00 the else branch
				// draws none. In the else branch, no readings give a 0 to 10 axis.
				if (warningLevel != Double.MAX_VALUE && warningLevel < dataMax)
				{
					axisMax = Math.max(dataMax == Double.MIN_VALUE ? 10 : dataMax, warningLevel);
					axisMin = Math.min(dataMin == Double.MAX_VALUE ? 0 : dataMin, warningLevel);
					// 警戒水位线
					TimeSeries warningChartSeries = new TimeSeries("警戒水位");
					warningChartSeries.add(minX, warningLevel);
					warningChartSeries.add(maxX, warningLevel);
					// The warning series enters the dataset before the level series, so the
					// renderer is built for two series in that order.
					renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS_ALT, 2);
					warningChartSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
					dataset.addSeries(warningChartSeries);
				}
				else
				{
					axisMax = dataMax == Double.MIN_VALUE ? 10 : dataMax;
					axisMin = dataMin == Double.MAX_VALUE ? 0 : dataMin;
					renderer = ChartConfig.createRenderer(ChartConfig.SERIES_COLORS, 1);
				}
				dataset.addSeries(chartSeries);
				chartSeries.setFormat(ChartConfig.FORMAT_TWO_DECIMAL);
				ChartConfig.configureChart(renderer, "", "时间", "水位", minX, maxX, axisMin, axisMax);
				// Clears the previous chart so each load shows exactly one.
				graphicContainer.removeAllViews();
				TimeChart tc = new TimeChart(dataset, renderer);
				tc.setDateFormat("dd日HH:mm");
				tc.setTimeFlag(3);
				tc.setAllowFormat(true);
				GraphicalView gv = new GraphicalView(SQCXDetailActivity.this, tc);
				graphicContainer.addView(gv);
				DetailListAdapter adapter = new DetailListAdapter(SQCXDetailActivity.this, array);
				listView.setAdapter(adapter);
			}
		}).execute(url);
	}

	/**
	 * Both buttons snap the hour to 8 and then build a one-day window. Example: 10th 08:00 to 11th
	 * 08:00 becomes 9th to 10th on back and 11th to 12th on forward; a longer window is cut to the
	 * one day ending a day before, or starting at, the old end.
	 */
	private View.OnClickListener timeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// 所有时间校正到8点
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			if (id == R.id.ibBackTime)
			{
				// 后退1天
				endCalendar.add(Calendar.DAY_OF_MONTH, -2);
				// clone gives the start its own object, so the add on endCalendar that follows
				// doesn't move it too.
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			else if (id == R.id.ibForwordTime)
			{
				// 前进1天
				startCalendar = (Calendar) endCalendar.clone();
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			updateTimeLabel();
			loadData(startCalendar.getTime(), endCalendar.getTime());
		}
	};

	final void updateTimeLabel()
	{
		timeView.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	private View.OnClickListener homeClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			// Closes this screen and brings MainActivity forward with the activities above it
			// cleared.
			finish();
			Intent intent = new Intent(SQCXDetailActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
}
