/*
 * Map screen that queries water level stations for a time range and a grouping. It draws the
 * stations as colored markers and fills a list in a sliding drawer. onShow binds the views, and
 * onHide wires the listeners and sets the default range and the URL template. queryData reads all
 * of these, so both must have run before onMapReady calls it. queryData fills the template and
 * starts a JSON task, whose callback draws the markers, updates the type label and sets the list
 * adapter. beginTime and endTime are shared with the listener classes, which read them or replace
 * them.
 */
package net.synero.shzh.sqcx.nantong;

import android.app.AlertDialog;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {
	EditText beginTimeEdit;
	EditText endTimeEdit;

	/**
	 * Validates the begin and end text on focus change; the confirm listener only queries when it
	 * reports valid.
	 */
	DateRangeWatcher timeValidator;
	private RadioGroup typeGroup;
	ListView detailList;
	private SlidingDrawer drawer;
	LinearLayout timePanel;
	TextView titleView8;
	TextView addvcdView;
	private Button confirmButton;
	private Button cancelButton;

	/**
	 * The current query range. queryData, the dialogs and both detail-opening listeners read it,
	 * and the confirm listener replaces it.
	 */
	Date beginTime;
	Date endTime;

	private String queryUrlTemplate;
	private TextView timeRangeView;

	/**
	 * Sent as the "app" extra by both listeners that open the detail screen.
	 */
	static String getAppNodeId(JSONObject appInfo) {
		return getAppNode(appInfo, 0);
	}

	@Override
	public final void onMapReady() {
		queryData();
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		this.setContentView(R.layout.sq_main_nantong);
		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		timeRangeView = (TextView) findViewById(R.id.yq_time_show);
		titleView8 = (TextView) findViewById(R.id.title_data_show);
		beginTimeEdit = (EditText) findViewById(R.id.editBegin);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);

		confirmButton = (Button) findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		addvcdView = (TextView) findViewById(R.id.tvAddvcd);
	}

	@Override
	public final void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		this.showBackButton();
		this.showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// The watcher is created here because it needs the edits that onShow bound.
		timeValidator = new DateRangeWatcher(this, beginTimeEdit, endTimeEdit);
		beginTimeEdit.setOnFocusChangeListener(timeValidator);
		endTimeEdit.setOnFocusChangeListener(timeValidator);
		settingButton.setOnClickListener(settingClickListener);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(settingClickListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		detailList.setOnItemClickListener(itemClickListener);

		// The default range runs from 08:00 to the next whole hour. From noon on, the start is
		// today at 08:00, so at 15:20 the range is 08:00 to 16:00. Before noon, the start is
		// yesterday at 08:00, so at 09:40 the range runs from yesterday 08:00 to today 10:00. The
		// +1 hour can roll the end into the next day after 23:00.
		Calendar calendar = Calendar.getInstance();
		String endTimeString;
		String beginTimeString;
		if (calendar.get(Calendar.HOUR_OF_DAY) >= 12) {
			Calendar beginCalendar = Calendar.getInstance();
			beginCalendar.set(Calendar.HOUR_OF_DAY, 8);
			beginTimeString = DateUtil.formatDate(beginCalendar.getTime(),
					"yyyy-MM-dd HH:00");
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			endTimeString = DateUtil.formatDate(calendar.getTime(),
					"yyyy-MM-dd HH:00");
		} else {

			calendar.add(Calendar.HOUR_OF_DAY, 1);
			endTimeString = DateUtil.formatDate(calendar.getTime(),
					"yyyy-MM-dd HH:00");
			calendar.set(Calendar.HOUR_OF_DAY, 8);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.DAY_OF_YEAR, -1);

			beginTimeString = DateUtil.formatDate(calendar.getTime(),
					"yyyy-MM-dd HH:00");

		}

		// The strings have minute precision, so ":00" is added for parsing. The edits show the
		// same strings without it.
		beginTime = DateUtil.parseDate(beginTimeString + ":00",
				"yyyy-MM-dd HH:mm:ss", (Date) null);
		endTime = DateUtil.parseDate(endTimeString + ":00", "yyyy-MM-dd HH:mm:ss",
				(Date) null);

		beginTimeEdit.setText(beginTimeString);
		endTimeEdit.setText(endTimeString);
		queryUrlTemplate = appInfo.optString("APPURL");
	}

	/**
	 * Listeners are built when the activity is constructed and attached in onHide.
	 */
	private View.OnClickListener confirmListener = new SQCXActivity$1(this);

	private View.OnClickListener settingClickListener = new SQCXActivity$3(this);

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SQCXActivity$4(this);
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SQCXActivity$5(this);

	// 点击列表中的站点，打开站点详情
	private AdapterView.OnItemClickListener itemClickListener = new SQCXActivity$6(this);

	@Override
	public boolean onMarkerClick(Marker marker) {
		return super.onMarkerClick(marker);
	}

	@Override
	public View getInfoWindow(Marker marker) {

		// The bubble reads the station JSON that showStations attached to the marker. The water
		// level line appears only when Z formats to a non-empty string.
		View view = View.inflate(this, R.layout.overlay_popup, null);
		JSONObject stnObj = (JSONObject) marker.getObject();
		TextView textView = (TextView) view
				.findViewById(R.id.map_bubbleTitle);
		StringBuffer buffer = new StringBuffer();
		String zString = JsonUtils.getFormattedDouble(stnObj, "Z", "#0.00");

		String stnm = stnObj.optString("STNM", "");
		String stcd = stnObj.optString("STCD", "");

		double z = stnObj.optDouble("Z", Double.MAX_VALUE);
		double wrz = stnObj.optDouble("WRZ", Double.MAX_VALUE);
		String sqType = stnObj.optString("TYPE", "");
		buffer.append("站名:").append(stnm).append("\n");
		if (!TextUtils.isEmpty(zString)) {
			buffer.append("水位:").append(zString).append("(米)");
		}

		textView.setText(buffer.toString());

		// The station values are copied into the click handler now, at bubble creation.
		view.setOnClickListener(new SQCXActivity$2(this, stnm, stcd, sqType, wrz));

		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	final void queryData() {

		String type = "";
		// rbAddvnm maps to ADDVNM and rbBsnm to BSNM. Any other id, including -1 for no selection,
		// leaves the type empty.
		int checkedID = typeGroup.getCheckedRadioButtonId();
		switch (checkedID) {
		case R.id.rbAddvnm:
			type = "ADDVNM";
			break;
		case R.id.rbBsnm:
			type = "BSNM";
			break;
		}

		// Times are formatted with seconds and URL-encoded, so "08:00:00" goes out as
		// "08%3A00%3A00" and the space as "+".
		String startTimeParam = URLEncoder.encode(DateUtil.formatDate(beginTime,
				"yyyy-MM-dd HH:mm:ss"));
		String endTimeParam = URLEncoder.encode(DateUtil.formatDate(endTime,
				"yyyy-MM-dd HH:mm:ss"));
		// Plain text substitution: a placeholder missing from the template is simply not filled.
		String query = queryUrlTemplate.replace("@startTime@", startTimeParam)
				.replace("@endTime@", endTimeParam).replace("@o@", type);

		timeRangeView.setText(new StringBuilder().append(
				DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm")).append(" ~ ")
				.append(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"))
				.toString());

		// The type goes to the callback, so the label and the adapter match this request even if
		// the radio selection changes while it runs.
		new JsonRequestTask().setCallback(new SQCXActivity$7(this, type)).execute(query);
	}

	// 弹出错误提示，确定时重新查询
	static void showRetryDialog(SQCXActivity activity, String message) {
		// The handler given to showAlert reruns the query; the cancel button added here only
		// closes the dialog.
		AlertDialog alert = activity.showAlert(message,
				new SQCXActivity$9(activity));
		alert.setButton(activity.getString(R.string.cancel),
				new SQCXActivity$10(activity));
		alert.show();
	}

	// 提示所选时段无数据，4秒后自动关闭
	static void showNoDataDialog(SQCXActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);
		builder.setMessage(activity.getString(
				R.string.time_nodate,
				DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm")));
		AlertDialog alert = builder.create();
		alert.show();
		// 4000 ms delay; the runnable does not dismiss once the activity is destroyed.
		new Handler().postDelayed(new SQCXActivity$8(activity, alert), 4000L);
	}

	// 在地图上标注站点，统计超正常、超警戒站数并定位地图中心
	static void showStations(SQCXActivity activity, JSONArray array) {
		// The markers of the previous query are cleared first, so each call redraws the whole set.
		int count = array.length();
		activity.aMap.clear();
		// Double.MIN_VALUE is the smallest positive double. These starting values mark "no
		// coordinate seen yet", and the centering check below tests for them.
		double maxLatitude = Double.MIN_VALUE;
		double minLatitude = Double.MAX_VALUE;
		double maxLongitude = Double.MIN_VALUE;
		double minLongitude = Double.MAX_VALUE;
		int warningCount = 0;
		int dangerCount = 0;
		for (int i = 0; i < count; i++) {
			JSONObject stationObj = array.optJSONObject(i);
			double lgtd = stationObj.optDouble("LGTD", 0);
			double lttd = stationObj.optDouble("LTTD", 0);
			String type = stationObj.optString("TYPE", "");
			double wrz = stationObj.optDouble("WRZ", Double.MAX_VALUE);
			double z = stationObj.optDouble("Z", Double.MAX_VALUE);
			double grz = stationObj.optDouble("GRZ", Double.MAX_VALUE);

			// At or above WRZ counts as over warning; from GRZ up to WRZ counts as over normal. A
			// station without a reading counts as neither.
			if (z != Double.MAX_VALUE && z >= wrz) {
				dangerCount++;
			} else if (z != Double.MAX_VALUE && z >= grz && z <= wrz) {
				warningCount++;
			}
			// Zero means a missing coordinate, so a station with either value at 0 is left out of
			// the bounds.
			if (lttd != 0 && lgtd != 0) {
				minLatitude = Math.min(minLatitude, lttd);
				minLongitude = Math.min(minLongitude, lgtd);
				maxLatitude = Math.max(maxLatitude, lttd);
				maxLongitude = Math.max(maxLongitude, lgtd);
			}
			int icon;
			// Icons follow the same bands: pink at or above WRZ, red from GRZ up, cyan below GRZ or
			// without a reading.
			if (z != Double.MAX_VALUE && z >= wrz) {
				icon = R.drawable.rqpink;
			} else {
				// A station with a reading but no GRZ has grz at MAX_VALUE, so it goes cyan and is
				// not counted.
				if (z < grz || z == Double.MAX_VALUE) {
					icon = R.drawable.rqcyan;
				} else {
					icon = R.drawable.rqred;
				}

			}

			// The marker position prefers ALGTD and ALTTD and falls back to LGTD and LTTD.
			double algtd = stationObj.optDouble("ALGTD",
					stationObj.optDouble("LGTD", Double.MAX_VALUE));
			double altad = stationObj.optDouble("ALTTD",
					stationObj.optDouble("LTTD", Double.MAX_VALUE));

			LatLng coord = new LatLng(altad, algtd);
			MarkerOptions options = new MarkerOptions().position(coord)
					.icon(BitmapDescriptorFactory.fromResource(icon))
					.title("");
			options.anchor(0.5f, 0.5f);
			Marker marker = activity.aMap.addMarker(options);
			// The station JSON is attached here so getInfoWindow can read it back.
			marker.setObject(stationObj);
		}
		// The title shows the total, then the over-normal count in red and the over-warning count
		// in pink, rendered from HTML.
		activity.titleView8
				.setText(Html
						.fromHtml(String
								.format("共%s个站,超正常<font color='#FF0000'>%s</font>个,超警戒<font color='#FF00B6'>%s</font>个",
										count, warningCount,
										dangerCount)));
		// The APPEXT X, Y and SCALE values from appInfo win when both coordinates are non-zero.
		// Otherwise the map centers on the middle of the station bounds, so latitudes 31.8 to 32.2
		// give 32.0. With no bounded station the camera does not move.
		double centerLon = 0, centerLat = 0;
		int defaultZoom = SQCXActivity.defaultZoom;
		// A missing APPEXT makes ext null and the first call throws. The catch then leaves the
		// center at 0 and the zoom at the class default.
		try {
			JSONObject ext = activity.appInfo.optJSONObject("APPEXT");
			centerLon = ext.optDouble("X", 0);
			centerLat = ext.optDouble("Y", 0);
			defaultZoom = ext.optInt("SCALE", defaultZoom);
		} catch (Exception e) {

		}
		if (centerLon != 0 && centerLat != 0) {
			activity.moveCameraTo(centerLat, centerLon, defaultZoom);
		} else {
			if ((minLatitude != Double.MAX_VALUE)
					&& (minLongitude != Double.MAX_VALUE)
					&& (maxLatitude != Double.MIN_VALUE)
					&& (maxLongitude != Double.MIN_VALUE)) {
				activity.moveCameraTo((minLatitude + maxLatitude) / 2,
						(minLongitude + maxLongitude) / 2, defaultZoom);
			}

		}
	}

	/**
	 * An empty type from no radio selection shows the same addvnm label as ADDVNM.
	 */
	static void updateTypeLabel(SQCXActivity activity, String queryType) {
		if (queryType.equals("ADDVNM")) {
			activity.addvcdView.setText(R.string.addvnm);
		} else if (queryType.equals("BSNM")) {
			activity.addvcdView.setText(R.string.bsnm);
		} else {
			activity.addvcdView.setText(R.string.addvnm);
		}
	}
}
