/*
 * Screen that shows one station's water-content readings over a time window as a summary text and
 * a time chart. onShow sets the layout and finds the views and intent; onHide reads the station
 * extras, sets the initial window, wires the time, range and home listeners and loads the 10 data
 * set. The package-private fields are the state the TRSQDetailActivity$ helper classes read and
 * change, so they all share one pair of calendars, one summary view and one chart container.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.util.DateUtil;

public class TRSQDetailActivity extends BaseActivity {

	private ImageButton backTimeButton;

	private ImageButton forwardTimeButton;

	private TextView stationNameView;

	private Button range10Button;

	private Button range20Button;

	private Button range40Button;

	TextView summaryView;

	private TextView timeRangeView;

	FrameLayout chartContainer;

	private Intent intent;

	private String stationCode;

	private String sqType;

	/**
	 * Double.MAX_VALUE when no wrz extra was passed, which turns off the warning line in the chart
	 * callback.
	 */
	double warningLevel;

	/**
	 * Start and end of the shown window; shifted by the time listener and read by the chart and
	 * the nodata message.
	 */
	Calendar startCalendar;

	Calendar endCalendar;

	private String appUrl;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.trsq_detail_jx);
		stationNameView = (TextView) findViewById(R.id.tvStnm);
		summaryView = (TextView) findViewById(R.id.tvHeji);
		timeRangeView = (TextView) findViewById(R.id.tvTimeShow);
		chartContainer = (FrameLayout) findViewById(R.id.vGraphic);
		backTimeButton = (ImageButton) findViewById(R.id.ibBackTime);
		forwardTimeButton = (ImageButton) findViewById(R.id.ibForwordTime);

		range10Button = (Button) findViewById(R.id.btn_trsq10);
		range20Button = (Button) findViewById(R.id.btn_trsq20);
		range40Button = (Button) findViewById(R.id.btn_trsq40);

		intent = getIntent();
	}

	@Override
	public final void onHide() {
		// Depends on onShow having run, since it uses stationNameView and intent, both set there.
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);

		stationNameView.setText(intent.getStringExtra("stnm"));
		appUrl = appInfo.optString("APPURL");
		stationCode = intent.getStringExtra("stcd");
		sqType = intent.getStringExtra("sqType");
		warningLevel = intent.getDoubleExtra("wrz", Double.MAX_VALUE);

		// The window starts from fixed timestamps parsed from these constants, not from the
		// current clock.
		String time1 = "2015-06-25 08:00:00";
		String time2 = "2015-06-25 12:00:00";
		Date now1 = DateUtil.parseDate(time1, "yyyy-MM-dd HH:mm:ss", null);
		Date now2 = DateUtil.parseDate(time2, "yyyy-MM-dd HH:mm:ss", null);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		startCalendar.setTime(now1);
		endCalendar.setTime(now2);
		updateTimeText();
		backTimeButton.setOnClickListener(timeShiftListener);
		forwardTimeButton.setOnClickListener(timeShiftListener);
		settingButton.setOnClickListener(homeListener);
		range10Button.setOnClickListener(rangeListener);
		range20Button.setOnClickListener(rangeListener);
		range40Button.setOnClickListener(rangeListener);
		loadData("trsq10.txt");
	}

	/**
	 * Created with the activity instance, so they exist before onHide attaches them.
	 */
	private View.OnClickListener timeShiftListener = new TRSQDetailActivity$1(this);

	private View.OnClickListener homeListener = new TRSQDetailActivity$2(this);

	private View.OnClickListener rangeListener = new TRSQDetailActivity$3(this);

	/**
	 * Each call creates a new task; the callback carries the file name, and the empty string is
	 * the task's only argument.
	 */
	final void loadData(String fileName) {
		JsonRequestTask task = new JsonRequestTask();
		task.setCallback(new TRSQDetailActivity$4(this, fileName));
		task.execute("");
	}

	final void updateTimeText() {
		String startTime = DateUtil.formatDate(startCalendar.getTime(),
				"yyyy年MM月dd日HH时");
		String endTime = DateUtil.formatDate(endCalendar.getTime(),
				"yyyy年MM月dd日HH时");
		timeRangeView.setText(String.format("%s ~ %s", startTime, endTime));
	}
}
