/*
 * Displays a downloaded image for a chosen time range and one of two image types, "m" or "x". Each
 * user action (applying the edited range, switching type, or stepping a day back or forward)
 * updates the shared beginTime, endTime and dzmType fields. It then fills the @beginTime@,
 * @endTime@ and @t@ placeholders of queryTemplate and loads the result into dzmImage behind a
 * progress dialog. onShow only inflates the layout and looks up views, so it must run before
 * onHide, which wires the listeners, computes the default range and starts the first load.
 */
package net.synero.shzh.dzm.jiangxi;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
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

public class DZMActivity extends BaseActivity {

	String dzmType = "m";//M图

	private OnClickListener confirmListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// When the watcher reports the pair invalid, nothing happens and the panel stays open.
			if (timePickerListener.isValid()) {
				String beginTimeStr = beginEdit.getText().toString();
				String endTimeStr = endEdit.getText().toString();
				// The fields hold yyyy-MM-dd HH:mm text, so ":00" is appended to match the seconds
				// in the parse pattern; a value ending in 08:00 becomes 08:00:00.
				Date beginTimeDate = DateUtil.parseDate(beginTimeStr+":00", "yyyy-MM-dd HH:mm:ss", null);
				Date endTimeDate = DateUtil.parseDate(endTimeStr+":00", "yyyy-MM-dd HH:mm:ss", null);

				Calendar tmp = Calendar.getInstance();
				tmp.setTime(beginTimeDate);
				// tmp is reused for both ends, so each is cloned; without the clones beginTime and
				// endTime would be one object holding the end time.
				beginTime = (Calendar) tmp.clone();
				tmp.setTime(endTimeDate);
				endTime = (Calendar) tmp.clone();

				showTimeRange();
				timePanel.setVisibility(View.GONE);

				// URLEncoder encodes the space and colons of each timestamp before it goes into
				// the query.
				String tmpUrl = queryTemplate
						.replace("@beginTime@", URLEncoder.encode(DateUtil.formatDate(beginTime.getTime(), "yyyy-MM-dd HH:mm:ss")))
						.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm:ss")))
						.replace("@t@", dzmType);
				
				final ProgressDialog loadingDlg = createLoadingDialog();
				loadingDlg.show();
				ImageDownloader loader = new ImageDownloader(dzmBaseUrl, (byte) 0);
				// Both callbacks dismiss the dialog; on error the view keeps its previous bitmap.
				loader.loadNamed(tmpUrl, "dzm.png", new LoadCallback() {
					@Override
					public void onLoaded(Bitmap bitmap) {
						loadingDlg.dismiss();
						dzmImage.setImageBitmap(bitmap);
					}

					@Override
					public void onError() {
						loadingDlg.dismiss();
					}
				});
			}
		}
	};

	private OnClickListener cancelOrSettingListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// One listener serves the cancel button and the setting button, told apart by view id;
			// cancel hides the panel without applying the edited text.
			if (view.getId() == R.id.time_set_qx_btn) {
				timePanel.setVisibility(View.GONE);
				return;
			}
			if (view.getId() == R.id.ibSetting) {
				timePanel.setVisibility(View.VISIBLE);
				return;
			}
		}
	};

	private OnClickListener typeSwitchListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chosen button gets the btn_dl background and the other gets btn_zc; an id
			// matching neither leaves dzmType unchanged but still reloads.
			switch (v.getId()) {
			case R.id.btn_bottombtn_m:
				dzmType = "m";//M图
				btnModeM.setBackgroundResource(R.drawable.btn_dl);
				btnModeX.setBackgroundResource(R.drawable.btn_zc);
				break;
			case R.id.btn_bottombtn_x:
				dzmType = "x";
				btnModeX.setBackgroundResource(R.drawable.btn_dl);
				btnModeM.setBackgroundResource(R.drawable.btn_zc);
				break;
			}
			// Reloads with the current range, so switching type keeps the time range.
			String tmpUrl = queryTemplate
					.replace("@beginTime@", URLEncoder.encode(DateUtil.formatDate(beginTime.getTime(), "yyyy-MM-dd HH:mm:ss")))
					.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm:ss")))
					.replace("@t@", dzmType);
			
			final ProgressDialog loadingDlg = createLoadingDialog();
			loadingDlg.show();
			ImageDownloader loader = new ImageDownloader(dzmBaseUrl, (byte) 0);
			loader.loadNamed(tmpUrl, "dzm.png", new LoadCallback() {
				@Override
				public void onLoaded(Bitmap bitmap) {
					loadingDlg.dismiss();
					dzmImage.setImageBitmap(bitmap);
				}

				@Override
				public void onError() {
					loadingDlg.dismiss();
				}
			});
		}
	};

	/**
	 * 日历
	 */
	private OnClickListener arrowListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.ibBackTime:
				// Stepping back ends the new range at 08 on beginTime's day and starts it one day
				// earlier; a range starting at 08:00 on the 5th becomes 08:00 on the 4th to 08:00
				// on the 5th.
				beginTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime = (Calendar) beginTime.clone();
				beginTime.add(Calendar.DAY_OF_MONTH, -1);
				break;
			case R.id.ibForwordTime:
				// Stepping forward moves the range to the 24 hours that start at 08 on endTime's
				// day. Minutes, seconds and milliseconds are reset so the range starts at 08:00.
				endTime.set(Calendar.HOUR_OF_DAY, 8);
				endTime.set(Calendar.MINUTE, 0);
				endTime.set(Calendar.SECOND, 0);
				endTime.set(Calendar.MILLISECOND, 0);
				beginTime = (Calendar) endTime.clone();
				endTime.add(Calendar.DAY_OF_MONTH, 1);
				break;
			}

			// Only the label is refreshed; stepping leaves the panel's edit fields as they were.
			showTimeRange();
			
			String tmpUrl = queryTemplate
					.replace("@beginTime@", URLEncoder.encode(DateUtil.formatDate(beginTime.getTime(), "yyyy-MM-dd HH:mm:ss")))
					.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:mm:ss")))
					.replace("@t@", dzmType);
			
			final ProgressDialog loadingDlg = createLoadingDialog();
			loadingDlg.show();
			ImageDownloader loader = new ImageDownloader(dzmBaseUrl, (byte) 0);
			loader.loadNamed(tmpUrl, "dzm.png", new LoadCallback() {
				@Override
				public void onLoaded(Bitmap bitmap) {
					loadingDlg.dismiss();
					dzmImage.setImageBitmap(bitmap);
				}

				@Override
				public void onError() {
					loadingDlg.dismiss();
				}
			});
		}
	};

	private void showTimeRange() {

		// Shows month, day and hour only, so the minutes of endTime are not displayed.
		String title = String.format("%s ~ %s", 
				DateUtil.formatDate(beginTime.getTime(), "MM月dd日HH时"),
				DateUtil.formatDate(endTime.getTime(), "MM月dd日HH时"));
		timeRangeText.setText(title);
	}

	Button btnModeM;
	Button btnModeX;
	private ImageButton btnForward;
	private ImageButton btnBack;
	private TextView timeRangeText;

	/**
	 * Shared by all three listeners and null until onHide computes the default range, so no
	 * listener may run before that.
	 */
	Calendar beginTime;
	Calendar endTime;

	private Button confirmButton;
	private Button cancelButton;
	EditText beginEdit;
	EditText endEdit;
	ImageScale dzmImage;
	LinearLayout timePanel;

	String dzmBaseUrl;
	String queryTemplate;
	DateRangeWatcher timePickerListener;

	@Override
	public final void onShow() {

		setContentView(R.layout.dzm_jx);

		btnModeM = (Button) findViewById(R.id.btn_bottombtn_m);
		btnModeX = (Button) findViewById(R.id.btn_bottombtn_x);
		timeRangeText = (TextView) findViewById(R.id.tvTimeShow);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		dzmImage = (ImageScale) findViewById(R.id.ivDzm);
		btnForward = (ImageButton) findViewById(R.id.ibForwordTime);
		btnBack = (ImageButton) findViewById(R.id.ibBackTime);
		
		//去除RadioGroup
		findViewById(R.id.rgType).setVisibility(View.GONE);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();

		// The setting button becomes the time-set icon and opens the range panel through
		// cancelOrSettingListener.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(cancelOrSettingListener);
		settingButton.setOnClickListener(cancelOrSettingListener);
		btnModeM.setOnClickListener(typeSwitchListener);
		btnModeX.setOnClickListener(typeSwitchListener);

		// The watcher listens to focus changes on both fields, and confirmListener later asks it
		// whether the pair is valid.
		timePickerListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timePickerListener);
		endEdit.setOnFocusChangeListener(timePickerListener);
		btnForward.setOnClickListener(arrowListener);
		btnBack.setOnClickListener(arrowListener);

		queryTemplate = appInfo.optString("APPURL", "");
		dzmBaseUrl = ShzhCommon.getNetImageDir(this) + "/dzm/";

		Calendar c = Calendar.getInstance();
		// 当天12时之前
		if (c.get(Calendar.HOUR_OF_DAY) < 12) {
			c.add(Calendar.HOUR_OF_DAY, 1);
			endTime = (Calendar) c.clone();
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			beginTime = (Calendar) c.clone();
		}
		// 12时之后
		else {
			// From noon on the range starts at today's 08:00; at 15:40 it runs from 08:00 to 16:40
			// today.
			endTime = (Calendar) c.clone();
			endTime.add(Calendar.HOUR_OF_DAY, 1);
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			beginTime = (Calendar) c.clone();
		}

		showTimeRange();
		// The fields show whole hours, so an end of 11:25 appears there as 11:00.
		beginEdit.setText(DateUtil.formatDate(beginTime.getTime(), "yyyy-MM-dd HH:00"));
		endEdit.setText(DateUtil.formatDate(endTime.getTime(), "yyyy-MM-dd HH:00"));
		
		// Calling the type listener directly selects the M type and performs the first load.
		typeSwitchListener.onClick(btnModeM);
	}

	@Override
	public final void onOpen() {
		
	}

	@Override
	public final void onClose() {
		
	}
}
