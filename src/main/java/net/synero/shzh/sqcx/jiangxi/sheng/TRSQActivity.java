/*
 * Lists grouped records in an expandable list and opens TRSQDetailActivity for a tapped child.
 * onShow binds the views; onHide wires the buttons, time panel and date fields, computes a default
 * begin/end time, stores it in the static startDate/endDate and calls loadData. loadData runs a
 * JsonRequestTask whose callback ignores the request result and builds the list from the asset
 * test.txt through SoilGroupAdapter. The settings and cancel buttons show and hide the time panel.
 */
package net.synero.shzh.sqcx.jiangxi.sheng;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.exview.widget.ExpandViewListEx;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.shzh.main.MainActivity;
import net.synero.util.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TRSQActivity extends BaseActivity
{
	LinearLayout timeLayout;// 查询时间信息

	private Button okButton;// 确定按钮

	private Button cancelButton;// 取消按钮

	private EditText beginEdit;// 查询设置的开始时间框

	EditText endEdit;// 查询设置的结束时间框

	/**
	 * Static, so the value is held on the class and shared by all instances rather than per
	 * screen.
	 */
	public static Date startDate;// 开始时间

	public static Date endDate;// 结束时间

	BaseExpandableListAdapter adapter;

	ExpandViewListEx listView;

	/**
	 * RESULT object of the last successful load, handed to SoilGroupAdapter.
	 */
	JSONObject result;

	private String urlTemplate;

	private DateRangeWatcher dateFocusListener;

	@Override
	public void onOpen()
	{

	}

	@Override
	public void onClose()
	{

	}

	@Override
	public void onShow()
	{
		setContentView(R.layout.trsq_main_jx);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		okButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		listView = (ExpandViewListEx) findViewById(R.id.trsq_list);
	}

	@Override
	public void onHide()
	{
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// timeToggleListener tells the buttons apart by view id, so the settings button opens the
		// panel only if it carries R.id.ibSetting.
		settingButton.setOnClickListener(timeToggleListener);
		okButton.setOnClickListener(timeOkListener);
		cancelButton.setOnClickListener(timeToggleListener);
		// One DateRangeWatcher serves both fields, given in begin, end order.
		dateFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(dateFocusListener);
		endEdit.setOnFocusChangeListener(dateFocusListener);
		listView.setOnChildClickListener(childClickListener);
		urlTemplate = this.appInfo.optString("APPURL");
		Calendar c = Calendar.getInstance();
		String begin, end;
		// From noon on, the range starts at 08:00 today, otherwise at 08:00 yesterday; the end is
		// the next full hour in both cases. Example: at 14:25 the range is today 08:00 to 15:00;
		// at 09:40 it is yesterday 08:00 to 10:00.
		if (c.get(Calendar.HOUR_OF_DAY) >= 12)
		{
			Calendar beginCalendar = Calendar.getInstance();
			beginCalendar.set(Calendar.HOUR_OF_DAY, 8);
			// The HH:00 pattern writes a literal 00 for minutes, so the minutes left on
			// beginCalendar don't appear.
			begin = DateUtil.formatDate(beginCalendar.getTime(), "yyyy-MM-dd HH:00");
			c.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		}
		else
		{
			c.add(Calendar.HOUR_OF_DAY, 1);
			end = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
			// c was already advanced one hour for the end, so it is reset to 08:00:00.000 and
			// moved back one day for the begin.
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1);
			begin = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		}
		// Parsed from the same strings shown in the fields, so both start out matching.
		startDate = DateUtil.parseDate(begin + ":00:00", "yyyy-MM-dd HH:mm:ss", (Date) null);
		endDate = DateUtil.parseDate(end + ":00:00", "yyyy-MM-dd HH:mm:ss", (Date) null);
		beginEdit.setText(begin);// 默认起始时间
		endEdit.setText(end); // 默认结束时间
		loadData();
	}

	private View.OnClickListener homeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			finish();
			Intent intent = new Intent(TRSQActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener()
	{

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
		{
			// Each child view's tag holds its JSONObject record, from which ID and RSNM are read.
			JSONObject json = (JSONObject) v.getTag();
			Intent intent = new Intent(TRSQActivity.this, TRSQDetailActivity.class);
			// Copies this screen's extras first, so the stcd, app and stnm set below override any
			// of the same name.
			intent.putExtras(getIntent());
			intent.putExtra("stcd", json.optString("ID", ""));
			// Only the first APPNODE entry is passed on, as a JSON string.
			intent.putExtra("app", appInfo.optJSONArray("APPNODE").optJSONObject(0).toString());
			intent.putExtra("stnm", json.optString("RSNM", ""));
			startActivity(intent);
			// Returning false leaves the click unconsumed.
			return false;
		}
	};

	private View.OnClickListener timeToggleListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			if (arg0.getId() == R.id.time_set_qx_btn)
			{
				// 取消按钮
				timeLayout.setVisibility(View.GONE);
			}
			else if (arg0.getId() == R.id.ibSetting)
			{
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener timeOkListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			endEdit.getText().toString();
			timeLayout.setVisibility(View.GONE);
		}
	};

	final void loadData()
	{
		String url = urlTemplate;
		new JsonRequestTask().setCallback(new TaskCallback()
		{
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... args)
			{
				// No work here; onResult reads its own data and ignores its argument.
				return null;
			}

			@Override
			public void onProgress(Object... values)
			{
			}

			@Override
			public void onStart()
			{
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object result)
			{
				progressDialog.dismiss();
				// 从assets中的test.txt读取数据
				JSONObject test = null;
				try
				{
					String string = "";

					InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("test.txt"));
					BufferedReader bufReader = new BufferedReader(inputReader);

					String line = "";
					// Joins all lines with the breaks dropped, then parses the whole text as one
					// JSON object.
					while ((line = bufReader.readLine()) != null)
					{
						string += line;
					}
					test = new JSONObject(string);
					System.out.println(test);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
				// On a read or parse failure test stays null, only the stack trace is printed, and
				// the list keeps what it showed.
				if (test != null)
				{
					// STATU must equal "success"; any other value, including a missing key, shows
					// "无数据" with a button that calls loadData again.
					if (test.optString("STATU").equals("success"))
					{
						TRSQActivity.this.result = null;
						try
						{
							TRSQActivity.this.result = test.optJSONObject("RESULT");
							System.out.println("array-->" + String.valueOf(TRSQActivity.this.result));
						}
						catch (Exception e)
						{
							TRSQActivity.this.result = new JSONObject();
							AlertDialog ad = showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									loadData();
								}
							});
							ad.show();
						}
						// A new adapter is built on every successful load and replaces the
						// previous one.
						adapter = new SoilGroupAdapter(TRSQActivity.this, TRSQActivity.this.result);
						listView.setAdapter(adapter);
					}
					else
					{
						AlertDialog ad = showAlert("无数据", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int arg1)
							{
								loadData();
							}
						});
						ad.show();
					}
				}
			}
		}).execute(url);
	}
}
