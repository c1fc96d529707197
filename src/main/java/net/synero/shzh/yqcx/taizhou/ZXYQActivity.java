/*
 * Lists rainfall rows for a time range in a table, with a time panel for changing the range.
 * onHide fills in a default range, wires the buttons and runs the first query. reset and query
 * share the stage field, which lets only one request start per reset. Responses handled by $3 are
 * added to dataArray, which the current adapter wraps.
 */
package net.synero.shzh.yqcx.taizhou;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.hvlist.TableHeader;
import net.synero.exview.hvlist.TableList;
import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.util.DateUtil;

import org.json.JSONArray;

public class ZXYQActivity extends BaseActivity {
	LinearLayout timeLayout;
	private TextView timeShowView;
	EditText beginEdit;
	EditText endEdit;
	private Button okButton;
	private Button cancelButton;
	private TableList tableList;
	private TableHeader tableHeader;

	Date beginDate;
	Date endDate;
	private String urlTemplate;
	DateRangeWatcher timeWatcher;

	private JsonRequestTask task;
	JSONArray dataArray;
	RainTableAdapter adapter;
	/**
	 * 1 means ready to send, 2 means a request is in flight and 3 means a response was handled;
	 * query acts only at 1.
	 */
	int stage = 1;
	private View.OnClickListener okClickListener = new ZXYQActivity$1(this);
	private View.OnClickListener toggleClickListener = new ZXYQActivity$2(this);

	@SuppressWarnings("deprecation")
	static void showRetryDialog(ZXYQActivity activity, String message) {
		AlertDialog dialog = activity.showAlert(message, new ZXYQActivity$4(activity));
		dialog.setButton(activity.getString(R.string.cancel), new ZXYQActivity$5(activity));
		dialog.show();
	}

	static void markLoaded(ZXYQActivity activity) {
		activity.stage = 3;
	}

	final void reset() {
		// Drops any running request before building a fresh, empty table.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		stage = 1;
		// A new array and a new adapter each time, so rows from an earlier range never mix with
		// rows from the next.
		dataArray = new JSONArray();
		adapter = new RainTableAdapter(this, dataArray, tableList);
		tableList.setAdapter(adapter);
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		setContentView(R.layout.zxyq_taizhou);

		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);

		okButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		tableList = (TableList) findViewById(R.id.yq_sddetail_list);
		tableHeader = (TableHeader) findViewById(R.id.THeader);
		tableList.setHeader(tableHeader);

		// Hides the rgType view; nothing on this screen reads it.
		findViewById(R.id.rgType).setVisibility(View.GONE);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		tableHeader.setFocusable(true);
		tableHeader.setClickable(true);
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// DateRangeWatcher checks both fields when focus changes, and the OK listener goes ahead
		// only when it reports the range valid.
		timeWatcher = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeWatcher);
		endEdit.setOnFocusChangeListener(timeWatcher);

		settingButton.setOnClickListener(toggleClickListener);
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(toggleClickListener);

		Calendar c = Calendar.getInstance();
		String beginTimeText, endTimeText;
		// The default range ends at the next hour. From 12:00 on it starts at today's 08:00, and
		// before 12:00 at yesterday's 08:00. Example: at 14:35 the range is 08:00 to 15:00, and at
		// 09:10 it is yesterday 08:00 to 10:00.
		if (c.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar begin = Calendar.getInstance();
			begin.set(Calendar.HOUR_OF_DAY, 8);
			beginTimeText = DateUtil.formatDate(begin.getTime(),
					"yyyy-MM-dd HH:00");

			// Adding an hour at 23:xx rolls over to 00:00 of the next day.
			c.add(Calendar.HOUR_OF_DAY, 1);
			endTimeText = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		} else {
			c.add(Calendar.HOUR_OF_DAY, 1);
			endTimeText = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			beginTimeText = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		}

		// The texts have their minutes fixed to 00, so appending :00 gives the yyyy-MM-dd HH:mm:ss
		// form that parseDate is asked to read.
		beginDate = DateUtil.parseDate(
				new StringBuilder(beginTimeText).append(":00").toString(),
				"yyyy-MM-dd HH:mm:ss", null);
		endDate = DateUtil.parseDate(
				new StringBuilder(endTimeText).append(":00").toString(),
				"yyyy-MM-dd HH:mm:ss", null);

		beginEdit.setText(beginTimeText);
		endEdit.setText(endTimeText);

		// reset must run before query so that stage is 1 and the adapter exists.
		urlTemplate = appInfo.optString("APPURL");
		reset();
		query();
	}

	@SuppressWarnings("deprecation")
	public final void query() {
		if (stage == 1) {
			// Fills only @startTime@ and @endTime@ in the template; no station code is used here.
			String url = urlTemplate
					.replace(
							"@startTime@",
							URLEncoder.encode(DateUtil.formatDate(beginDate,
									"yyyy-MM-dd HH:mm:ss")))
					.replace(
							"@endTime@",
							URLEncoder.encode(DateUtil.formatDate(endDate,
									"yyyy-MM-dd HH:mm:ss")));

			timeShowView
					.setText(DateUtil.formatDate(beginDate, "yyyy-MM-dd HH:mm")
							+ " ~ "
							+ DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));

			// Set to 2 before execute, so another query call made before the response arrives is
			// ignored.
			stage = 2;
			task = new JsonRequestTask().setCallback(new ZXYQActivity$3(this));

			task.execute(url);
		}
	}
}
