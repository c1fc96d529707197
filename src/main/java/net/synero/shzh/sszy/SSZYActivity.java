/*
 * Shows a rainfall and water-level summary for one time window. onShow binds the layout's views,
 * onHide computes the window and reads the URL template from appInfo, and requestData fills the
 * template and fetches JSON in the background. The result callback writes the rainfall text and a
 * per-level list through RainLevelAdapter, then either hides the river and reservoir over-limit
 * sections or fills them as rows. requestData reads startTime, endTime and urlTemplate, so onHide
 * must set them first, and the views from onShow must exist before either method writes to them.
 */
package net.synero.shzh.sszy;

import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSZYActivity extends BaseActivity {

	private String urlTemplate;

	Date startTime, endTime;

	TextView yqDescText, yqTimeText;
	private TextView timeShowText, msgText;

	ListView yqListView;

	TextView hdDescText, skDescText;

	LinearLayout hdChaoLayout, skChaoLayout;
	View line1;
	LinearLayout hdHeadLayout;

	View line2;
	LinearLayout skHeadLayout;

	ScrollView bodyScrollView;
	
	private TextView clickTimeText;

	/**
	 * Rebuilds a section from scratch with one row per station object showing its name, WRZ and Z
	 * values, each row followed by a separator line td_margin pixels tall.
	 */
	private void fillChaoRows(LinearLayout layout, JSONArray rows) {
		// 先清除
		layout.removeAllViews();

		int length = rows.length();

		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams seperatorParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.td_margin));

		for (int i = 0; i < length; i++) {
			JSONObject room = rows.optJSONObject(i);

			View row = View.inflate(this, R.layout.sszy_hdchao_item, null);
			View seperator = View
					.inflate(this, R.layout.temp_line_seperator, null);

			TextView tvStcd = (TextView) row.findViewById(R.id.tvStcd);
			TextView tvWrz = (TextView) row.findViewById(R.id.tvWrz);
			TextView tvZ = (TextView) row.findViewById(R.id.tvZ);

			// Both levels are formatted with two decimals, e.g. 3.5 becomes "3.50".
			tvWrz.setText(JsonUtils.getFormattedDouble(room, "WRZ", "#0.00"));
			tvZ.setText(JsonUtils.getFormattedDouble(room, "Z", "#0.00"));
			// Surrounding whitespace is trimmed from the station name; a missing STNM gives an
			// empty cell.
			tvStcd.setText(room.optString("STNM", "").trim());
			layout.addView(row, rowParams);
			layout.addView(seperator, seperatorParams);
		}
	}

	/**
	 * Placeholders are replaced with URL-encoded values, so the space and colons in the timestamps
	 * travel encoded; the template field itself stays unchanged, so a retry rebuilds the same URL.
	 */
	final void requestData() {
		String url = urlTemplate;

		url = url.replace("@startTime@",
				URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));

		url = url.replace("@endTime@",
				URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		url = url.replace("@area@",
				URLEncoder.encode(ShzhCommon.getAreaId(this)));

		// Records the moment of this request, to the minute, in clickTimeText through the
		// sszy_time string.
		clickTimeText.setText(getString(
				R.string.sszy_time, 
				DateUtil.formatDate(
						Calendar.getInstance().getTime(),
						"yyyy-MM-dd HH:mm")));

		// Named reference to the activity for use inside the anonymous callback.
		final SSZYActivity activity = this;
		
		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// The single execute argument, the filled URL, arrives as s[0].
				String[] s = (String[]) params;
				return JsonRequestTask.parseResponse(activity, s[0]);
			}

			@Override
			public void onStart() {

				// The loading dialog is kept on the callback so onResult can dismiss it.
				progressDialog = activity.createLoadingDialog();
				progressDialog.show();

			}

			@Override
			public void onProgress(Object... progress) {

			}

			@Override
			public void onResult(Object result) {
				// The parsed response is a string pair: s[0] is "success" or not, and s[1] is the
				// JSON body on success or the message shown otherwise.
				String[] s = (String[]) result;
				progressDialog.dismiss();
				if ((s[0]).equals("success")) {
					try {
						JSONObject obj = new JSONObject(s[1]);

						
						bodyScrollView.setVisibility(View.VISIBLE);

						String raindesc = obj.optString("RAINDESC", "");
						String hddesc = obj.optString("HDDESC", "");
						String skdesc = obj.optString("SKDESC", "");

						JSONArray hdchao = obj.optJSONArray("HDCHAO");
						JSONArray skchao = obj.optJSONArray("SKCHAO");
						
						JSONArray rainlvl = obj.optJSONArray("RAINLVL");

						yqTimeText.setText(String.format("%s到%s降水情况统计", DateUtil
								.formatDate(startTime, "yyyy年MM月dd日HH时"), DateUtil
								.formatDate(endTime, "yyyy年MM月dd日HH时")));
						// 降雨情况描述
						yqDescText.setText(raindesc);
						
						// 降雨情况列表
						int listItemHeight = getResources().getDimensionPixelSize(R.dimen.sszy_item);
						RainLevelAdapter adapter = new RainLevelAdapter(activity, rainlvl);
						// The list gets an explicit height of one sszy_item per rain level plus 20
						// pixels, e.g. 5 levels at 40 px give 220 px. A missing RAINLVL array
						// throws here and lands in the parse-error alert.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, listItemHeight * rainlvl.length() + 20);
						yqListView.setLayoutParams(lp);
						yqListView.setAdapter(adapter);

						hdDescText.setText(hddesc);

						// 水库情况描述
						skDescText.setText(skdesc);
						// Only an empty array hides the river heading, separator and rows. A
						// missing HDCHAO takes the else branch, and the null it passes to
						// fillChaoRows throws into the catch below.
						if (hdchao != null && hdchao.length() == 0) {
							hdChaoLayout.setVisibility(View.GONE);
							line1.setVisibility(View.GONE);
							hdHeadLayout.setVisibility(View.GONE);
						} else {
							fillChaoRows(hdChaoLayout, hdchao);
						}

						// 水库超汛限

						if (skchao != null && skchao.length() == 0) {

							// The reservoir section follows the same rule: an empty SKCHAO hides
							// its separator, heading and rows.
							line2.setVisibility(View.GONE);
							skHeadLayout.setVisibility(View.GONE);
							skChaoLayout.setVisibility(View.GONE);
						} else {
							fillChaoRows(skChaoLayout, skchao);
						}

					} catch (Exception e) {
						// Both alert paths retry by calling requestData again, which rebuilds the
						// URL from the unchanged startTime and endTime.
						showAlert(getString(R.string.dataparseerror),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										requestData();
									}
								}).show();
					}

				} else {
					showAlert(s[1], new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							requestData();
						}

					}).show();
				}
			}
		}).execute(url);

	}

	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {

	}

	@Override
	public void onShow() {
		// Binds every view field this class later writes; onHide and requestData rely on these
		// lookups having run.
		setContentView(R.layout.sszy_jx);
		yqDescText = (TextView) findViewById(R.id.tvYQDesc);
		yqTimeText = (TextView) findViewById(R.id.tvYQTime);
		timeShowText = (TextView) findViewById(R.id.time_show);
		yqListView = (ListView) findViewById(R.id.mLvyqlj);

		hdDescText = (TextView) findViewById(R.id.tvHDDesc);
		skDescText = (TextView) findViewById(R.id.tvSKDesc);


		hdChaoLayout = (LinearLayout) findViewById(R.id.hdChao);
		skChaoLayout = (LinearLayout) findViewById(R.id.skChao);
		
		line1 =  findViewById(R.id.line1);
		hdHeadLayout = (LinearLayout) findViewById(R.id.hdHead);
		line2 = findViewById(R.id.line2);
		skHeadLayout = (LinearLayout) findViewById(R.id.skHead);
		bodyScrollView = (ScrollView) findViewById(R.id.sclbody);
		msgText = (TextView)findViewById(R.id.tvmsg);
		clickTimeText = (TextView)findViewById(R.id.tvClickTime);
	}

	@Override
	public void onHide() {
		// Builds the query window from the current hour. The end is the top of the next hour, and
		// the start is 08:00 today from noon onwards or 08:00 yesterday before noon.
		Calendar cal = Calendar.getInstance();

		int nowHour = cal.get(Calendar.HOUR_OF_DAY); // 24小时制

		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// 准备开始时间，结束时间
		if (nowHour >= 12) {
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endTime = cal.getTime();
			// After the +1 the hour is nowHour + 1, so adding 7 - nowHour lands on 8. For example,
			// at 15:37 the end is 16:00 and the start is 08:00 the same day.
			cal.add(Calendar.HOUR_OF_DAY, 7 - nowHour);
			startTime = cal.getTime();

		} else {
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endTime = cal.getTime();
			// At 09:20 the end is 10:00 and the start is yesterday 08:00; at 00:20 the end is
			// 01:00 and the start is still yesterday 08:00.
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			startTime = cal.getTime();
		}

		timeShowText.setText(DateUtil.formatDate(endTime, "yyyy年MM月dd日HH时"));

		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		// The template with its @startTime@, @endTime@ and @area@ placeholders comes from appInfo
		// and must be set before requestData runs.
		urlTemplate = appInfo.optString("APPURL");
		requestData();

	}

}
