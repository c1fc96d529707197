/*
 * Shows a rainfall and water-level summary with per-area average rainfall. onShow binds the views,
 * onHide computes the time window and reads the URL template from appInfo, and requestData fills
 * the template and fetches JSON in the background. The result callback fills the area list through
 * AreaAvgAdapter and the text blocks. For rivers over warning level and reservoirs over
 * flood-limit level, it appends one numbered sentence per station to a text view. requestData
 * reads startTime, endTime and urlTemplate, so onHide must set them first; any failure shows an
 * alert whose button reruns requestData.
 */
package net.synero.shzh.sszy.chenzhou;

import android.content.DialogInterface;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.DecimalFormat;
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

	TextView yqTimeText;
	private TextView yqDescText, timeShowText, msgText;

	ListView yqListView;

	TextView hdTimeText, hdDesc1Text, skTimeText;
	private TextView hdBbText, skBbText;

	TextView hdDescText, skDescText;

	LinearLayout hdChaoLayout, skChaoLayout;
	View line1;
	LinearLayout hdHeadLayout;

	View line2;
	LinearLayout skHeadLayout;

	ScrollView bodyScrollView;

	private TextView clickTimeText;

	/**
	 * Appends one numbered line per river station to hdBbText, after whatever text it already
	 * holds. Each line gives the name, peak level maxz with its time TM, current level Z, the
	 * excess Z − WRZ and the warning level WRZ.
	 */
	private void appendWarningLines(JSONArray swNum) {
		int length = swNum.length();

		for (int i = 0; i < length; i++) {
			int indexNum = i + 1;
			JSONObject mwhed = swNum.optJSONObject(i);
			// The excess comes from the raw doubles, e.g. Z 102.35 and WRZ 101.50 give 0.85; a
			// missing value counts as 0.0.
			double swsw = mwhed.optDouble("Z", 0.0)
					- mwhed.optDouble("WRZ", 0.0);
			// "#.##" drops trailing zeros, so an excess of 0.80 prints as "0.8", while the other
			// figures keep two decimals through "#0.00".
			DecimalFormat df1 = new DecimalFormat("#.##");
			
			hdBbText.setText( "" + hdBbText.getText() + indexNum+"."+mwhed.optString("STNM", "").trim()+"超警戒水位;洪峰水位"
					+JsonUtils.getFormattedDouble(mwhed, "maxz", "#0.00") + "m,出现在"
					+ mwhed.optString("TM", "").trim()+",目前水位"
					+ JsonUtils.getFormattedDouble(mwhed, "Z", "#0.00")+"m,超警戒"
					+ df1.format(swsw) + "m(警戒水位"
					+JsonUtils.getFormattedDouble(mwhed, "WRZ", "#0.00") + "m)。\n"
					);
		}
	}

	/**
	 * Same sentence layout as appendWarningLines, but measured against the flood-limit level for
	 * reservoirs, appended to skBbText and numbered from 1.
	 */
	private void appendOverLimitLines(JSONArray swNum) {
		int length = swNum.length();

		for (int i = 0; i < length; i++) {
			int indexSk = i + 1;
			JSONObject mwhed = swNum.optJSONObject(i);
			double swsw = mwhed.optDouble("Z", 0.0)
					- mwhed.optDouble("WRZ", 0.0);
			DecimalFormat df1 = new DecimalFormat("#.##");		
			skBbText.setText( "" + skBbText.getText() + indexSk+"."+mwhed.optString("STNM", "").trim()+"超汛限水位;洪峰水位"
					+JsonUtils.getFormattedDouble(mwhed, "maxz", "#0.00") + "m,出现在"
					+ mwhed.optString("TM", "").trim()+",目前水位"
					+ JsonUtils.getFormattedDouble(mwhed, "Z", "#0.00")+"m,超汛限"
					+ df1.format(swsw) + "m(汛限水位"
					+JsonUtils.getFormattedDouble(mwhed, "WRZ", "#0.00") + "m)。\n"
					);
		}
	}


	final void requestData() {
		String url = urlTemplate;

		// Placeholders are replaced with URL-encoded values; the template field stays untouched,
		// so a retry rebuilds the same URL.
		url = url.replace("@startTime@",
				URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")));

		url = url.replace("@endTime@",
				URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));

		url = url.replace("@area@",
				URLEncoder.encode(ShzhCommon.getAreaId(this)));

		// Stamps the request moment, to the minute, into clickTimeText.
		clickTimeText.setText(getString(
				R.string.sszy_time, 
				DateUtil.formatDate(
						Calendar.getInstance().getTime(),
						"yyyy-MM-dd HH:mm")));

		final SSZYActivity activity = this;

		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				// The filled URL passed to execute arrives as s[0].
				String[] s = (String[]) params;
				return JsonRequestTask.parseResponse(activity, s[0]);
			}

			@Override
			public void onStart() {

				// Kept on the callback so onResult can dismiss it.
				progressDialog = activity.createLoadingDialog();
				progressDialog.show();

			}

			@Override
			public void onProgress(Object... progress) {

			}

			@Override
			public void onResult(Object result) {
				// s[0] carries the status, and s[1] holds either the JSON body or the message
				// shown in the alert.
				String[] s = (String[]) result;
				progressDialog.dismiss();
				if ((s[0]).equals("success")) {
					try {
						JSONObject obj = new JSONObject(s[1]);

						bodyScrollView.setVisibility(View.VISIBLE);

					
						String hddesc = obj.optString("HDDESC", "");
						String skdesc = obj.optString("SKDESC", "");

						JSONArray hdchao = obj.optJSONArray("HDCHAO");
						JSONArray skchao = obj.optJSONArray("SKCHAO");
					
						
						yqTimeText.setText(String.format("%s到%s降水情况统计", 
								DateUtil.formatDate(startTime, "yyyy年MM月dd日HH时"),
								DateUtil.formatDate(endTime, "yyyy年MM月dd日HH时")
								)
						);
						
						// Both section captions span from startTime to the present rather than to
						// endTime.
						skTimeText.setText(String.format("%s到目前", DateUtil.formatDate(startTime, "yyyy年MM月dd日HH时")));
					
						hdTimeText.setText(String.format("%s到目前", DateUtil.formatDate(startTime, "yyyy年MM月dd日HH时")));
						
						
						JSONArray rainList = obj.optJSONArray("RAINAVG");
						// optString without a default yields an empty string when RAINDETAIL is
						// absent.
						String raindesc = obj.optString("RAINDETAIL");
						
						int itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.sszy_item);
						AreaAvgAdapter adapter = new AreaAvgAdapter(activity, rainList);
						// The list gets an explicit height of one sszy_item per area plus 20
						// pixels, e.g. 6 areas at 40 px give 260 px. A missing RAINAVG array
						// throws here and ends in the parse-error alert.
						LinearLayout.LayoutParams fileLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, itemHeight * rainList.length() + 20);
						yqListView.setLayoutParams(fileLayout);
						
						yqListView.setAdapter(adapter);
					
						// HDDESC goes to hdDesc1Text, while hdDescText receives the RAINDETAIL
						// text below.
						hdDesc1Text.setText(hddesc);
					
						skDescText.setText(skdesc);
					

						
						hdDescText.setText(raindesc);
						
					    // An empty HDCHAO hides the whole river section. Otherwise only its
					    // heading is hidden and the stations are written as sentences, and a
					    // missing array reaches appendWarningLines as null and throws into the
					    // catch below.
					    if (hdchao != null && hdchao.length() == 0) {
							hdChaoLayout.setVisibility(View.GONE);
							line1.setVisibility(View.GONE);
							hdHeadLayout.setVisibility(View.GONE);
						} else {
				
							hdHeadLayout.setVisibility(View.GONE);
							appendWarningLines(hdchao);
						}

						
						if (skchao != null && skchao.length() == 0) {

							line2.setVisibility(View.GONE);
							skHeadLayout.setVisibility(View.GONE);
							skChaoLayout.setVisibility(View.GONE);
						} else {
							// Mirrors the river case for reservoirs.
							skHeadLayout.setVisibility(View.GONE);
							appendOverLimitLines(skchao);
						}

					} catch (Exception e) {
						// Either alert retries through requestData with the unchanged startTime
						// and endTime.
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
		// Binds the view fields that onHide and requestData later write, including the sentence
		// targets hdBbText and skBbText.
		setContentView(R.layout.sszy_cz);
		yqDescText = (TextView) findViewById(R.id.tvYQDesc);
		yqTimeText = (TextView) findViewById(R.id.tvYQTime);
		timeShowText = (TextView) findViewById(R.id.time_show);
		yqListView = (ListView) findViewById(R.id.mLvyqlj);

		hdDescText = (TextView) findViewById(R.id.tvHDDesc);
		skDescText = (TextView) findViewById(R.id.tvSKDesc);


		hdChaoLayout = (LinearLayout) findViewById(R.id.hdChao);
		skChaoLayout = (LinearLayout) findViewById(R.id.skChao);
		
		skTimeText = (TextView)findViewById(R.id.tvSKtime);
		line1 =  findViewById(R.id.line1);
		skBbText = (TextView)findViewById(R.id.tvSKbb);
		hdTimeText = (TextView)findViewById(R.id.tvHDtime);
		hdDesc1Text = (TextView)findViewById(R.id.tvHDDesc1);
		hdBbText = (TextView)findViewById(R.id.tvHDbb);
		hdHeadLayout = (LinearLayout) findViewById(R.id.hdHead);
		line2 = findViewById(R.id.line2);
		skHeadLayout = (LinearLayout) findViewById(R.id.skHead);
		bodyScrollView = (ScrollView) findViewById(R.id.sclbody);
		msgText = (TextView)findViewById(R.id.tvmsg);
		clickTimeText = (TextView)findViewById(R.id.tvClickTime);
	}

	@Override
	public void onHide() {
		// The window ends at the top of the next hour and starts at 08:00 today from noon onwards,
		// otherwise at 08:00 yesterday.
		Calendar cal = Calendar.getInstance();

		int nowHour = cal.get(Calendar.HOUR_OF_DAY); // 24小时制

		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// 准备开始时间，结束时间
		if (nowHour >= 12) {
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endTime = cal.getTime();
			// Stepping back the added hour before setting 08:00 keeps the start on today's date.
			// At 23:40, for example, the +1 rolled the end to the next day's 00:00, yet the start
			// is still today 08:00.
			cal.add(Calendar.HOUR_OF_DAY, -1);
			cal.set(Calendar.HOUR_OF_DAY, 8);
			startTime = cal.getTime();

		} else {
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endTime = cal.getTime();
			// At 09:20, for example, the end is 10:00 and the start is yesterday 08:00.
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			startTime = cal.getTime();
		}

		timeShowText.setText(DateUtil.formatDate(endTime, "yyyy年MM月dd日HH时"));

		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		// The template holding the @startTime@, @endTime@ and @area@ placeholders must be set
		// before requestData fills it.
		urlTemplate = appInfo.optString("APPURL");
		requestData();

	}

}
