/*
 * Shows a list of stations for a time range and opens a picture screen for a tapped station; the
 * data comes from a URL template in the app's configuration. onShow looks up the views. onHide
 * then wires the listeners, fills a default range and calls loadData, and it relies on onShow
 * having found those views first. loadData puts the range into the template, fetches JSON in the
 * background and hands the array to SptxItemAdapter. The time panel rewrites beginTime and endTime
 * and reloads, and a failed load offers a retry through showErrorAlert.
 */
package net.synero.shzh.sptx;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPTXActivity extends BaseActivity {
	
	//标题时间设置
	LinearLayout timeLayout;
	private TextView timeShow;
	EditText beginEdit,endEdit;
	private Button okButton,cancelButton;
	ListView detailList;
	/**
	 * Query range passed to loadData: onHide sets its default and the panel's OK handler replaces
	 * it.
	 */
	Date beginTime,endTime;
	private String url;
	DateRangeWatcher rangeWatcher;
	
	JSONArray dataArray;
	SptxItemAdapter adapter;
    
	@Override
	public void onShow() {
		setContentView(R.layout.sptx_main);
		// 标题
		timeLayout = (LinearLayout) this.findViewById(R.id.rlTime);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		okButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);

		detailList = (ListView) this.findViewById(R.id.yq_sddetail_list);
		detailList.setTextFilterEnabled(true);
	}
	
	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		// Clears the setting button's label and gives it the time-set image, so it acts as the
		// toggle for the time panel.
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// One watcher serves both editors, and the OK handler asks it whether the entered range is
		// valid.
		rangeWatcher = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(rangeWatcher);
		endEdit.setOnFocusChangeListener(rangeWatcher);
		
		settingButton.setOnClickListener(cancelClickListener);
		okButton.setOnClickListener(okClickListener);
		cancelButton.setOnClickListener(cancelClickListener);
		detailList.setOnItemClickListener(itemClickListener);
		
		// The range ends one hour after now and starts at 08 of that day or the day before. At
		// 14:25 the end is 15:25 and the start is 08:25 the same day. At 07:10 the shifted hour is
		// 8, which is not above 8, so the start is 08:10 of the previous day.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR_OF_DAY, 1);
		String curFullTime = DateUtil.formatDate(cal.getTime(),
				"yyyy-MM-dd HH:mm");
		String curCropTime = DateUtil.formatDate(cal.getTime(),
				"yyyy-MM-dd HH:00");
		String curFullSTime, curCropSTime;
		if (cal.get(Calendar.HOUR_OF_DAY) > 8) {// 当天8点
			curFullSTime = DateUtil.formatDate(
					cal.getTime(), "yyyy-MM-dd 08:mm");
			curCropSTime = DateUtil.formatDate(
					cal.getTime(), "yyyy-MM-dd 08:00");
			
		} else {// 前一天8点
			cal.add(Calendar.DAY_OF_MONTH, -1);
			curFullSTime = DateUtil.formatDate(
					cal.getTime(), "yyyy-MM-dd 08:mm");
			curCropSTime = DateUtil.formatDate(
					cal.getTime(), "yyyy-MM-dd 08:00");

		}

		// 起止时间
		beginTime = DateUtil.parseDate(curFullSTime + ":00", "yyyy-MM-dd HH:mm:ss",(Date)null);
		// Both query times keep their minutes, while the editors set below show the time with the
		// minutes set to 00.
		endTime = DateUtil.parseDate(curFullTime + ":00","yyyy-MM-dd HH:mm:ss",(Date)null);
		// 赋值
		beginEdit.setText(curCropSTime);
		endEdit.setText(curCropTime);
		
		url = appInfo.optString("APPURL");
		loadData();
	}
	
	
	//数据加载(默认加载最新数据)
	final void loadData() {
		// The @startTime@ and @endTime@ placeholders become encoded "yyyy-MM-dd HH:mm:ss" values,
		// and URLEncoder turns the space into "+".
		String squrl = this.url.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
			System.out.println("squrl:"+squrl);
		// The header shows both ends cut to the hour, even though the query keeps the minutes.
		timeShow.setText(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:00")+" ~ "+DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00"));
		
		new JsonRequestTask().setCallback(new TaskCallback() {
			private ProgressDialog progressDialog;

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onProgress(Object... progress) {
			}

			@Override
			public Object runInBackground(Object... params) {
				String url = ((String[]) params)[0];
				return JsonRequestTask.parseResponse(SPTXActivity.this,
						url);
			}

			@Override
			public void onResult(Object result) {
				// The task result holds two strings: a status, then either the JSON text or an
				// error message.
				String[] resultArr = (String[]) result;
				progressDialog.dismiss();

				if (resultArr[0].equals("success")) {
					// show result title
					try {
						dataArray = new JSONArray(resultArr[1]);
					} catch (Exception e) {
						// Even when the data can't be parsed, the list gets an empty array, so no
						// rows from an earlier load stay on screen.
						dataArray = new JSONArray();

						showErrorAlert(getString(R.string.dataparseerror));
					}
					// A new adapter is built on every successful load and replaces the previous
					// one.
					adapter = new SptxItemAdapter(SPTXActivity.this,
							dataArray,"ADDVNM");
					detailList.setAdapter(adapter);
				} else {
					showErrorAlert(resultArr[1]);
				}
			}
		}).execute(squrl);
	}

	// 出错提示：确定重新加载，取消关闭
	private void showErrorAlert(String message) {
		// The positive button runs loadData again with the current range, and the cancel button
		// only closes the dialog.
		AlertDialog dialog = showAlert(message, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				loadData();
			}
		});
		dialog.setButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.dismiss();
			}
		});
		dialog.show();
	}
	
	//标题中的时间设置
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// While the watcher reports the range as invalid, nothing happens and the panel stays
			// open for correction.
			if (rangeWatcher.isValid()) {
				String curCropSTime = beginEdit.getText().toString();
				String curCropTime = endEdit.getText().toString();
				// Editor text must read as "yyyy-MM-dd HH:mm", because ":00" is appended before
				// parsing with seconds.
				beginTime = DateUtil.parseDate(curCropSTime + ":00",
						"yyyy-MM-dd HH:mm:ss", (Date) null);
				endTime = DateUtil.parseDate(curCropTime + ":00",
						"yyyy-MM-dd HH:mm:ss", (Date) null);
				loadData();
				timeLayout.setVisibility(View.GONE);
			}
		}
	};
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The panel's cancel button and the setting button share this listener, and the
			// clicked view's id decides whether the panel is hidden or shown.
			if (v.getId() == R.id.time_set_qx_btn) {//取消按钮
				timeLayout.setVisibility(View.GONE);
			}else if (v.getId() == R.id.ibSetting) {//时间按钮
				//按钮点击更改隐藏值
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};
	
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			// The row's JSON object is the tag that SptxItemAdapter.getView sets on each row view.
			JSONObject item = (JSONObject) view.getTag();
			try {
				// A row whose STCD is the string "1000" opens nothing. A row with no STCD throws,
				// and the exception is only logged.
				if (!"1000".equals(item.get("STCD"))) {
					Intent intent = new Intent(SPTXActivity.this,
							SPTXPicActivity.class);
					intent.putExtra("app", getAppNode(appInfo, 0));
					intent.putExtra("stcd", item.optString("STCD", ""));
					intent.putExtra("stnm", item.optString("STNM", ""));
					// Both URL templates come from APPEXT, and SPTXPicActivity.onHide reads them
					// back under "sptx" and "sptx_list".
					intent.putExtra("sptx",
							appInfo.optJSONObject("APPEXT").optString("sptx"));
					intent.putExtra(
							"sptx_list",
							appInfo.optJSONObject("APPEXT").optString(
									"sptxlist"));
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onOpen() {		
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
