/*
 * Shows the duty roster for a date range and an area, with one row per group giving its duty
 * staff, shift leader and director, loaded by GroupedUserLoadTask from getAllZRUsers.do. onShow
 * finds the views, then onHide wires the buttons, fills a default date range and starts the first
 * load. The search button opens AreaSelectorActivity for a result, and its reply sets areaId and
 * re-runs the search. The setting button opens a date panel whose confirm button runs searchUsers
 * with the edited dates and the current areaId.
 */
package net.synero.shzh.jrzb.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.jrzb.adapter.AreaTreeAdapter;
import net.synero.shzh.jrzb.listener.ItemActionListener;
import net.synero.shzh.jrzb.util.ToastUtil;
import net.synero.shzh.jrzb.loader.GroupedUserLoadTask;
import net.synero.util.DateUtil;

public class JRZBActivity extends BaseActivity implements ItemActionListener {

	// base address of the duty roster server (getAllZRUsers.do, getAllZRGroup.do, getUsersInf.do)
	static final String SERVER = System.getProperty("jrzb.server", "http://203.0.113.10:8083/shzhserver/zr/");

	private final String title = "区域选择";
	private Button searchButton;
	private Button confirmButton;
	private Button cancelButton;
	private EditText beginEdit;
	private EditText endEdit;
	private TextView areaText;
	private TextView rangeText;
	/**
	 * Sent as the id query parameter until the area selector returns another id.
	 */
	String areaId = "370200000000000";
	private String areaName;
	ListView listView;
	DateRangeWatcher dateController;
	private GroupedUserLoadTask userTask = null;
	LinearLayout timeLayout;
	List users;
	/**
	 * Holds the last status the user load passed to onError: "zero" means no rows, and "" means
	 * rows were shown.
	 */
	String loadStatus = "";
	int toastDuration = 2000;
	private String appName;

	View.OnClickListener areaClickListener = new View.OnClickListener() {
		public final void onClick(View view) {
			Intent intent = new Intent(JRZBActivity.this,
					AreaSelectorActivity.class);
			intent.putExtra("appName", title);
			intent.putExtra("areaSelected", areaId == null ? "" : areaId);
			// 4 is View.INVISIBLE. onActivityResult makes the list visible again (0, View.VISIBLE)
			// when the selector answers with 99 or is cancelled.
			listView.setVisibility(4);
			// The request code is 99, but onActivityResult checks only the result code.
			JRZBActivity.this.startActivityForResult(intent, 99);
		}
	};

	View.OnClickListener timeClickListener = new View.OnClickListener() {
		public final void onClick(View view) {
			searchUsers();
		}
	};
	/**
	 * Shared by the panel's cancel button and the title bar setting button. Cancel hides the date
	 * panel, the setting button shows it, and both make the list visible.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public final void onClick(View v) {
			listView.setVisibility(0);
			int id = v.getId();
			if (id == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (id == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private void loadUsers(String url) {
		userTask = new GroupedUserLoadTask(listView, this,
				this.createLoadingDialog());
		userTask.execute(new String[] { url });
		userTask.setListener(new ItemActionListener() {
			public final void onItemClick(int position) {
				// A value of zero opens nothing. Any other value is passed on unchanged as the
				// userId extra.
				if (position != 0) {
					Intent intent = new Intent(JRZBActivity.this,
							StaffInfoActivity.class);
					intent.putExtra("userId", position);
					intent.putExtra("appName", "人员信息");
					JRZBActivity.this.startActivity(intent);
				}
			}

			public final void onListLoaded(List list) {
				JRZBActivity.this.users = list;
			}

			public final void onError(String message) {
				loadStatus = message;
				// GroupedUserLoadTask reports "zero" when it produced no rows and "" after filling
				// the list.
				if (loadStatus.equals("zero")) {
					listView.setVisibility(View.GONE);
					ToastUtil.showToast(getApplicationContext(),
							R.string.jrzb_noData, toastDuration);
				} else {
					listView.setVisibility(View.VISIBLE);
				}
			}

			public final void onAreaSelected(AreaTreeAdapter adapter) {
				dateController.hidePicker();
			}
		});
	}

	/**
	 * Builds the query by replacing the @...@ placeholders with the two date fields and areaId.
	 * For example, begin B, end E and area A give getAllZRUsers.do?startTime=B&endTime=E&id=A. It
	 * then collapses the date panel and shows the range as "B~E".
	 */
	final void searchUsers() {
		String startTime = beginEdit.getText().toString();
		String endTime = endEdit.getText().toString();

		String begin = beginEdit.getText().toString();
		String end = endEdit.getText().toString();
		String url = SERVER + "getAllZRUsers.do?startTime=@startTime@&endTime=@endTime@&id=@ADCD@";
		url = url.replace("@startTime@", begin).replace("@endTime@", end)
				.replace("@ADCD@", areaId);

		this.loadUsers(url);
		this.timeLayout.setVisibility(View.GONE);
		this.rangeText.setText(startTime + "~" + endTime);
		dateController.hidePicker();
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onListLoaded(List list) {
	}

	@Override
	public final void onAreaSelected(AreaTreeAdapter adapter) {
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onItemClick(int position) {
	}

	@Override
	public final void onShow() {
		this.setContentView(R.layout.activity_jrzb);

		this.beginEdit = (EditText) findViewById(R.id.editBegin);
		this.endEdit = (EditText) findViewById(R.id.editEnd);
		this.rangeText = ((TextView) findViewById(R.id.yq_time_show));
		this.timeLayout = ((LinearLayout) findViewById(R.id.rlTime));
		this.confirmButton = ((Button) findViewById(R.id.time_set_wc_btn));
		this.cancelButton = ((Button) findViewById(R.id.time_set_qx_btn));

		this.listView = ((ListView) findViewById(R.id.jrzb_listv));
		this.areaText = ((TextView) findViewById(R.id.area_selected));
		this.searchButton = ((Button) findViewById(R.id.btn_search));
	}

	@Override
	public final void onError(String message) {
	}

	@Override
	public final void onHide() {
		// appInfo is inherited from BaseActivity. The views used below must already have been
		// found by onShow.
		this.appName = this.appInfo.optString("APPNAME");
		this.setTitle2(appName);
		this.showBackButton();
		this.showSettingButton();
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// One watcher handles focus on both date fields, and searchUsers reads the same fields
		// back when confirm is pressed.
		this.dateController = new DateRangeWatcher(this, beginEdit, endEdit);
		this.beginEdit.setOnFocusChangeListener(this.dateController);
		this.endEdit.setOnFocusChangeListener(this.dateController);

		this.searchButton.setOnClickListener(this.areaClickListener);
		this.confirmButton.setOnClickListener(this.timeClickListener);
		this.cancelButton.setOnClickListener(this.clickListener);
		this.settingButton.setOnClickListener(this.clickListener);

		this.dateController.setDateOnly(Boolean.valueOf(true));

		// after noon: today 08:00 to tomorrow; before noon: yesterday 08:00 to today
		Calendar currentTime = Calendar.getInstance();
		String startDate;
		String endDate;
		// Calendar field 11 is HOUR_OF_DAY, 6 is DAY_OF_YEAR, and 12 to 14 are minute, second and
		// millisecond. Only the date part is formatted, so the added hour matters only near
		// midnight. At 14:00 the end date is tomorrow, but at 23:30 the hour rolls into the next
		// day and the end date lands two days ahead.
		if (currentTime.get(11) >= 12) {
			Calendar cal = Calendar.getInstance();
			cal.set(11, 8);

			startDate = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd");
			currentTime.add(11, 1);
			currentTime.add(6, 1);
			endDate = DateUtil.formatDate(currentTime.getTime(), "yyyy-MM-dd");
		} else {
			// Before noon, for example at 09:00, the added hour keeps the end date on today. The
			// start is moved to 08:00:00.000 and back one day, which gives yesterday.
			currentTime.add(11, 1);
			endDate = DateUtil.formatDate(currentTime.getTime(), "yyyy-MM-dd");
			currentTime.set(11, 8);
			currentTime.set(12, 0);
			currentTime.set(13, 0);
			currentTime.set(14, 0);
			currentTime.add(6, -1);
			startDate = DateUtil.formatDate(currentTime.getTime(), "yyyy-MM-dd");
		}
		this.beginEdit.setText(startDate);
		this.endEdit.setText(endDate);
		this.rangeText.setText(startDate + "~" + endDate);

		String startTime = this.beginEdit.getText().toString();
		String endTime = this.endEdit.getText().toString();
		// Uses the same URL template as searchUsers, filled with the default range and the initial
		// areaId.
		String url = SERVER + "getAllZRUsers.do?startTime=@startTime@&endTime=@endTime@&id=@ADCD@";
		url = url.replace("@startTime@", startTime).replace("@endTime@",
				endTime).replace("@ADCD@", areaId);
		this.loadUsers(url);

		this.dateController.hidePicker();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// AreaSelectorActivity sets result code 99 for both of its buttons, and "UNuseful" marks
		// the cancel button.
		if (resultCode == 99) {
			String adcd = (String) data.getExtras().get("ADCD");
			if (!adcd.equals("UNuseful")) {
				// Splits "<id>@<name>": the first part becomes the query id and the second the
				// shown area name. The search then runs again with the current dates.
				String[] tt = adcd.split("@");
				this.areaId = tt[0];
				this.areaName = tt[1];
				this.areaText.setText(this.areaName);
				searchUsers();
			} else {
				listView.setVisibility(0);
			}
		}
		// Leaving the selector with back yields RESULT_CANCELED, and the list hidden before the
		// launch is shown again.
		if (resultCode == RESULT_CANCELED) {
			listView.setVisibility(0);
		}
	}

}
