/*
 * Shows rainfall, river and reservoir statistics for a time window that onHide computes from the
 * current hour; onHide also uses views bound in onShow and then calls loadData. loadData fills the
 * URL template with the window, fetches JSON in the background and fills the views. It also keeps
 * the parsed object in data. The share button reads data, builds text from buildTitle,
 * buildRainLevelText and buildRiverText, and hands it to FileOpener; it does nothing until a load
 * has parsed successfully. The expandable rain-level list is resized by fitListHeight after
 * loading and on every expand or collapse.
 */
package net.synero.shzh.sszy.hc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.FileOpener;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSZYActivity extends BaseActivity
{
	/**
	 * Both bounds fall on the hour; they are set in onHide and read by the URL, the title and the
	 * time display.
	 */
	private Date startTime, endTime;
	private String urlTemplate;

	ScrollView bodyScroll;
	TextView titleView11;
	private TextView timeShowView;
	TextView rainDescView;
	TextView skDescView, hdDescView;
	ExpandableListView stationList;
	LinearLayout hdChaoLayout, skChaoLayout;
	LinearLayout hdHeadLayout, skHeadLayout;
	View hdDivider, skDivider;
	private TextView messageView;
	private TextView clickTimeView;
	String shareText = "";
	/**
	 * Stays null until a response parses; the share listener returns early while it is null.
	 */
	JSONObject data = null;

	private View.OnClickListener shareClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 标题
			if (data == null) return;
			StringBuffer sb = new StringBuffer();
			sb.append(buildTitle() + ":");

			// 取出基本数据
			String srqd = data.optString("RAINDESC", "");
			String ssqd = data.optString("HDDESC", "");
			String ssw = data.optString("SKDESC", "");
			JSONArray hdChao = data.optJSONArray("HDCHAO");
			JSONArray skChao = data.optJSONArray("SKCHAO");
			JSONArray rainLevel = data.optJSONArray("RAINLVL");

			sb.append(buildRainLevelText(rainLevel));
			Log.d(tag, "量级雨量描述：" + buildRainLevelText(rainLevel));
			// Pieces are joined with no separators, in this order: rain-level counts, rain text,
			// river text, river rows, reservoir text, reservoir rows.
			sb.append(srqd).append(ssqd).append(buildRiverText(hdChao)).append(ssw).append(buildRiverText(skChao));
			shareText = sb.toString();

			FileOpener.open("", shareText, SSZYActivity.this);
		}

		// 雨量描述
		private String buildRainLevelText(JSONArray data)
		{

			// The parameter hides the outer data field. Each level adds "量级为X的站点有N个,", and the
			// trailing comma is cut below, so two levels give one inner comma and a null or empty
			// array gives "".
			StringBuffer sbR = new StringBuffer();
			if (data != null && data.length() > 0) // 降雨量级
			{
				for (int i = 0; i < data.length(); i++)
				{

					JSONObject rain = data.optJSONObject(i);
					String lvl = rain.optString("LVL", "");
					int count = rain.optInt("COUNT", 0);
					sbR.append(String.format("量级为%s的站点有%s个,", lvl, count + ""));
				}

			}
			String result = sbR.toString();
			if (result.endsWith(",")) result = result.substring(0, result.length() - 1);
			return result;
		}
	};

	@Override
	public void onShow()
	{
		setContentView(R.layout.sszy_hc);

		this.rainDescView = (TextView) this.findViewById(R.id.tvYQDesc);
		this.titleView11 = (TextView) this.findViewById(R.id.tvYQTime);
		this.timeShowView = (TextView) this.findViewById(R.id.time_show);
		this.stationList = (ExpandableListView) this.findViewById(R.id.mLvyqlj);
		this.hdDescView = (TextView) this.findViewById(R.id.tvHDDesc);
		this.skDescView = (TextView) this.findViewById(R.id.tvSKDesc);
		this.hdChaoLayout = (LinearLayout) this.findViewById(R.id.hdChao);
		this.skChaoLayout = (LinearLayout) this.findViewById(R.id.skChao);
		this.hdDivider = this.findViewById(R.id.line1);
		this.hdHeadLayout = (LinearLayout) this.findViewById(R.id.hdHead);
		this.skDivider = this.findViewById(R.id.line2);
		this.skHeadLayout = (LinearLayout) this.findViewById(R.id.skHead);
		this.bodyScroll = (ScrollView) this.findViewById(R.id.sclbody);
		this.messageView = (TextView) this.findViewById(R.id.tvmsg);
		clickTimeView = (TextView) this.findViewById(R.id.tvClickTime);
	}

	/**
	 * Expanding or collapsing changes how many rows are visible, so the fixed height is recomputed
	 * each time.
	 */
	ExpandableListView.OnGroupCollapseListener collapseListener = new ExpandableListView.OnGroupCollapseListener()
	{
		@Override
		public void onGroupCollapse(int groupPosition)
		{
			fitListHeight(stationList);
		};
	};
	ExpandableListView.OnGroupExpandListener expandListener = new ExpandableListView.OnGroupExpandListener()
	{
		@Override
		public void onGroupExpand(int groupPosition)
		{
			fitListHeight(stationList);
		};
	};

	@Override
	public void onHide()
	{
		// 根据当前时间取出取值时间范围
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);

		// Zeroing minutes, seconds and milliseconds puts both bounds on whole hours.
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		// At 15:40 the window is today 08:00 to 16:00. At 23:10 the end rolls to 00:00 of the next
		// day.
		if (hour >= 12)
		{
			// 12点及以后：取当天8点到下一整点
			c.set(Calendar.HOUR_OF_DAY, 8);
			this.startTime = c.getTime();
			// The hour must be restored after the set to 8, before one hour is added for the end
			// bound.
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.add(Calendar.HOUR_OF_DAY, 1);
			this.endTime = c.getTime();
		}
		else
		{
			// 12点以前：取前一天8点到下一整点
			c.add(Calendar.HOUR_OF_DAY, 1);
			this.endTime = c.getTime();
			c.set(Calendar.HOUR_OF_DAY, 8);
			c.add(Calendar.DAY_OF_YEAR, -1);
			this.startTime = c.getTime();
		}

		this.timeShowView.setText(DateUtil.formatDate(endTime, "yyyy年MM月dd日HH时"));

		this.setTitle2(this.appInfo.optString("APPNAME"));
		this.showBackButton();
		this.showSettingButton();
		// The settings button is relabelled as a share button and given the share listener.
		this.settingButton.setText("分享");
		this.settingButton.setOnClickListener(shareClickListener);
		this.urlTemplate = this.appInfo.optString("APPURL");
		// Must run after startTime, endTime and urlTemplate are set above.
		this.loadData();
	}

	/**
	 * getAdapter returns the flattened adapter, whose count includes the children of expanded
	 * groups. Every row is assumed to be one item high, matching the adapter's itemParams. For
	 * example, 48px items, 3 rows and a 2px divider give 48*3+20+2*2 = 168.
	 */
	public void fitListHeight(ExpandableListView listView)
	{

		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return;
		int listViewH = getResources().getDimensionPixelSize(R.dimen.sszy_item) * listAdapter.getCount() + 20;
		ViewGroup.LayoutParams param = listView.getLayoutParams();
		int devideH = listView.getDividerHeight();
		param.height = listViewH + (listAdapter.getCount() - 1) * devideH;
		listView.setLayoutParams(param);
	}

	final void loadData()
	{

		// Times are formatted "yyyy-MM-dd HH:mm:ss" and URL-encoded, so the space becomes "+" and
		// the colons become "%3A".
		String url = this.urlTemplate.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(this.startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(this.endTime, "yyyy-MM-dd HH:mm:ss")));
		// Shows when this request was made, not the data window.
		clickTimeView.setText(getString(R.string.sszy_time, DateUtil.formatDate(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm")));
		new JsonRequestTask().setCallback(new TaskCallback()
		{
			ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... param)
			{
				// The url passed to execute arrives here as the first vararg.
				String urlStr = ((String[]) param)[0];
				return JsonRequestTask.parseResponse(SSZYActivity.this, urlStr);
			}

			@Override
			public void onStart()
			{
				this.progressDialog = SSZYActivity.this.createLoadingDialog();
				this.progressDialog.show();
			}

			@Override
			public void onResult(Object result)
			{
				// The response is a pair: a status string, then either the JSON body or a message
				// to show.
				String[] response = (String[]) result;
				this.progressDialog.dismiss();
				String status = response[0];

				if (status.equals("success"))
				{
					try
					{
						// 将字符串直接转为JSONObject
						data = new JSONObject(response[1]);
						bodyScroll.setVisibility(View.VISIBLE);
						// 取出基本数据
						String srqd = data.optString("RAINDESC", "");
						String ssqd = data.optString("HDDESC", "");
						String ssw = data.optString("SKDESC", "");
						JSONArray hdChao = data.optJSONArray("HDCHAO");
						JSONArray skChao = data.optJSONArray("SKCHAO");
						JSONArray rainLevel = data.optJSONArray("RAINLVL");

						// 标题
						String title = buildTitle();
						titleView11.setText(title);
						// 标题描述
						rainDescView.setText(srqd);

						int itemHeight = getResources().getDimensionPixelSize(R.dimen.sszy_item);
						RainStationAdapter rad = new RainStationAdapter(SSZYActivity.this, rainLevel);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, itemHeight * rainLevel.length() + 20);
						stationList.setAdapter(rad);
						// This must follow setAdapter, since fitListHeight returns early while the
						// list has no adapter.
						fitListHeight(stationList);
						stationList.setOnGroupCollapseListener(collapseListener);
						stationList.setOnGroupExpandListener(expandListener);

						// 河道
						hdDescView.setText(ssqd);
						// 水库
						skDescView.setText(ssw);

						// 河道/水库：列表为空时隐藏列表、分隔线和标头
						if (hdChao != null && hdChao.length() == 0)
						{
							hdChaoLayout.setVisibility(View.GONE);
							hdDivider.setVisibility(View.GONE);
							hdHeadLayout.setVisibility(View.GONE);
						}
						else
						{
							fillStationRows(hdChaoLayout, hdChao);
						}
						if (skChao != null && skChao.length() == 0)
						{
							skDivider.setVisibility(View.GONE);
							skHeadLayout.setVisibility(View.GONE);
							skChaoLayout.setVisibility(View.GONE);
						}
						else
						{
							fillStationRows(skChaoLayout, skChao);
						}
					}
					catch (Exception e)
					{
						// Any exception while parsing or filling shows the parse-error alert,
						// whose button reruns loadData.
						showAlert(getString(R.string.dataparseerror), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								SSZYActivity.this.loadData();
							}
						}).show();
					}
				}
				else
				{
					// A non-success status shows the returned message, with the same reload on the
					// button.
					showAlert(response[1], new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							SSZYActivity.this.loadData();
						}
					}).show();
				}
			}

			@Override
			public void onProgress(Object... params)
			{

			}
		}).execute(url);
	}

	private void fillStationRows(LinearLayout layout, JSONArray array)
	{

		// Clearing first keeps a reload from appending a second copy of the rows.
		layout.removeAllViews();
		int siz = array.length();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
		// Each station row is followed by a divider whose height is the td_margin dimension.
		LinearLayout.LayoutParams lpDivider = new LinearLayout.LayoutParams(-1, getResources().getDimensionPixelSize(R.dimen.td_margin));
		for (int i = 0; i < siz; i++)
		{
			JSONObject station = array.optJSONObject(i);
			View v = View.inflate(this, R.layout.sszy_hdchao_item, null);
			View divider = View.inflate(this, R.layout.temp_line_seperator, null);
			TextView tvStcd = (TextView) v.findViewById(R.id.tvStcd);
			TextView tvZ = (TextView) v.findViewById(R.id.tvZ);
			TextView tvWrz = (TextView) v.findViewById(R.id.tvWrz);

			// 填充数据
			tvWrz.setText(JsonUtils.getFormattedDouble(station, "WRZ", "#0.00"));
			tvZ.setText(JsonUtils.getFormattedDouble(station, "Z", "#0.00"));
			tvStcd.setText(station.optString("STNM", "").trim());
			layout.addView(v, lp);
			layout.addView(divider, lpDivider);
		}
	}

	// 河道/水库描述
	private String buildRiverText(JSONArray data)
	{

		StringBuffer sbRiver = new StringBuffer();
		if (data != null && data.length() > 0)
		{
			for (int i = 0; i < data.length(); i++)
			{

				JSONObject river = data.optJSONObject(i);
				String stName = river.optString("STNM", "");
				String z = JsonUtils.getFormattedDouble(river, "Z", "#0.00");
				sbRiver.append(String.format("站名:%s,水位%s;", stName, z));
			}

		}
		String result = sbRiver.toString();
		if (result.endsWith(";")) result = result.substring(0, result.length() - 1);
		Log.d(tag, "河道or水库" + result);
		return result;
	}

	/**
	 * Shared by the on-screen title and the share text, so both name the same window, for example
	 * "…08时到…10时降水情况统计".
	 */
	final String buildTitle()
	{
		String startT = DateUtil.formatDate(this.startTime, "yyyy年MM月dd日HH时");
		String endT = DateUtil.formatDate(this.endTime, "yyyy年MM月dd日HH时");
		String title = String.format("%s到%s降水情况统计", startT, endT);
		return title;
	}

	/**
	 * Nothing happens on close or open; loading starts from onHide and from the retry buttons.
	 */
	@Override
	public void onClose()
	{

	}

	@Override
	public void onOpen()
	{

	}

}
