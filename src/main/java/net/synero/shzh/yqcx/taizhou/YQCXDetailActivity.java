/*
 * Shows rainfall for one station over an hour-aligned window as a bar chart, a total beside the
 * station name and a list grouped into 1 to 24 hour buckets. onHide reads the station and the
 * window from the launching intent and starts the first load. Each load goes through loadData and
 * the $4 callback, which stores dataArray and redraws all three views. startCalendar and
 * endCalendar are shared with the day-shift, retry and no-data code.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.AlertDialog;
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
import net.synero.shzh.common.chart.ChartConfig;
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

	FrameLayout chartContainer;
	RadioGroup hoursGroup;
	ListView listView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private TextView totalView;
	private TextView timeRangeView;
	TextView stationNameView;
	private Intent intent;
	String stationName;
	private String urlTemplate;
	String stationCode;
	/**
	 * The window's start and end, set to whole hours in onHide. The day-shift listener replaces
	 * one of them with a clone of the other, so code must read the fields each time and not keep a
	 * Calendar reference.
	 */
	Calendar startCalendar;
	Calendar endCalendar;
	/**
	 * Holds the last loaded records and is replaced on every response; refreshDetailList reads it
	 * whenever the hour buckets change.
	 */
	JSONArray dataArray;

	private RadioGroup.OnCheckedChangeListener hoursChangeListener = new YQCXDetailActivity$1(this);
	private View.OnClickListener timeShiftListener = new YQCXDetailActivity$2(this);
	private View.OnClickListener stationClickListener = new YQCXDetailActivity$3(this);

	@SuppressWarnings("deprecation")
	private void loadData(Date start, Date end) {
		// Fills the @stcd@, @startTime@ and @endTime@ placeholders of the APPURL template. Times
		// go out as yyyy-MM-dd HH:mm:ss and are URL-encoded, so the space becomes a plus sign.
		String url = urlTemplate
				.replace("@stcd@", stationCode.trim())
				.replace(
						"@startTime@",
						URLEncoder.encode(DateUtil.formatDate(start,
								"yyyy-MM-dd HH:mm:ss")))
				.replace(
						"@endTime@",
						URLEncoder.encode(DateUtil.formatDate(end,
								"yyyy-MM-dd HH:mm:ss")));

		new JsonRequestTask().setCallback(new YQCXDetailActivity$4(this)).execute(url);
	}

	// ====刷新明细数据
	static void refreshDetailList(YQCXDetailActivity activity) {
		long hour = 1;
		JSONArray subArray = new JSONArray();
		switch (activity.hoursGroup.getCheckedRadioButtonId()) {
		case R.id.rg1:
			hour = 1;
			break;
		case R.id.rg3:
			hour = 3;
			break;
		case R.id.rg6:
			hour = 6;
			break;
		case R.id.rg12:
			hour = 12;
			break;
		case R.id.rg24:
			hour = 24;
			break;
		}
		long hourStep = hour * 60 * 1000 * 60;
		JSONObject jsonObject = null;
		String lastDate = "";
		double total = 0;
		for (int i = 0, len = activity.dataArray.length(); i < len; i++) {
			JSONObject obj = activity.dataArray.optJSONObject(i);
			String tm = obj.optString("TM");
			Date date = DateUtil.parseDate(tm, "yyyy-MM-dd HH:mm", null);
			if (date == null) {
				// records without a readable time are skipped
				continue;
			}
			double drp = obj.optDouble("DRP", 0);

			// 将日期调整到固定的区间段
			long extra = date.getTime() % hourStep;
			// Rounds up to the next multiple of the bucket width counted from the epoch, so each
			// bucket is labelled by its end. With a 1-hour width, 10:20 becomes 11:00 and 11:00
			// stays 11:00. Epoch multiples are UTC boundaries, so wider buckets follow UTC hours.
			if (extra != 0) {
				date.setTime(date.getTime() + hourStep - extra);
			}
			String curTm = DateUtil.formatDate(date, "yyyy-MM-dd HH:mm");
			// A new row starts only when the label differs from the previous record's, so records
			// must arrive in time order; equal labels that are not next to each other give
			// separate rows.
			if (!lastDate.equals(curTm)) {
				jsonObject = new JSONObject();
				JsonUtils.putValue(jsonObject, "yltm", (Object) curTm);
				subArray.put(jsonObject);
				total = 0;
				lastDate = curTm;
			}
			total += drp;
			// The row's value is rewritten after each record, so it ends as the sum for the
			// bucket.
			JsonUtils.putValue(jsonObject, "yldrp", Double.valueOf(total));
		}
		RainDetailAdapter adapter = new RainDetailAdapter(activity, subArray);
		activity.listView.setAdapter(adapter);
	}

	@SuppressWarnings("deprecation")
	static void showRetryDialog(YQCXDetailActivity activity, String message) {
		// Passes the $6 retry listener to showAlert and adds a Cancel button that only closes the
		// dialog.
		AlertDialog dialog = activity.showAlert(message, new YQCXDetailActivity$6(activity));
		dialog.setButton(activity.getString(R.string.cancel), new YQCXDetailActivity$7(activity));
		dialog.show();
	}

	static void startLoad(YQCXDetailActivity activity, Date start, Date end) {
		activity.loadData(start, end);
	}

	// ====更新合计
	static void updateTotal(YQCXDetailActivity activity, JSONArray json) {
		// Sums DRP over all records, counting missing values as 0, and puts the total, formatted
		// to one decimal, into the leijiyuliang text after the station name; an empty array gives
		// the same text with an empty total.
		int len = json.length();
		if (len > 0) {
			double total = 0.0d;
			for (int i = 0; i < len; i++) {
				total += json.optJSONObject(i).optDouble("DRP", 0.0d);
			}
			activity.stationNameView.setText(new StringBuilder(String.valueOf(activity.stationName)).append(
					activity.getResources().getString(R.string.leijiyuliang,
							NumberFormatUtils.formatWithPattern(Double.valueOf(total),
									"#0.0"))).toString());
			return;
		}
		activity.stationNameView.setText(new StringBuilder(String.valueOf(activity.stationName)).append(
				activity.getString(R.string.leijiyuliang, "")).toString());
	}

	// ====刷新图形
	static void updateChart(YQCXDetailActivity activity, JSONArray json) {
		// Builds one bar series with one bar per hour, from the first whole hour after the window
		// start to the window end, reading records oldest first and filling hours that have no
		// record with 0.
		String uom = activity.getResources().getString(R.string.drp);
		int sampleInterval = 1;
		TimeSeries series = new TimeSeries(uom);
		series.setFormat(ChartConfig.FORMAT_ONE_DECIMAL);

		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		XYMultipleSeriesRenderer renderer = ChartConfig
				.createRenderer(ChartConfig.BAR_COLORS,
						sampleInterval);

		long step = 60 * 60 * 1000;
		long start = activity.startCalendar.getTime().getTime();
		// Always moves strictly to the next whole hour: both 08:00 and 08:20 give 09:00.
		start = step - start % step + start;
		long end = activity.endCalendar.getTime().getTime();
		// Double.MIN_VALUE is the smallest positive double, so the value stays at this seed when
		// no record is read or none is above zero.
		double yaxisMax = Double.MIN_VALUE;

		// Walks json from its last element to its first. The loop ends when the hour cursor passes
		// end or the records run out, so hours after the last record get no zero bars.
		for (int i = json.length() - 1; i >= 0;) {
			if (start > end) {
				break;
			}

			JSONObject obj = json.optJSONObject(i);
			String tm = obj.optString("TM", "");
			if (tm.equals("")) {
				// records without a time are skipped
				i--;
				continue;
			}
			long millis = DateUtil.parseDate(tm, "yyyy-MM-dd HH:mm",
					null).getTime();
			double drp = obj.optDouble("DRP", 0);
			// Each point is stored one step before its hour. A record before the cursor is plotted
			// and consumed. A record on the cursor is plotted and moves the cursor on. A record
			// after the cursor leaves a zero for the cursor hour and is kept. Example: cursor
			// 09:00 and record 11:00 give zeros at 08:00 and 09:00, then the record at 10:00.
			if (start > millis) {
				series.add(new Date(millis - step), drp);
				i--;
			} else if (start == millis) {
				series.add(new Date(start - step), drp);
				start += step;
				i--;
			} else {
				series.add(new Date(start - step), 0);
				start += step;
			}
			yaxisMax = Math.max(yaxisMax, drp);
		}
		if (yaxisMax == Double.MIN_VALUE || yaxisMax == 0) {
			yaxisMax = 10;
		}

		dataset.addSeries(series);
		long xMin = activity.startCalendar.getTime().getTime();
		long xMax = activity.endCalendar.getTime().getTime();
		// The x axis starts one hour before the window so that it fits the points shifted back one
		// step.
		ChartConfig.configureChart(renderer, "", "时间", "雨量",
				xMin - 60 * 60 * 1000, xMax, yaxisMax);

		String[] types = new String[] { "TimeBarChart" };
		TimeCombinedXYChart chart = new TimeCombinedXYChart(dataset,
				renderer, types, "dd日HH时");
		chart.setAllowFormat(true);
		chart.setTimeFlag(1);

		activity.chartContainer.removeAllViews();
		GraphicalView view = new GraphicalView(activity, chart);
		activity.chartContainer.addView(view);
	}

	final void updateTimeText() {
		timeRangeView.setText(String.format("%s ~ %s",
				DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"),
				DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}

	static void showNoDataDialog(YQCXDetailActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);
		// The message shows the window as yyyy-MM-dd HH:mm; the dialog has no button, and $5
		// closes it after 4 seconds.
		builder.setMessage(activity.getString(R.string.time_nodate, DateUtil
				.formatDate(activity.startCalendar.getTime(),
						"yyyy-MM-dd HH:mm"), DateUtil.formatDate(
				activity.endCalendar.getTime(), "yyyy-MM-dd HH:mm")));
		AlertDialog dialog = builder.create();
		dialog.show();
		Handler timeHandler = new Handler();
		timeHandler.postDelayed(new YQCXDetailActivity$5(activity, dialog), 4000L);
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// Only binds views here. Listeners, the window and the first load are set up in onHide,
		// which uses the fields bound here.
		setContentView(R.layout.yq_detail_jx);

		stationNameView = (TextView) findViewById(R.id.tvStnm);
		listView = (ListView) findViewById(R.id.yq_detail_list);
		totalView = (TextView) findViewById(R.id.tvHeji);
		timeRangeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);

		backButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardButton = (ImageButton) findViewById(R.id.ibForwordTime);

		hoursGroup = (RadioGroup) findViewById(R.id.rgHours);

		intent = getIntent();
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.stnm_sx);

		stationName = intent.getStringExtra("stnm");
		urlTemplate = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		String startRawTime = intent.getStringExtra("startTime");
		String endRawTime = intent.getStringExtra("endTime");
		// Both extras must parse as yyyy-MM-dd HH:mm:ss, because the getters below are called on
		// the results.
		Date startTime = DateUtil.parseDate(startRawTime, "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate(endRawTime, "yyyy-MM-dd HH:mm:ss", null);

		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();

		// Keeps the year, month, day and hour and drops minutes and seconds; getYear counts from
		// 1900. set leaves milliseconds as getInstance gave them.
		startCalendar.set(startTime.getYear() + 1900, startTime.getMonth(), startTime.getDate(), startTime.getHours(), 0, 0);
		endCalendar.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), 0, 0);

		updateTimeText();

		backButton.setOnClickListener(timeShiftListener);
		forwardButton.setOnClickListener(timeShiftListener);
		settingButton.setOnClickListener(stationClickListener);
		hoursGroup.setOnCheckedChangeListener(hoursChangeListener);

		loadData(startCalendar.getTime(), endCalendar.getTime());
	}

}
