/*
 * Shows rain-gauge stations for a chosen time range and area as markers on an AMap map and as rows
 * in a sliding list. After onShow binds the views, onHide wires the listeners, starts loading the
 * area names, fills startDate/endDate with a default range and reads the APPURL template;
 * onMapReady then sends the first query. queryData fills the template's time and area
 * placeholders, runs a JsonRequestTask and passes the station array to updateMarkers and to a new
 * StationDrpAdapter. startDate and endDate are shared state that the time panel, the quick-range
 * buttons, the dialogs and the detail intents all read or write. Tapping a list row or a marker
 * bubble opens YQCXDetailActivity for that station.
 */
package net.synero.shzh.yqcx.heyuan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.TaskCallback;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YQCXActivity extends BaseBaiduMapActivity {

	/**
	 * Time-selection panel; the settings button shows it, and the cancel button, a successful
	 * confirm or opening the drawer hides it.
	 */
	LinearLayout timeLayout;
	TextView titleView16;
	private TextView timeShowView;

	private Button confirmButton, cancelButton;
	private Button oneHourButton, threeHourButton, sixHourButton,
			nineHourButton, twelveHourButton, dayButton;
	private SlidingDrawer slidingDrawer;
	ListView detailList;
	EditText beginEdit, endEdit;

	DateRangeWatcher timeFocusListener;

	/**
	 * The query range. Every assignment parses a string whose seconds are 00. queryData, the
	 * dialogs and the detail intents all format these values, so they must be set before any of
	 * those run.
	 */
	Date startDate, endDate;

	/**
	 * URL模板,需要填入日期和区县字符串
	 */
	private String urlTemplate;

	/**
	 * The selected area name is kept in the spinner's tag, not read from its selected item,
	 * because the adapter's getItem returns null.
	 */
	Spinner areaSpinner;
	BaseAdapter areaAdapter;
	List areaList;

	@Override
	public final void onOpen() {

	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onShow() {
		// Only binds views, including the inherited mapView field; onHide dereferences the fields
		// set here, so this must run before it.
		setContentView(R.layout.yq_main_heyuan);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleView16 = (TextView) findViewById(R.id.title_data_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		oneHourButton = (Button) findViewById(R.id.btn1);
		threeHourButton = (Button) findViewById(R.id.btn3);
		sixHourButton = (Button) findViewById(R.id.btn6);
		nineHourButton = (Button) findViewById(R.id.btn9);
		twelveHourButton = (Button) findViewById(R.id.btn12);
		dayButton = (Button) findViewById(R.id.btn24);
		areaSpinner = (Spinner) findViewById(R.id.sprArea);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		// Turns the inherited settings button into the icon-only toggle for the time panel.
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);

		// One watcher serves both fields, and its isValid result is what lets the confirm button
		// run a query.
		timeFocusListener = new DateRangeWatcher(this, beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(timeFocusListener);
		endEdit.setOnFocusChangeListener(timeFocusListener);
		// The settings and cancel buttons share one listener, which tells them apart by view id.
		settingButton.setOnClickListener(toggleClickListener);
		confirmButton.setOnClickListener(confirmClickListener);
		cancelButton.setOnClickListener(toggleClickListener);

		slidingDrawer.setOnDrawerCloseListener(drawerCloseListener);
		slidingDrawer.setOnDrawerOpenListener(drawerOpenListener);
		oneHourButton.setOnClickListener(rangeClickListener);
		threeHourButton.setOnClickListener(rangeClickListener);
		sixHourButton.setOnClickListener(rangeClickListener);
		nineHourButton.setOnClickListener(rangeClickListener);
		twelveHourButton.setOnClickListener(rangeClickListener);
		dayButton.setOnClickListener(rangeClickListener);

		/**
		 * 读取区域列表
		 */
		areaSpinner.setPrompt("请选择");
		// The list is returned at once with only the default area. Further areas are appended when
		// the request finishes, which then notifies the adapter.
		areaList = loadAreas();
		// Each row is a LinearLayout whose first child is the TextView. onItemSelected relies on
		// this exact structure for its casts, so changing it here breaks area selection.
		areaSpinner.setAdapter(areaAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return areaList.size();
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout lay = new LinearLayout(YQCXActivity.this);
				lay.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = new TextView(YQCXActivity.this);
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				tv.setLayoutParams(lp);
				tv.setText(((String) areaList.get(position)).toString());
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(20);
				lay.addView(tv);
				return lay;
			}
		});
		// The tag starts as the default area name, so until the user picks another area queryData
		// leaves out the area parameter.
		areaSpinner.setTag(getResources().getString(R.string.hy_heyuan));
		areaSpinner
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView parent, View view,
							int position, long id) {
						LinearLayout lay = (LinearLayout) view;
						TextView tv = (TextView) lay.getChildAt(0);
						areaSpinner.setTag(tv.getText());
					}

					@Override
					public void onNothingSelected(AdapterView parent) {
					}
				});
		detailList.setOnItemClickListener(itemClickListener);

		// 自动根据日期判断时间范围
		Calendar cal = Calendar.getInstance();
		String beginStr, endStr;
		// Worked example: at 14:37 the range becomes today 08:00 to 15:00; at 23:10 adding an hour
		// rolls over, giving today 08:00 to tomorrow 00:00.
		if (cal.get(Calendar.HOUR_OF_DAY) >= 12) {
			// 如果当前时间在中午12点后，则 endDate=下一个整点，beginDate=当天早上8点
			Calendar cal2 = Calendar.getInstance();
			// Minutes are not reset here, but the HH:00 pattern drops them.
			cal2.set(Calendar.HOUR_OF_DAY, 8);
			beginStr = DateUtil.formatDate(cal2.getTime(), "yyyy-MM-dd HH:00");
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		} else {
			// 如果当前时间在中午12点前，则 beginDate=昨天早上8点，endDate=下一个整点
			cal.add(Calendar.HOUR_OF_DAY, 1);
			endStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			cal.add(Calendar.DAY_OF_YEAR, -1);
			beginStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}
		startDate = DateUtil.parseDate(beginStr + ":00:00", "yyyy-MM-dd HH:mm:ss",
				null);
		endDate = DateUtil.parseDate(endStr + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(beginStr);
		endEdit.setText(endStr);

		/**
		 * URL模板,需要填入日期和区县字符串
		 */
		urlTemplate = appInfo.optString("APPURL");
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// If the watcher reports an invalid range, nothing happens and the panel stays open.
			if (timeFocusListener.isValid()) {
				String begin = beginEdit.getText().toString();
				String end = endEdit.getText().toString();
				// 输入框不含秒，补上秒为0
				startDate = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss",
						null);
				endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss",
						null);
				// Passing false sends the selected area, unless the default area is selected.
				queryData(false);
				timeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Quick ranges: the start becomes N hours before the end (whole hour); OK then queries.
	 */
	private View.OnClickListener rangeClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			// Maps the button id to a span in hours; btn1 and any other id fall through to 1.
			int hours = id == R.id.btn3 ? 3 : id == R.id.btn6 ? 6 : id == R.id.btn9 ? 9
					: id == R.id.btn12 ? 12 : id == R.id.btn24 ? 24 : 1;
			Calendar calendar = Calendar.getInstance();
			// Counts back from the current end. With an end of 03:20 and the 6-hour button, the
			// begin becomes 21:00 the previous day and the end becomes 03:00.
			calendar.setTime(endDate);
			calendar.add(Calendar.HOUR_OF_DAY, -hours);
			String begin = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:00");
			String end = DateUtil.formatDate(endDate, "yyyy-MM-dd HH:00");
			startDate = DateUtil.parseDate(begin + ":00", "yyyy-MM-dd HH:mm:ss", null);
			endDate = DateUtil.parseDate(end + ":00", "yyyy-MM-dd HH:mm:ss", null);
			// Only the fields and dates change; no query runs until the user presses confirm,
			// which re-parses these texts.
			beginEdit.setText(begin);
			endEdit.setText(end);
		}
	};

	private View.OnClickListener toggleClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Cancel hides the panel; the settings button, matched by the id ibSetting, shows it.
			if (v.getId() == R.id.time_set_qx_btn) {
				timeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		public void onDrawerClosed() {
			titleView16.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);

		}
	};

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		public void onDrawerOpened() {
			titleView16.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			// Hides the time panel so it does not sit over the opened list.
			timeLayout.setVisibility(View.GONE);
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Expects each list row's tag to hold the station JSONObject; a row without one makes
			// detail null and the optString call throws.
			JSONObject detail = (JSONObject) view.getTag();
			Intent it = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
			it.putExtra("app", getAppNode(appInfo, 0));
			it.putExtra("stcd", detail.optString("STCD",
					""));
			it.putExtra("stnm", detail.optString("STNM", ""));
			// The detail screen gets the same range as the current query, with seconds written as
			// 00.
			it.putExtra("startTime", DateUtil.formatDate(startDate,
					"yyyy-MM-dd HH:mm:00"));
			it.putExtra("endTime", DateUtil.formatDate(endDate,
					"yyyy-MM-dd HH:mm:00"));

			startActivity(it);

		}

	};

	private void showErrorDialog(String msg) {
		// The positive button retries with queryData(false), so the area filter applies even when
		// the failed request was the initial one.
		AlertDialog ad = showAlert(msg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				queryData(false);
			}
		});
		// Adds a second button that only closes the dialog.
		ad.setButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
		ad.show();
	}

	private void updateMarkers(JSONArray dataset) {
		int cnt = dataset.length();
		// Clears first, so an empty or failed result still removes the previous markers.
		aMap.clear();
		// With no stations the title is left as it is, so the error or no-data text set by the
		// caller stays visible.
		if (cnt > 0) {
			JSONObject topStation = null;
			double maxValue = 0;
			for (int i = 0; i < cnt; i++) {
				JSONObject sta = dataset.optJSONObject(i);
				double drp = sta.optDouble("DRP", 0);
				// maxValue starts at 0, so only a positive DRP can become the top station; on a
				// tie the earlier station is kept.
				if (drp > maxValue && drp != 0) {
					topStation = sta;
					maxValue = drp;
				}
				// Icon by rainfall band, each upper bound inclusive: 0 or less gives yq_0, 7.5
				// gives yq_1, 30 gives yq_3, and more than 250 gives yq_6.
				int yqIconId = R.drawable.yq_0;
				if (drp > 0 && drp <= 10) {
					yqIconId = R.drawable.yq_1;
				} else if (drp > 10 && drp <= 25) {
					yqIconId = R.drawable.yq_2;
				} else if (drp > 25 && drp <= 50) {
					yqIconId = R.drawable.yq_3;
				} else if (drp > 50 && drp <= 100) {
					yqIconId = R.drawable.yq_4;
				} else if (drp > 100 && drp <= 250) {
					yqIconId = R.drawable.yq_5;
				} else if (drp > 250) {
					yqIconId = R.drawable.yq_6;
				}
				BitmapDescriptor statusIconDrawable = BitmapDescriptorFactory
						.fromResource(yqIconId);
				// ALGTD/ALTTD take priority over LGTD/LTTD for the marker position.
				double lon = sta.optDouble("ALGTD",
						sta.optDouble("LGTD", Double.MAX_VALUE));
				double lat = sta.optDouble("ALTTD",
						sta.optDouble("LTTD", Double.MAX_VALUE));

				LatLng p = new LatLng(lat, lon);
				MarkerOptions option = (new MarkerOptions()).position(p).icon(
						statusIconDrawable).title("");
				// Centres the icon on the station point instead of using its default anchor.
				option.anchor(0.5f, 0.5f);
				Marker marker = aMap.addMarker(option);
				// getInfoWindow reads this object back to build the bubble.
				marker.setObject(sta);
			}

			if (topStation != null) {
				String areaName = JsonUtils.getTrimmedString(topStation,
						"ADDVNM");
				// A "-" area name counts as no area, so the title shows only the station.
				if (areaName.equals("-")) {
					areaName = "";
				}
				String stationName = JsonUtils.getTrimmedString(topStation,
						"STNM");
				String value = JsonUtils.getFormattedDouble(topStation, "DRP",
						"#0.0");
				titleView16.setText(getString(R.string.maxyl, areaName,
						stationName, value));
			} else {
				titleView16.setText(R.string.nomaxyl);
			}
		}
		// The bounding box uses only LGTD/LTTD and skips any station where either value is 0.
		double minLat = Double.MAX_VALUE;
		double minLon = Double.MAX_VALUE;
		double maxLat = Double.MIN_VALUE;
		double maxLon = Double.MIN_VALUE;
		for (int i = 0; i < cnt; i++) {
			JSONObject sta = dataset.optJSONObject(i);
			double lon = sta.optDouble("LGTD", 0);
			double lat = sta.optDouble("LTTD", 0);
			if (lat != 0 && lon != 0) {
				minLat = Math.min(minLat, lat);
				minLon = Math.min(minLon, lon);
				maxLat = Math.max(maxLat, lat);
				maxLon = Math.max(maxLon, lon);
			}
		}
		double centerX = 0, centerY = 0;
		int zoomlevel = defaultZoom;
		// If APPEXT is missing or not a JSON object, the exception is swallowed and the zero
		// centre and defaultZoom remain.
		try {
			JSONObject appext = appInfo.optJSONObject("APPEXT");
			centerX = appext.optDouble("X", 0);
			centerY = appext.optDouble("Y", 0);
			zoomlevel = appext.optInt("SCALE", defaultZoom);
		} catch (Exception e2) {
		}
		// A configured centre takes priority; otherwise the camera goes to the middle of the
		// bounding box, and with neither it does not move.
		if (centerX != 0 && centerY != 0) {
			moveCameraTo(centerY, centerX, zoomlevel);
		} else if (minLat != Double.MAX_VALUE && minLon != Double.MAX_VALUE
				&& maxLat != Double.MIN_VALUE && maxLon != Double.MIN_VALUE) {
			double latCenter;
			double longCenter;
			// Example: latitudes 23.5 and 24.1 give a centre latitude of 23.8.
			latCenter = (minLat + maxLat) / 2;
			longCenter = (minLon + maxLon) / 2;
			moveCameraTo(latCenter, longCenter, zoomlevel);
		}

	}

	private void queryData(boolean initialRequest) {
		// The formatted time is URL-encoded: the space becomes + and each colon becomes %3A.
		String url = urlTemplate.replace("@startTime@", URLEncoder.encode(DateUtil
				.formatDate(startDate, "yyyy-MM-dd HH:mm:ss")));
		url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endDate,
				"yyyy-MM-dd HH:mm:ss")));

		// The spinner tag was set in onHide, so onHide must have run before the first query.
		String areaTag = areaSpinner.getTag().toString();
		// 初始请求或选择默认区域时去掉区域参数
		if (!initialRequest
				&& !areaTag.equals(getResources().getString(R.string.hy_heyuan))) {
			url = url.replace("@area@", URLEncoder.encode(areaTag));
		} else {
			// Removal needs the template to contain exactly "&area=@area@"; any other form leaves
			// the placeholder in the URL.
			url = url.replace("&area=@area@", "");
		}

		// Shows the range as the user sees it, at minute precision.
		timeShowView.setText(DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));
		new JsonRequestTask()
				.setCallback(new TaskCallback() {

					private ProgressDialog progressDialog;

					@Override
					public Object runInBackground(Object... params) {
						// Runs off the UI thread; the String[] it returns holds a state and a
						// payload, which onResult reads as params[0] and params[1].
						return JsonRequestTask.parseResponse(
								YQCXActivity.this, (String) params[0]);
					}

					@Override
					public void onStart() {
						// The loading dialog is kept in the callback's field so onResult can
						// dismiss it.
						progressDialog = createLoadingDialog();
						progressDialog.show();
					}

					@Override
					public void onResult(Object v) {
						String[] params = (String[]) v;
						progressDialog.dismiss();
						String state = params[0];
						// The dataset stays empty unless parsing succeeds. It still reaches
						// updateMarkers and a new adapter, so any failure clears both the map and
						// the list.
						JSONArray dataset = new JSONArray();
						if (state.equals("success")) {
							try {
								dataset = new JSONArray(params[1]);
							} catch (Exception e1) {
								dataset = new JSONArray();
								titleView16.setText(R.string.dataparseerror);
								showErrorDialog(getString(R.string.dataparseerror));
							}
						} else if (state.equals("nodata")) {
							// Sets the no-data title after the dialog; updateMarkers will not
							// overwrite it, since the dataset is empty.
							showNoDataDialog();
							titleView16.setText(R.string.nodata);
						} else {
							// For any other state, params[1] is shown as the error message.
							showErrorDialog(params[1]);
						}
						updateMarkers(dataset);
						StationDrpAdapter adapter = new StationDrpAdapter(
								YQCXActivity.this, dataset);
						detailList.setAdapter(adapter);
					}

					@Override
					public void onProgress(Object... params) {
					}
				}).execute(url);
	}

	private void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tishi);

		// The message includes the requested range at minute precision.
		String msg = getString(R.string.time_nodate,
				DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm"));

		builder.setMessage(msg);
		final AlertDialog dialog = builder.create();

		dialog.show();
		// 4秒后自动关闭提示
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Checks isDestroyed so the delayed dismiss is skipped if the activity has already
				// been destroyed.
				if (!isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}

	private List loadAreas() {
		// 首先添加默认区域，然后请求数据服务列出地区
		final List areaList = new ArrayList();
		areaList.add(getResources().getString(R.string.hy_heyuan));
		String url = "";
		try {
			// Here APPEXT is read as a string and parsed, while updateMarkers reads it as a nested
			// object; if it cannot be parsed, the URL stays empty.
			JSONObject json = new JSONObject(appInfo.optString("APPEXT"));
			url = json.optString("AREAS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new JsonRequestTask().setCallback(new TaskCallback() {

			private ProgressDialog progressDialog;

			@Override
			public Object runInBackground(Object... params) {
				return JsonRequestTask.parseResponse(YQCXActivity.this,
						(String) params[0]);
			}

			@Override
			public void onStart() {
				progressDialog = createLoadingDialog();
				progressDialog.show();
			}

			@Override
			public void onResult(Object v) {
				String[] params = (String[]) v;
				progressDialog.dismiss();
				String state = params[0];
				JSONArray dataset = new JSONArray();
				try {
					// Any failure state or exception leaves only the default area in the list.
					if (state.equals("success")) {
						dataset = new JSONArray(params[1]);
						for (int i = 0; i < dataset.length(); i++) {
							JSONObject object = dataset.optJSONObject(i);
							areaList.add(object.optString("AREA"));
						}
						// Uses the areaAdapter field, which onHide assigns right after loadAreas
						// returns.
						areaAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
				}

			}

			@Override
			public void onProgress(Object... params) {
			}
		}).execute(url);
		return areaList;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = View
				.inflate(getApplicationContext(), R.layout.overlay_popup, null);
		// The station object was attached to the marker in updateMarkers.
		JSONObject attr = (JSONObject) marker.getObject();
		StringBuffer sb = new StringBuffer();
		String DRP = JsonUtils.getFormattedDouble(attr, "DRP", "#0.0");

		final String stationName = attr.optString("STNM", "");
		final String stationCode = attr.optString("STCD", "");
		String address = attr.optString("ADDVNM", "");
		sb.append("站名:").append(stationName).append("\n");
		// Skips the rainfall line when the formatted DRP is blank.
		if (StringUtils.isNotBlank(DRP)) {
			sb.append("雨量:").append(DRP).append("(毫米)\n");
		}
		sb.append("地区:").append(address);
		TextView bubbleTitle = (TextView) view
				.findViewById(R.id.map_bubbleTitle);
		bubbleTitle.setText(sb.toString());
		// Tapping the bubble opens the same detail screen with the same extras as a list-row tap.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(YQCXActivity.this,
						YQCXDetailActivity.class);
				it.putExtra("startTime", DateUtil.formatDate(startDate,
						"yyyy-MM-dd HH:mm:00"));
				it.putExtra("endTime", DateUtil.formatDate(endDate,
						"yyyy-MM-dd HH:mm:00"));
				it.putExtra("stnm", stationName);
				it.putExtra("stcd", stationCode);
				it.putExtra("app", getAppNode(appInfo, 0));
				startActivity(it);
			}
		});
		return view;
	}

	@Override
	public final void onMapReady() {
		// The first query passes true, which leaves out the area parameter whatever the spinner
		// holds.
		queryData(true);
	}
}
