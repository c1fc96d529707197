/*
 * Shows one station's wind readings over a time window: a summary of the current, highest and
 * lowest speed, plus a list with one row per record. onShow binds the layout's views and must run
 * before onHide, which reads the station code, name and window from the launching intent, cuts the
 * window to whole hours and starts the first load. loadData fills the URL template from app info,
 * fetches JSON in the background and, in onResult, rebuilds both the summary text and the list
 * adapter. The two time buttons move startCalendar and endCalendar, and every load and retry reads
 * them.
 */
package net.synero.shzh.fengqing;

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
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;
import net.synero.util.NumberFormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 单站详细
 */
public class FQXXDetailActivity extends BaseActivity {
	
	/**
	 * 当前为哪个类型的数据
	 */
	private String sqType;
	
	private String stationCode;
	
	private String urlTemplate;
	
	private Intent intent;
	
	/**
	 * Warning level from the wrz extra, or Double.MAX_VALUE when the launching intent has no such
	 * extra.
	 */
	private double wrzValue;
	
	private FrameLayout graphicLayout;
	
	private ImageButton backTimeButton;
	
	private ImageButton forwardTimeButton;
	
	private TextView timeRangeView;
	
	/**
	 * Start and end of the query window, shared by the time buttons, each load and the retry
	 * dialogs, so a retry always refetches the window currently shown.
	 */
	Calendar startCalendar;
	
	Calendar endCalendar;
	
	private TextView stationNameView;
	
	ListView listView;
	
	TextView totalView;
	
	
	/**
	 * Both ends are first set to 08:00. When they fall on the same day of year, a button widens
	 * the window by one day on its own side; otherwise it shifts the whole window by one day.
	 * Example: 5th 08:00 to 5th 08:00, Back gives 4th to 5th; Back again gives 3rd to 4th.
	 */
	private View.OnClickListener timeButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			
			startCalendar.set(Calendar.HOUR_OF_DAY, 8);
			endCalendar.set(Calendar.HOUR_OF_DAY, 8);
			
			if(id == R.id.ibBackTime) {
				if(startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) { //如果是同一天的
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, -1);
					endCalendar.add(Calendar.DAY_OF_MONTH, -1);
				}
			} else if(id == R.id.ibForwordTime) {
				if(startCalendar.get(Calendar.DAY_OF_YEAR) == endCalendar.get(Calendar.DAY_OF_YEAR)) { //如果是同一天的
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					startCalendar.add(Calendar.DAY_OF_MONTH, 1);
					endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			
			// The label is refreshed before the request, so it shows the new window while data
			// loads.
			updateTimeRangeText();
			loadData(startCalendar.getTime(), endCalendar.getTime()); //加载数据
		}
	};
	
	/**
	 * 返回主页
	 */
	private View.OnClickListener homeButtonListener = new View.OnClickListener() {
		// finish() closes this screen, and FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
		// existing MainActivity in the task.
		public void onClick(View v) {
			finish();
			Intent homeintent = new Intent(FQXXDetailActivity.this, MainActivity.class);
			homeintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(homeintent);
		};
	};
	
	@Override
	public void onOpen() {

	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only binds views; onHide uses them, so this must run first.
		setContentView(R.layout.fengqing_detail);
		stationNameView = (TextView)findViewById(R.id.tvStnm);
		listView = (ListView)findViewById(R.id.yq_detail_list);
		totalView = (TextView)findViewById(R.id.tvHeji);
		timeRangeView = (TextView)findViewById(R.id.tvTimeShow);
		graphicLayout = (FrameLayout)findViewById(R.id.vGraphic);
		backTimeButton = (ImageButton)findViewById(R.id.ibBackTime);
		forwardTimeButton = (ImageButton)findViewById(R.id.ibForwordTime);
		intent = getIntent();
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME", ""));
		showBackButton();
		showSettingButton();
		// The setting button is reused as a home button: its text is cleared and a home icon
		// becomes its background.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_home);
		stationNameView.setText(intent.getStringExtra("stnm"));
		
		urlTemplate = appInfo.optString("APPURL"); //接口URL模板
		stationCode = intent.getStringExtra("stcd");
		
		sqType = intent.getStringExtra("sqType");
		
		wrzValue = intent.getDoubleExtra("wrz", Double.MAX_VALUE); //如果测站有警戒水位的，则会将它传入
		
		Date startTime = DateUtil.parseDate(intent.getStringExtra("startTime"), "yyyy-MM-dd HH:mm:ss", null);
		Date endTime = DateUtil.parseDate(intent.getStringExtra("endTime"), "yyyy-MM-dd HH:mm:ss", null);
		
		
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		// Only year, month, day and hour are copied, with minutes and seconds set to 0, so the
		// window starts and ends on whole hours (14:37:12 becomes 14:00:00); getYear() counts from
		// 1900, hence the +1900.
		startCalendar.set(startTime.getYear() + 1900, startTime.getMonth(), startTime.getDate(), startTime.getHours(), 0, 0);
		endCalendar.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), 0, 0);
		
	
		updateTimeRangeText(); //显示开始结束时间
		
		//点击事件
		backTimeButton.setOnClickListener(timeButtonListener);
		forwardTimeButton.setOnClickListener(timeButtonListener);
		settingButton.setOnClickListener(homeButtonListener);
	
		loadData(startCalendar.getTime(), endCalendar.getTime()); //加载数据
	}
	
	private void loadData(Date startTime, Date endTime) {
		// Each placeholder is replaced wherever it occurs; the times are URL-encoded because their
		// pattern contains a space and colons.
		String requestURL = urlTemplate.replace("@stcd@", stationCode.trim())
		.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
		.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"))); 
		
		new JsonRequestTask().setCallback(new TaskCallback() {
			// Created in onStart and dismissed first thing in onResult.
			ProgressDialog progressDialog;
			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public Object runInBackground(Object... args) {
				// args are the values passed to execute(); the first is requestURL.
				String url = ((String[])args)[0];
				return JsonRequestTask.parseResponse(FQXXDetailActivity.this, url);
			}

			@Override
			public void onProgress(Object... values) {

			}

			@Override
			public void onResult(Object result) {
				// rets[0] is a status: success carries the JSON array text in rets[1], nodata
				// means there are no records, and any other status takes rets[1] as the message to
				// show.
				String[] rets = (String[])result;
				progressDialog.dismiss();
				JSONArray dataset = new JSONArray();
				if(rets[0].equals("success")) {
					try {
						dataset = new JSONArray(rets[1]);
					} catch (Exception e) {
						dataset = new JSONArray();
						// The positive button retries with the current window; cancel only closes
						// the dialog.
						AlertDialog dialog = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadData(startCalendar.getTime(), endCalendar.getTime()); //加载数据
							}
						});
						
						dialog.setButton(getString(R.string.cancel), 	new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}	
				} else if(rets[0].equals("nodata")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FQXXDetailActivity.this);
					builder.setTitle(R.string.tishi);
					builder.setMessage(getString(R.string.time_nodate, 
							DateUtil.formatDate(startCalendar.getTime(), "yyyy-MM-dd HH:mm"), 
							DateUtil.formatDate(endCalendar.getTime(), "yyyy-MM-dd HH:mm") ));
					final AlertDialog dialog  = builder.create();
					dialog.show();
					// The notice closes itself after 4000 ms; the isDestroyed() check skips the
					// dismiss once the activity is gone.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (!isDestroyed()) dialog.dismiss();
						}
					}, 4000);
				} else {
					AlertDialog dialog = showAlert(rets[1], new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							loadData(startCalendar.getTime(), endCalendar.getTime());
						}
					});
					
					dialog.setButton(getString(R.string.cancel), 	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}
				
				// Reached on every branch: after any failure dataset is empty, so the summary
				// values come out blank and the list is cleared.
				int len = dataset.length();
				
				// Double.MIN_VALUE is the smallest positive double, not the most negative one. It
				// is the "unset" marker here, so the first valid reading always replaces it, even
				// when that reading is zero or below.
				double maxSalt = Double.MIN_VALUE;
				double minSalt = Double.MAX_VALUE;
				
				String maxSaltTime = "";
				String minSaltTime = "";
				String nowSaltTime = "";
				
				double nowSalt = Double.MIN_VALUE;
				
				JSONObject dataItem;
				double salt;
				String timeStamp;
				// Example: WNDV values 2.5, missing, 4.1, 1.3 in that order give current 2.5,
				// maximum 4.1 and minimum 1.3, each paired with its own record's TM.
				for(int i = 0; i < len; i++) {
					dataItem = dataset.optJSONObject(i);
					// A missing or non-numeric WNDV becomes MAX_VALUE and the record is skipped. A
					// reading that really equals MAX_VALUE would be lost the same way.
					salt = dataItem.optDouble("WNDV", Double.MAX_VALUE); //风速
					timeStamp = dataItem.optString("TM", ""); //采集时间
					if(salt != Double.MAX_VALUE) {
						
						if(nowSalt == Double.MIN_VALUE) { //取第一条有效记录的数据作为当前风速值
							nowSalt = salt;
							nowSaltTime = timeStamp;
						}
						
						if(salt > maxSalt || maxSalt == Double.MIN_VALUE) {
							maxSalt = salt;
							maxSaltTime = timeStamp;
						} 
						
						if(salt < minSalt) {
							minSalt = salt;
							minSaltTime = timeStamp;
						}
					}
				}
				
				
				//现在total解析
				
				String totalStr = String.format("当前风速:%s  %s\n最大风速:%s  %s\n最小风速:%s  %s", 
							(nowSalt != Double.MIN_VALUE ) && (nowSalt != Double.MAX_VALUE) ? NumberFormatUtils.formatWithPattern(nowSalt, "0.00") : "", nowSaltTime.equals("")?"":DateUtil.convertDateFormat(nowSaltTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
							(maxSalt != Double.MIN_VALUE) && (maxSalt != Double.MAX_VALUE) ? NumberFormatUtils.formatWithPattern(maxSalt, "0.00") : "", maxSaltTime.equals("")?"":DateUtil.convertDateFormat(maxSaltTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分"),
									(minSalt != Double.MAX_VALUE) && (minSalt != Double.MIN_VALUE) ? NumberFormatUtils.formatWithPattern(minSalt, "0.00") : "", minSaltTime.equals("")?"":DateUtil.convertDateFormat(minSaltTime, "yyyy-MM-dd HH:mm", "yyyy年MM月dd日HH时mm分") );
				
				// The summary shows each speed with pattern 0.00, left blank while its marker
				// value is unchanged, and its TM read as yyyy-MM-dd HH:mm and shown in Chinese
				// date units.
				totalView.setText(totalStr);
				
				
				// A new adapter over the parsed array replaces the list's contents on every load.
				FengqingDetailAdapter adapter = new FengqingDetailAdapter(FQXXDetailActivity.this, dataset);
				listView.setAdapter(adapter);
			}
		}).execute(requestURL);
	}

	/**
	 * 更新时间范围
	 */
	void updateTimeRangeText() {
		// Shown to the hour only, which matches the whole-hour window.
		timeRangeView.setText(String.format("%s ~ %s", DateUtil.formatDate(startCalendar.getTime(), "yyyy年MM月dd日HH时"), DateUtil.formatDate(endCalendar.getTime(), "yyyy年MM月dd日HH时")));
	}
}
