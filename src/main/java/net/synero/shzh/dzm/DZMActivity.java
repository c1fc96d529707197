/*
 * Displays a server-rendered chart image for a chosen time range and for one of two data types,
 * "m" or "x". beginTime, endTime and dataType are shared by all listeners: the hour presets, the
 * panel's OK button, the forward/back arrows and the type buttons change them. The OK, arrow and
 * type handlers then fill the APPURL template from appInfo and download the image into the dzm
 * folder of the network image directory. A progress dialog stays up until the download reports
 * success or error. onShow binds the views and must precede onHide, which wires the listeners,
 * sets the initial range and triggers the first load.
 */
package net.synero.shzh.dzm;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.exview.widget.ImageDownloader;
import net.synero.exview.widget.ImageScale;
import net.synero.exview.widget.LoadCallback;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.DateUtil;

/**
 * 电子沙盘，使用网络图片显示
 */
public class DZMActivity extends BaseActivity {

	/**
	 * Panel holding the range inputs and preset buttons; OK or Cancel hides it and the title bar's
	 * setting button shows it.
	 */
	LinearLayout timeLayout;
	EditText beginInput;
	EditText endInput;
	private TextView timeText;
	ImageScale chartImage;
	private Button cancelButton;
	private Button okButton;
	Button btnTypeM;
	Button btnTypeX;
	private ImageButton btnForward;
	private ImageButton btnBack;

	private Button hour1Button;
	private Button hour3Button;
	private Button hour6Button;
	private Button hour9Button;
	private Button hour12Button;
	private Button hour24Button;

	String dataType = "m";// [m/x]

	/** 电子沙盘图片网址 */
	String reportUrlTemplate;
	/** 保存图片目录 */
	String saveDir;

	/**
	 * The current range. Each listener replaces or mutates these objects before the next URL is
	 * built from them.
	 */
	Calendar beginTime;
	Calendar endTime;

	/**
	 * Watches the two range inputs; okListener applies them only when isValid() passes.
	 */
	DateRangeWatcher focusListener;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		setContentView(R.layout.dzm);

		btnTypeM = (Button) findViewById(R.id.btn_bottombtn_m);
		btnTypeX = (Button) findViewById(R.id.btn_bottombtn_x);
		timeText = (TextView) findViewById(R.id.tvTimeShow);

		beginInput = (EditText) findViewById(R.id.editBegin);
		endInput = (EditText) findViewById(R.id.editEnd);
		okButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		hour1Button = (Button) findViewById(R.id.btn1);
		hour3Button = (Button) findViewById(R.id.btn3);
		hour6Button = (Button) findViewById(R.id.btn6);
		hour9Button = (Button) findViewById(R.id.btn9);
		hour12Button = (Button) findViewById(R.id.btn12);
		hour24Button = (Button) findViewById(R.id.btn24);

		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		chartImage = (ImageScale) findViewById(R.id.ivDzm);
		// 后退前进时间
		btnForward = (ImageButton) findViewById(R.id.ibForwordTime);
		btnBack = (ImageButton) findViewById(R.id.ibBackTime);
	}

	@Override
	public final void onHide() {

		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();

		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		// The setting button shares cancelListener, which tells it apart from the Cancel button by
		// view id and opens the panel instead of closing it.
		settingButton.setOnClickListener(cancelListener);

		hour1Button.setOnClickListener(hourListener);
		hour3Button.setOnClickListener(hourListener);
		hour6Button.setOnClickListener(hourListener);
		hour9Button.setOnClickListener(hourListener);
		hour12Button.setOnClickListener(hourListener);
		hour24Button.setOnClickListener(hourListener);

		btnTypeM.setOnClickListener(typeListener);
		btnTypeX.setOnClickListener(typeListener);

		// 时间控件
		focusListener = new DateRangeWatcher(this, beginInput, endInput);

		beginInput.setOnFocusChangeListener(focusListener);
		endInput.setOnFocusChangeListener(focusListener);

		// 时间前进和后退
		btnForward.setOnClickListener(arrowListener);
		btnBack.setOnClickListener(arrowListener);

		reportUrlTemplate = appInfo.optString("APPURL", "");
		// 图片存储目录
		saveDir = ShzhCommon.getNetImageDir(this) + "/dzm/";

		// Example: at 14:35 the range is today 08:00 to 15:35; at 09:20 it is yesterday 08:00 to
		// 10:20. The end is always one hour after now, with its minutes kept.
		Calendar calendarNow = Calendar.getInstance();
		if (calendarNow.get(Calendar.HOUR_OF_DAY) >= 12) {
			// 起始时间：当天8点
			endTime = (Calendar) calendarNow.clone();
			endTime.add(Calendar.HOUR_OF_DAY, 1);

			calendarNow.set(Calendar.HOUR_OF_DAY, 8);
			calendarNow.set(Calendar.MINUTE, 0);
			calendarNow.set(Calendar.SECOND, 0);
			calendarNow.set(Calendar.MILLISECOND, 0);
			beginTime = (Calendar) calendarNow.clone();
		} else {
			// 起始时间：前一天8点
			calendarNow.add(Calendar.HOUR_OF_DAY, 1);
			endTime = (Calendar) calendarNow.clone();

			calendarNow.set(Calendar.HOUR_OF_DAY, 8);
			calendarNow.set(Calendar.MINUTE, 0);
			calendarNow.set(Calendar.SECOND, 0);
			calendarNow.set(Calendar.MILLISECOND, 0);
			calendarNow.add(Calendar.DAY_OF_YEAR, -1);
			beginTime = (Calendar) calendarNow.clone();
		}

		refreshTimeText();
		
		// 设置输入框显示时间
		beginInput.setText(DateUtil.formatDate(beginTime.getTime(),
				"yyyy-MM-dd HH:00"));
		endInput.setText(DateUtil.formatDate(endTime.getTime(),
				"yyyy-MM-dd HH:00"));

		// Simulating a click on the m button selects the default type and performs the first
		// download with the range set above.
		typeListener.onClick(btnTypeM);
		
	}

	final void refreshTimeText() {

		// The label uses month, day and hour only, for example 08时 to 15时, so minutes never show
		// here.
		String beginStr = DateUtil.formatDate(beginTime.getTime(), "MM月dd日HH时");
		String endStr = DateUtil.formatDate(endTime.getTime(), "MM月dd日HH时");

		String timeStr = String.format("%s ~ %s", beginStr, endStr);
		timeText.setText(timeStr); 

	}

	private View.OnClickListener okListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// If validation fails nothing changes and the panel stays open.
			if (focusListener.isValid()) {

				String begin = beginInput.getText().toString();
				String end = endInput.getText().toString();

				// The inputs are in yyyy-MM-dd HH:mm form, so ":00" is appended to match the
				// seconds in the parse pattern.
				Date beginDate = DateUtil.parseDate(begin + ":00",
						"yyyy-MM-dd HH:mm:ss", null);

				Date endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss",
						null);

				Calendar calendar = Calendar.getInstance();

				calendar.setTime(beginDate);
				beginTime = (Calendar) calendar.clone();

				calendar.setTime(endDate);
				endTime = (Calendar) calendar.clone();

				refreshTimeText();

				timeLayout.setVisibility(View.GONE);

				// Each time placeholder is replaced with a URL-encoded yyyy-MM-dd HH:mm:ss value,
				// so the space becomes "+" and each colon becomes %3A.
				String url = reportUrlTemplate
						.replace(
								"@beginTime@",
								URLEncoder.encode(DateUtil.formatDate(
										beginTime.getTime(),
										"yyyy-MM-dd HH:mm:ss")))
						.replace(
								"@endTime@",
								URLEncoder.encode(DateUtil.formatDate(endTime.getTime(),
										"yyyy-MM-dd HH:mm:ss")))
						.replace("@t@", dataType);

				final ProgressDialog pd = createLoadingDialog();
				pd.show();

				// Every load saves under the fixed name dzm.png in saveDir. The bitmap is shown
				// only from onLoaded, so on error the previous image stays.
				ImageDownloader downloader = new ImageDownloader(saveDir, (byte) 0);
				downloader.loadNamed(url, "dzm.png", new LoadCallback() {

					@Override
					public void onError() {
						pd.dismiss();
					}

					@Override
					public void onLoaded(final Bitmap bitmap) {
						pd.dismiss();
						chartImage.setImageBitmap(bitmap);
					}

				});

			}
		}
	};

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}

	};

	private View.OnClickListener hourListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The default of one hour applies when the id matches none of the presets.
			int hour = 1;
			switch (v.getId()) {
			case R.id.btn1:
				hour = 1;
				break;
			case R.id.btn3:
				hour = 3;
				break;
			case R.id.btn6:
				hour = 6;
				break;
			case R.id.btn9:
				hour = 9;
				break;
			case R.id.btn12:
				hour = 12;
				break;
			case R.id.btn24:
				hour = 24;
				break;
			}

			Calendar calendar = Calendar.getInstance();

			// The preset counts back from the current end: with an end of 15:35, the 6-hour button
			// gives a begin of 09:35.
			calendar.setTime(endTime.getTime());
			calendar.add(Calendar.HOUR_OF_DAY, -hour);
			beginTime = (Calendar) calendar.clone();
			String begin = DateUtil.formatDate(beginTime.getTime(), "yyyy-MM-dd HH:mm");

			// Only beginTime and the begin input change here. The label and the image update only
			// when OK is pressed, which re-reads both inputs.
			beginInput.setText(begin);

		}
	};

	private View.OnClickListener typeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();

			// The selected button gets btn_dl and the other gets btn_zc. An unknown id keeps the
			// previous dataType but still reloads.
			if (id == R.id.btn_bottombtn_m) {
				dataType = "m";
				btnTypeM.setBackgroundResource(R.drawable.btn_dl);
				btnTypeX.setBackgroundResource(R.drawable.btn_zc);
			} else if (id == R.id.btn_bottombtn_x) {
				dataType = "x";
				btnTypeX.setBackgroundResource(R.drawable.btn_dl);
				btnTypeM.setBackgroundResource(R.drawable.btn_zc);
			}

			String url = reportUrlTemplate
					.replace(
							"@beginTime@",
							URLEncoder.encode(DateUtil.formatDate(beginTime.getTime(),
									"yyyy-MM-dd HH:mm:ss")))
					.replace(
							"@endTime@",
							URLEncoder.encode(DateUtil.formatDate(endTime.getTime(),
									"yyyy-MM-dd HH:mm:ss")))
					.replace("@t@", dataType);

			final ProgressDialog pd = createLoadingDialog();
			pd.show();

			ImageDownloader downloader = new ImageDownloader(saveDir, (byte) 0);
			downloader.loadNamed(url, "dzm.png", new LoadCallback() {

				@Override
				public void onError() {
					pd.dismiss();
				}

				@Override
				public void onLoaded(final Bitmap bitmap) {
					pd.dismiss();
					chartImage.setImageBitmap(bitmap);
				}

			});

		}
	};

	// 前进、后退按钮点击事件
	private View.OnClickListener arrowListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();

			// 当前时间下一天
			if (id == R.id.ibForwordTime) {

				// Minutes, seconds and milliseconds are reset so the range starts at 08:00.
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime.set(Calendar.MINUTE, 0);
				endTime.set(Calendar.SECOND, 0);
				endTime.set(Calendar.MILLISECOND, 0);
				// Example: an end of 15:35 on day D gives a range of D 08:00 to D+1 08:00, the 24
				// hours starting at 08:00 on the end's day.
				beginTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DAY_OF_MONTH, 1);

			} else if (id == R.id.ibBackTime) {

				// Only the hour is reset, so begin keeps its own minutes and seconds. From D 08:00
				// the range becomes D-1 08:00 to D 08:00, ending where it used to begin.
				beginTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime = (Calendar) beginTime.clone();
				beginTime.add(Calendar.DAY_OF_MONTH, -1);

			}

			// Unlike the presets, the arrows apply at once, but the text inputs keep their old
			// values.
			refreshTimeText();

			String url = reportUrlTemplate
					.replace(
							"@beginTime@",
							URLEncoder.encode(DateUtil.formatDate(beginTime.getTime(),
									"yyyy-MM-dd HH:mm:ss")))
					.replace(
							"@endTime@",
							URLEncoder.encode(DateUtil.formatDate(endTime.getTime(),
									"yyyy-MM-dd HH:mm:ss")))
					.replace("@t@", dataType);

			final ProgressDialog pd = createLoadingDialog();
			pd.show();

			ImageDownloader downloader = new ImageDownloader(saveDir, (byte) 0);
			downloader.loadNamed(url, "dzm.png", new LoadCallback() {

				@Override
				public void onError() {
					pd.dismiss();
				}

				@Override
				public void onLoaded(final Bitmap bitmap) {
					pd.dismiss();
					chartImage.setImageBitmap(bitmap);
				}

			});

		}
	};

}
