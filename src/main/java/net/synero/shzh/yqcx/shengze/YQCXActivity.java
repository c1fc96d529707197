/*
 * Shows rainfall stations on a map for a chosen time range and lets the user open a station's
 * detail screen. onShow binds the views, and onHide wires the listeners and seeds the default
 * range and apiUrl; both must run before onMapReady calls requestData, which reads startTime,
 * endTime and apiUrl. requestData runs two chained background requests. The full range gives
 * per-station totals that drive the markers, the title and the list, and the hour ending at
 * endTime gives stationInfos, which the marker popup checks. The time panel edits startTime and
 * endTime: confirming reloads, while the hour buttons only refill the edit boxes.
 */
package net.synero.shzh.yqcx.shengze;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Date;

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

	TextView timeRangeText,titleText;
	ListView stationList;
	EditText beginEdit, endEdit;
	/**
	 * Current query range. requestData, the no-data message and the detail intents all format
	 * these, so they must be set before the first request.
	 */
	Date startTime, endTime;
	DateRangeWatcher dateRangeWatcher;

	private Button timeConfirmButton, timeCancelButton,oneHourButton,threeHourButton,sixHourButton,nineHourButton,twelveHourButton,twentyFourHourButton;
	private SlidingDrawer slidingDrawer;
	
	/**
	 * Delegates to the two-argument overload with 0; the result is sent as the "app" extra to the
	 * detail screen.
	 */
	static String getAppNode(JSONObject rootNode) {
		return getAppNode(rootNode, 0);
	}
	
	LinearLayout timeRangeLayout;

	@Override
	public void onOpen() {
	}

	@Override
	public void onClose() {
	}

	/**
	 * Only binds views. onHide dereferences every field set here, so this must run first.
	 */
	@Override
	public void onShow() {
		setContentView(R.layout.yq_main_shengze);

		timeRangeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeRangeText = (TextView) findViewById(R.id.yq_time_show);
		titleText = (TextView) findViewById(R.id.title_data_show);
		beginEdit = (EditText) findViewById(R.id.editBegin);
		endEdit = (EditText) findViewById(R.id.editEnd);
		timeConfirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		stationList = (ListView) findViewById(R.id.yq_sddetail_list);
		slidingDrawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		oneHourButton = (Button) findViewById(R.id.btn1);
		threeHourButton = (Button) findViewById(R.id.btn3);
		sixHourButton = (Button) findViewById(R.id.btn6);
		nineHourButton = (Button) findViewById(R.id.btn9);
		twelveHourButton = (Button) findViewById(R.id.btn12);
		twentyFourHourButton = (Button) findViewById(R.id.btn24);
	}

	/**
	 * Sets up the title bar and listeners, then seeds the range and the apiUrl that requestData
	 * needs.
	 */
	@Override
	public void onHide() {
		// 设置标题栏
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		
		// Listeners
		dateRangeWatcher = new DateRangeWatcher(YQCXActivity.this,
				beginEdit, endEdit);
		beginEdit.setOnFocusChangeListener(dateRangeWatcher);
		endEdit.setOnFocusChangeListener(dateRangeWatcher);

		// settingButton and the cancel button share toggleListener, which tells them apart by view
		// id.
		settingButton.setOnClickListener(toggleListener);
		timeConfirmButton.setOnClickListener(confirmListener);
		timeCancelButton.setOnClickListener(toggleListener);
		slidingDrawer.setOnDrawerCloseListener(drawerCloseListener);
		slidingDrawer.setOnDrawerOpenListener(drawerOpenListener);
		oneHourButton.setOnClickListener(timeStepListener);
		threeHourButton.setOnClickListener(timeStepListener);
		sixHourButton.setOnClickListener(timeStepListener);
		nineHourButton.setOnClickListener(timeStepListener);
		twelveHourButton.setOnClickListener(timeStepListener);
		twentyFourHourButton.setOnClickListener(timeStepListener);
		stationList.setOnItemClickListener(stationClickListener);

		// 计算默认开始时间与结束时间
		java.util.Calendar cal = java.util.Calendar.getInstance();
		String startStr = StringUtils.EMPTY;
		String endStr = StringUtils.EMPTY;
		// From 08:00 on, the range runs from today 08:00 to the next whole hour: at 14:35 it is
		// 08:00 to 15:00.
		if (cal.get(java.util.Calendar.HOUR_OF_DAY) >= 8) {
			//如果当前时间超过早上8点
			java.util.Calendar cal1 = java.util.Calendar.getInstance();
			cal1.set(java.util.Calendar.HOUR_OF_DAY, 8);
			// cal1 keeps the current minutes, but the HH:00 pattern writes a literal 00, which
			// truncates the time to the hour.
			startStr = DateUtil.formatDate(cal1.getTime(), "yyyy-MM-dd HH:00");
			cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
			endStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}else{
			//如果当前时间早于早上8点，从前一天8点开始
			cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
			endStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
			cal.set(java.util.Calendar.HOUR_OF_DAY, 8);
			cal.set(java.util.Calendar.MINUTE, 0);
			cal.set(java.util.Calendar.SECOND, 0);
			cal.set(java.util.Calendar.MILLISECOND, 0);
			cal.add(java.util.Calendar.DAY_OF_YEAR, -1);
			startStr = DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:00");
		}
		// The truncated strings are turned back into Dates so that later steps work from whole
		// hours.
		startTime = DateUtil.parseDate(startStr+":00:00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(endStr+":00:00", "yyyy-MM-dd HH:mm:ss", null);
		beginEdit.setText(startStr);
		endEdit.setText(endStr);
		// APPURL is a template holding the @startTime@ and @endTime@ placeholders that requestData
		// fills in.
		apiUrl = appInfo.optString("APPURL");
	}

	@Override
	public void onMapReady() {
		requestData();
	}
	
	/**
	 * Last-hour results from the second request. updateResults stores them and getInfoWindow
	 * searches them through findStationInfo.
	 */
	JSONArray stationInfos;
	String apiUrl;

	/**
	 * Each placeholder gets its time as yyyy-MM-dd HH:mm:ss, URL-encoded because the text contains
	 * a space and colons. The first task's onResult starts the second task, so the two requests
	 * never overlap.
	 */
	final void requestData() {
		String[] params = { apiUrl
				.replace("@startTime@",
						URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss"))) };
		timeRangeText.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm")
				+ " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		new JsonRequestTask().setCallback(new TaskCallback() {
			ProgressDialog loadingDialog;

			@Override
			public Object runInBackground(Object... params) {
				String paramUrl = ((String[]) params)[0];

				return JsonRequestTask.parseResponse(YQCXActivity.this, paramUrl);
			}

			@Override
			public void onStart() {
				loadingDialog = createLoadingDialog();
				loadingDialog.show();
			}

			@Override
			public void onResult(Object result) {
				// The status is success, nodata, or anything else, which is treated as an error.
				// On every path rainData ends as an array that stays empty unless parsing
				// succeeded, so the second request always runs.
				String[] results = (String[]) result;
				loadingDialog.dismiss();
				String status = results[0];
				JSONArray rainData = new JSONArray();
				if (status.equals("success")) {
					try {
						rainData = new JSONArray(results[1]);
					} catch (Exception e) {
						// A body that is not a JSON array shows a parse error but still continues
						// with an empty array.
						rainData = new JSONArray();
						titleText.setText(R.string.dataparseerror);
						showErrorDialog(YQCXActivity.this,
								getString(R.string.dataparseerror));
					}
				} else if (status.equals("nodata")) {
					showNoDataDialog(YQCXActivity.this);
					titleText.setText(R.string.nodata);
				} else { // if status is error.
					// The error dialog's retry button calls requestData again, which restarts both
					// requests.
					showErrorDialog(YQCXActivity.this, results[1]);
				}
				// 请求结束时间前一小时的数据
				java.util.Calendar cal = java.util.Calendar.getInstance();
				cal.setTime(endTime);
				cal.add(java.util.Calendar.HOUR, -1);
				String url = apiUrl
						.replace("@startTime@",
								URLEncoder.encode(DateUtil.formatDate(cal.getTime(), "yyyy-MM-dd HH:mm:ss")))
						.replace("@endTime@",
								URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")));
				timeRangeText.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm")
						+ " ~ " + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
				// rainData is reassigned above, so the anonymous callback cannot capture it. It
				// travels as text in params[1] and is reparsed into the inner field of the same
				// name.
				new JsonRequestTask().setCallback(new TaskCallback() {
					ProgressDialog progressDialog;
					private JSONArray rainData = new JSONArray();

					private String[] fetchData(String... params) {
						try {
							// A parse failure leaves the inner array empty, so the map and list
							// then show no stations.
							rainData = new JSONArray(params[1]);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						String paramUrl = params[0];
						return JsonRequestTask.parseResponse(YQCXActivity.this, paramUrl);
					}

					@Override
					public Object runInBackground(Object... params) {
						return fetchData((String[]) params);
					}

					@Override
					public void onStart() {
						progressDialog = createLoadingDialog();
						progressDialog.show();
					}

					@Override
					public void onProgress(Object... extra) {

					}

					@Override
					public void onResult(Object result) {
						String[] results = (String[]) result;
						progressDialog.dismiss();
						String status = results[0];
						// Same three-way status handling as the first request. On error or nodata
						// the array stays empty, so findStationInfo matches no station.
						JSONArray stationInfo = new JSONArray();
						if (status.equals("success")) {
							try {
								stationInfo = new JSONArray(results[1]);
							} catch (Exception e) {
								stationInfo = new JSONArray();
								titleText.setText(R.string.dataparseerror);
								showErrorDialog(YQCXActivity.this,
										getString(R.string.dataparseerror));
							}
						} else if (status.equals("nodata")) {
							showNoDataDialog(YQCXActivity.this);
							titleText.setText(R.string.nodata);
						} else { // if status is error.
							showErrorDialog(YQCXActivity.this, results[1]);
						}
						// Markers and the list both come from the full-range rainData; stationInfo
						// is only stored for the popups. updateResults clears the map first, so a
						// reload replaces every marker.
						updateResults(YQCXActivity.this,rainData,stationInfo);
						ShengzeListAdapter stationAdapter = new ShengzeListAdapter(YQCXActivity.this,rainData);
						stationList.setAdapter(stationAdapter);
					}

				}).execute(new String[] { url ,rainData.toString()});

			}

			@Override
			public void onProgress(Object... extra) {

			}
		}).execute(params);
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * Builds the popup from the JSONObject that updateResults attached to the marker.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		JSONObject rainObj = (JSONObject) marker.getObject();
		StringBuffer title = new StringBuffer();
		// DRP is formatted to one decimal, e.g. 12.34 gives 12.3.
		String rain = JsonUtils.getFormattedDouble(rainObj, "DRP", "#0.0");
		String stcd = rainObj.optString("STCD", "");
		String stnm = rainObj.optString("STNM", "");
		title.append("站名:").append(stnm).append("\n");
		JSONObject stationInfo = findStationInfo(rainObj,stationInfos);
		// The total is shown only when both the full-range value and the matching last-hour value
		// format to non-empty text; otherwise the abnormal label replaces the number.
		if(StringUtils.isEmpty(rain) || StringUtils.isEmpty( JsonUtils.getFormattedDouble(stationInfo, "DRP", "#0.00"))){
			title.append("雨量:异常");
		}else{
			title.append("雨量:").append(rain).append("(毫米)");
		}
		((TextView) infoWindow.findViewById(R.id.map_bubbleTitle))
				.setText(title.toString());
		// Tapping the popup opens the detail screen with the same extras as tapping a list row.
		infoWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//点击后打开站点详情页面
				Intent intent = new Intent(YQCXActivity.this, YQCXDetailActivity.class);
				intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
				intent.putExtra("stnm",stnm);
				intent.putExtra("stcd",stcd);
				intent.putExtra("app",getAppNode(appInfo));
				startActivity(intent);
			}
		});
		return infoWindow;
	}

	/**
	 * A static method that works through the given activity's fields. It stores the last-hour
	 * array, rewrites the title, redraws every marker and moves the camera.
	 */
	static void updateResults(YQCXActivity activity, JSONArray rainData,JSONArray stationInfos) {
		activity.stationInfos = stationInfos;
		int len = rainData.length();
		JSONObject pos, maxObj = null;
		double mxrain = 0;
		activity.aMap.clear();
		double l_max = Double.MIN_VALUE;
		double l_min = Double.MAX_VALUE;
		double b_max = Double.MIN_VALUE;
		double b_min = Double.MAX_VALUE;
		double cx = 0, cy = 0;
		int zoom = defaultZoom;
		// 查找雨量最大的站点
		if (len > 0) {
			// Picks the station with the strictly largest positive DRP; a tie keeps the earlier
			// station, and a missing DRP counts as 0. With no positive value the title shows
			// nomaxyl, and with an empty array the title is left unchanged.
			for (int i = 0; i < len; i++) {
				pos = rainData.optJSONObject(i);
				double drp = pos.optDouble("DRP", 0f);
				if (drp > mxrain && drp != 0) {
					maxObj = pos;
					mxrain = drp;
				}
			}
			if (maxObj != null) {
				// An ADDVNM of "-" becomes an empty string in the title.
				String addvnm = JsonUtils.getTrimmedString(maxObj, "ADDVNM");
				String xianXXX = activity.getString(R.string.maxyl,
						addvnm.equals("-") ? "" : addvnm,
						JsonUtils.getTrimmedString(maxObj, "STNM"),
						JsonUtils.getFormattedDouble(maxObj, "DRP", "#0.0"));
				activity.titleText.setText(xianXXX);
			} else {
				activity.titleText.setText(R.string.nomaxyl);
			}
		}
		for (int i = 0; i < len; i++) {
			pos = rainData.optJSONObject(i);
			double drp = pos.optDouble("DRP", 0);
			// Icon buckets by DRP: 0 or less, then up to 10, 25, 50, 100, 250, and above 250. For
			// example, 30 picks yq_3.
			int icon = drp <= 0 ? R.drawable.yq_0 : drp <= 10 ? R.drawable.yq_1 : drp <= 25 ? R.drawable.yq_2
					: drp <= 50 ? R.drawable.yq_3 : drp <= 100 ? R.drawable.yq_4 : drp <= 250 ? R.drawable.yq_5 : R.drawable.yq_6;
			// ALTTD and ALGTD take precedence over LTTD and LGTD; when neither is present the
			// marker lands at 0,0.
			LatLng point = new LatLng(pos.optDouble("ALTTD", pos.optDouble("LTTD", 0)), pos.optDouble("ALGTD", pos.optDouble("LGTD", 0)));
			// setObject ties the station's JSONObject to the marker so that getInfoWindow can read
			// it back.
			activity.aMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(icon))
					.anchor(0.5f, 0.5f).title("")).setObject(pos);
		}
		// 计算站点经纬度范围
		for (int i = 0; i < len; i++) {
			// The bounds use only LTTD and LGTD, and they skip any station where either value is
			// 0.
			pos = rainData.optJSONObject(i);
			double temp1 = pos.optDouble("LGTD", 0);
			double temp2 = pos.optDouble("LTTD", 0);
			if (temp2 == 0 || temp1 == 0) {
				continue;
			}
			b_min = Math.min(b_min, temp2);
			l_min = Math.min(l_min, temp1);
			b_max = Math.max(b_max, temp2);
			l_max = Math.max(l_max, temp1);
		}
		// optJSONObject returns null when APPEXT is absent. The exception is then caught, cx and
		// cy stay 0, and the camera falls back to the stations' bounds.
		try {
			JSONObject att = activity.appInfo.optJSONObject("APPEXT");
			cx = att.optDouble("X", 0);
			cy = att.optDouble("Y", 0);
			zoom = att.optInt("SCALE", zoom);
		} catch (Exception e) {
		}
		// A configured centre wins. Y goes first, in the latitude position also used for the
		// midpoint of the bounds.
		if (cx != 0 && cy != 0) {
			activity.moveCameraTo(cy, cx, zoom);
		} else {
			// The sentinels survive only when no station had non-zero coordinates, and then the
			// camera stays put. Otherwise it centres on the midpoint: latitudes 30.9 and 31.1 give
			// 31.0.
			if (b_min != Double.MAX_VALUE
					&& l_min != Double.MAX_VALUE
					&& b_max != Double.MIN_VALUE
					&& l_max != Double.MIN_VALUE)
				activity.moveCameraTo((b_min + b_max) / 2,
						(l_min + l_max) / 2, zoom);
		}
		
	}

	/**
	 * Ignores the tap while the watcher reports an invalid range. Otherwise it appends seconds to
	 * the edited yyyy-MM-dd HH:mm text, reloads, and hides the panel.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!dateRangeWatcher.isValid())
				return;
			String beginStr = beginEdit.getText().toString(); // yyyy-MM-dd HH:mm
			String endStr = endEdit.getText().toString(); // yyyy-MM-dd HH:mm
			startTime = DateUtil.parseDate(beginStr+":00", "yyyy-MM-dd HH:mm:ss",
					null);
			endTime = DateUtil.parseDate(endStr+":00", "yyyy-MM-dd HH:mm:ss", null);
			requestData();
			timeRangeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The setting button shows the time panel and the cancel button hides it; any other id does
	 * nothing.
	 */
	private View.OnClickListener toggleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.time_set_qx_btn) {
				timeRangeLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.ibSetting) {
				timeRangeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {

		@Override
		public void onDrawerClosed() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_up, 0, 0, 0);
		}
	};

	/**
	 * Opening the drawer also hides the time panel.
	 */
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {

		@Override
		public void onDrawerOpened() {
			titleText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.title_down, 0, 0, 0);
			timeRangeLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * The message shows the activity's current range, and the dialog closes itself after 4000 ms
	 * unless the activity has been destroyed by then.
	 */
	static void showNoDataDialog(final YQCXActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);
		builder.setMessage(activity.getString(
				R.string.time_nodate,
				DateUtil.formatDate(activity.startTime, "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm")));
		final AlertDialog dialog = builder.create();
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!activity.isDestroyed()) dialog.dismiss();
			}
		}, 4000);
	}

	/**
	 * The positive button retries through requestData; the cancel button only dismisses the
	 * dialog.
	 */
	static void showErrorDialog(final YQCXActivity activity, String msg) {
		AlertDialog dialog = activity.showAlert(msg,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.requestData();
					}
				});
		dialog.setButton(activity.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * Expects each row view's tag to hold the station's JSONObject, and passes the current range
	 * in yyyy-MM-dd HH:mm:00 form.
	 */
	private AdapterView.OnItemClickListener stationClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			JSONObject station = (JSONObject) view.getTag();
			Intent intent = new Intent(YQCXActivity.this,
					YQCXDetailActivity.class);
			intent.putExtra("app", getAppNode(appInfo));
			intent.putExtra("stcd",
					station.optString("STCD", StringUtils.EMPTY));
			intent.putExtra("stnm",
					station.optString("STNM", StringUtils.EMPTY));
			intent.putExtra("startTime", DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:00"));
			intent.putExtra("endTime", DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:00"));
			startActivity(intent);
		}
	};
	
	/**
	 * 根据stcd找到对应的站点信息
	 */
	private static JSONObject findStationInfo(JSONObject rainObj, JSONArray stationInfos){
		// A linear scan by STCD that keeps the first match. With no match it returns an empty
		// JSONObject rather than null, so callers can still read from it.
		int len = JsonUtils.safeLength(stationInfos);
		JSONObject stationInfo = new JSONObject();
		for(int i=0;i<len;i++){
			if(stationInfos.optJSONObject(i).optString("STCD").equals(rainObj.optString("STCD"))){
				stationInfo = stationInfos.optJSONObject(i);
				break;
			}
		}
		return stationInfo;
	}
	
	/**
	 * Sets startTime to endTime minus the chosen hours, with both cut to the whole hour, and only
	 * refills the edit boxes; nothing reloads until confirm. An unknown id falls back to 1 hour.
	 */
	private View.OnClickListener timeStepListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int hour = 1;
			if (v.getId() == R.id.btn1) {
				hour = 1;
			} else if (v.getId() == R.id.btn3) {
				hour = 3;
			} else if (v.getId() == R.id.btn6) {
				hour = 6;
			} else if (v.getId() == R.id.btn9) {
				hour = 9;
			} else if (v.getId() == R.id.btn12) {
				hour = 12;
			} else if (v.getId() == R.id.btn24) {
				hour = 24;
			}
			java.util.Calendar cal = java.util.Calendar.getInstance();
			// Copies endTime field by field through the Date getters; getYear counts from 1900,
			// hence the +1900.
			cal.set(endTime.getYear() + 1900, endTime.getMonth(), endTime.getDate(), endTime.getHours(), endTime.getMinutes(), 0);
			cal.add(java.util.Calendar.HOUR_OF_DAY,-hour);
			startTime =  cal.getTime();
			
			// Example: an end of 15:40 with 6 hours gives a start of 09:40, and truncation turns
			// the range into 09:00 to 15:00, which also becomes the new endTime.
			String startStr = DateUtil.formatDate(startTime, "yyyy-MM-dd HH:00");
			String endStr = DateUtil.formatDate(endTime, "yyyy-MM-dd HH:00");
			startTime = DateUtil.parseDate(startStr+":00", "yyyy-MM-dd HH:mm:ss",	null);
			endTime = DateUtil.parseDate(endStr+":00", "yyyy-MM-dd HH:mm:ss", null);
			beginEdit.setText(startStr);
			endEdit.setText(endStr);
		}
	};
}
