/*
 * Shows water-level stations for one app on an AMap map and in a list inside a sliding drawer.
 * onShow finds the views, onHide wires listeners and sets a default range, and onMapReady starts
 * the first loadData. The $11 callback stores stations in dataArray and layer features in
 * featureMap, then draws markers through showAllStations or showStationsWithFeatures. $4 refetches
 * features after a zoom change through refreshLayer. concernMap, read from preferences, hides the
 * markers of stations that are not on the concern list.
 */
package net.synero.shzh.sqcx.jiangxi.qingdao;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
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
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 水情查询
 * 
 */
public class SQCXActivity extends BaseBaiduMapActivity {

	/**
	 * APPNAME from appInfo. The value 水库 turns on the concern button, the preferences and the
	 * onActivityResult handling.
	 */
	private String									appName;
	private final String							typeLabel			= "水库";

	/**
	 * Layer features keyed by trimmed FeatureID, filled by the $11 and $5 callbacks and emptied at
	 * the end of showStationsWithFeatures.
	 */
	HashMap											featureMap;

	private RadioGroup								typeGroup;

	// view
	private TextView								regionView;					//当前显示区域
	/**
	 * Hold the range as yyyy-MM-dd HH:mm text; $1 turns them into startTime and endTime.
	 */
	EditText										startTimeEdit, endTimeEdit;
	private SlidingDrawer							drawer;

	LinearLayout									timeLayout;
	private TextView								timeText;
	TextView										summaryText;
	private Button									confirmButton, cancelButton;
	private Button									concernButton;

	ListView										stationList;

	/**
	 * Query range used by loadData and passed to the detail screens. Seconds are zero because both
	 * are parsed from minute text plus :00.
	 */
	Date											startTime, endTime;
	/**
	 * Gson copy of the last successful station response, handed to the concern selector without
	 * its final entry.
	 */
	StationItem[]									stations;
	/**
	 * Last camera zoom seen. $4 compares against it so that only a real zoom change refetches
	 * features, and loadData writes it into the layer URL.
	 */
	double											zoomLevel;
	String											layerUrl;
	private String									urlTemplate;
	/**
	 * Latest station rows, replaced by each $11 result (with an empty array on failure) and
	 * redrawn by $5.
	 */
	JSONArray										dataArray;
	DateRangeWatcher								focusListener;

	private SharedPreferences						prefs;
	/**
	 * Station names from preferences, or null outside the 水库 app. When non-empty, addStationMarker
	 * hides markers for every other name.
	 */
	private HashMap									concernMap;
	private final int								requestCode			= 999;
	/**
	 * Scratch flag overwritten for each station in showAllStations.
	 */
	Boolean											warning				= true;

	/**
	 * 确定按钮点击事件(时间)
	 */
	private View.OnClickListener					confirmListener		= new SQCXActivity$1(this);

	/**
	 * 设置按钮点击事件
	 */
	private View.OnClickListener					toggleListener		= new SQCXActivity$6(this);

	/**
	 * 关注断面按钮点击事件
	 */
	private View.OnClickListener					concernListener		= new SQCXActivity$7(this);

	/**
	 * 抽屉关闭事件
	 */
	private SlidingDrawer.OnDrawerCloseListener		drawerCloseListener	= new SQCXActivity$8(this);

	/**
	 * 抽屉打开事件
	 */
	private SlidingDrawer.OnDrawerOpenListener		drawerOpenListener	= new SQCXActivity$9(this);

	/**
	 * listItem点击事件
	 */
	private AdapterView.OnItemClickListener			itemClickListener	= new SQCXActivity$10(this);

	public SQCXActivity() {
	}

	/**
	 * 取第一个应用节点,供同包的监听类使用
	 */
	static String appNodeOf(JSONObject app) {
		// Package-level bridge used by $3 and $10 to put the app node at index 0 into the detail
		// intent.
		return getAppNode(app, 0);
	}

	/**
	 * 显示错误提示,确定时重新加载数据
	 */
	void showRetryDialog(String message) {
		// A positive choice reloads through $13 with the same range. The added cancel button only
		// dismisses.
		AlertDialog alertDialog = showAlert(message, new SQCXActivity$13(this));
		alertDialog.setButton(getString(R.string.cancel), new SQCXActivity$2(this));
		alertDialog.show();
	}

	/**
	 * 显示无数据提示,4秒后自动关闭
	 */
	void showNoDataDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.tishi);
		dialog.setMessage(getString(R.string.time_nodate, DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
				DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
		final AlertDialog showDialog = dialog.create();
		showDialog.show();
		Handler mHandler = new Handler();
		// Closes the prompt after 4000 ms; $12 skips the dismiss if the activity is destroyed by
		// then.
		mHandler.postDelayed(new SQCXActivity$12(this, showDialog), 4000L);
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// onHide uses the views found here, so this must run first.
		this.setContentView(R.layout.sq_main_qd);
		timeLayout = (LinearLayout) this.findViewById(R.id.rlTime); //水情详情查询
		timeText = (TextView) this.findViewById(R.id.yq_time_show); //时间段
		summaryText = (TextView) this.findViewById(R.id.title_data_show);//滑动头
		endTimeEdit = (EditText) this.findViewById(R.id.editEnd);
		confirmButton = (Button) this.findViewById(R.id.time_set_wc_btn);
		cancelButton = (Button) this.findViewById(R.id.time_set_qx_btn);
		stationList = (ListView) this.findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) this.findViewById(R.id.sdList);
		mapView = (MapView) this.findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) this.findViewById(R.id.rgType);
		regionView = (TextView) this.findViewById(R.id.tvAddvcd);
		startTimeEdit = (EditText) this.findViewById(R.id.editBegin);
		concernButton = (Button) this.findViewById(R.id.concern_sk_selector);
	}

	@Override
	public final void onHide() {
		// optString gives an empty string when APPNAME is absent, so the equals checks below do
		// not throw.
		appName = appInfo.optString("APPNAME");
		if (appName.equals("水库")) {
			concernButton.setVisibility(View.VISIBLE);
		}
		this.setTitle2(appName);
		this.showBackButton();
		this.showSettingButton();
		this.settingButton.setText("");
		this.settingButton.setBackgroundResource(R.drawable.btn_time_set); //水情详情查询按钮
		// Both edits share one DateRangeWatcher, whose isValid gates the confirm button in $1.
		focusListener = new DateRangeWatcher(this, startTimeEdit, endTimeEdit);
		startTimeEdit.setOnFocusChangeListener(focusListener);
		endTimeEdit.setOnFocusChangeListener(focusListener);
		// settingButton and cancelButton share toggleListener, which tells them apart by view id.
		settingButton.setOnClickListener(toggleListener);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton.setOnClickListener(toggleListener);
		concernButton.setOnClickListener(concernListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		stationList.setOnItemClickListener(itemClickListener);
		// 设置默认的查询日期。开始时间为当前日期的前一天。结束日期为当前日期。

		Calendar calendar = Calendar.getInstance();
		// Default range: the end is now cut to the minute, and the start is the same clock time
		// one calendar day earlier. For example, 14:37:52 gives 14:37:00 for both, a day apart.
		String endTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");

		calendar.add(Calendar.DAY_OF_MONTH, -1);
		String startTime = DateUtil.formatDate(calendar.getTime(), "yyyy-MM-dd HH:mm");
		this.startTime = DateUtil.parseDate(startTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		this.endTime = DateUtil.parseDate(endTime + ":00", "yyyy-MM-dd HH:mm:ss", null);
		startTimeEdit.setText(startTime);
		endTimeEdit.setText(endTime);
		urlTemplate = appInfo.optString("APPURL");
		JSONObject ext = getAppExt();
		// Without APPEXT, layerUrl is empty and no feature requests are made.
		layerUrl = ext != null ? ext.optString("LayerUrl") : "";
		dataArray = new JSONArray();
		featureMap = new HashMap();
		if (appName.equals("水库")) {
			// The concern list lives in private preferences. A non-empty list shows the yellow
			// star instead of the more icon.
			prefs = getSharedPreferences("SKConcernInSharedPreferences", MODE_PRIVATE);
			concernMap = (HashMap) prefs.getAll();
			if (!concernMap.isEmpty()) {
				concernButton.setBackgroundResource(R.drawable.star_ylo);
			} else {
				concernButton.setBackgroundResource(R.drawable.icon_more);
			}
		}
	}

	/**
	 * 加载列表数据信息
	 */
	final void loadData() {
		String type = "";
		// The checked radio button picks the value for @o@; any other button leaves it empty.
		switch (typeGroup.getCheckedRadioButtonId()) {
			case R.id.rbAddvnm :
				type = "ADDVNM";
				break;
			case R.id.rbBsnm :
				type = "BSNM";
				break;
			default :
				break;
		}
		// Times are URL-encoded, so " 08:30:00" with its leading space becomes +08%3A30%3A00 in
		// the query.
		String url = this.urlTemplate.replace("@startTime@",
				URLEncoder.encode(DateUtil.formatDate(this.startTime, "yyyy-MM-dd HH:mm:ss")));
		url = url.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(this.endTime, "yyyy-MM-dd HH:mm:ss")));
		url = url.replace("@o@", type).replace("@area@", ShzhCommon.getAreaId(this));
		System.out.println("squrl:" + url);
		timeText.setText(DateUtil.formatDate(this.startTime, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(this.endTime, "yyyy-MM-dd HH:mm"));

		// zoomLevel is a double, so zoom 10 is written as 10.0. An empty layerUrl gives an empty
		// url2, which $11 treats as no feature request.
		String url2 = this.layerUrl.replace("@zoom@", zoomLevel + "");
		// Both URLs go to one task; $11 fetches them and draws the result.
		new JsonRequestTask().setCallback(new SQCXActivity$11(this, type)).execute(url, url2);
	}

	/**
	 * 标注全部站点,统计超警、超汛限数量并定位地图
	 */
	void showAllStations(JSONArray stationArray) {
		int len = stationArray.length();
		// Clears every marker, including any feature labels, before redrawing.
		this.aMap.clear();
		// Running bounds of the stations with nonzero coordinates, used below when APPEXT gives no
		// centre.
		double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = Double.MIN_VALUE, bottom = Double.MIN_VALUE;
		int warningCount = 0;
		int onlimitCount = 0;
		for (int i = 0; i < len; i++) {
			JSONObject jo = stationArray.optJSONObject(i);
			double lgtd = jo.optDouble("LGTD", 0);
			double lttd = jo.optDouble("LTTD", 0);
			// 站点类型 
			String TYPE = jo.optString("TYPE", "");
			// 设防水位,汛限水位,正常高水位
			double WRZ = jo.optDouble("WRZ", Double.MAX_VALUE);
			// 涨落水位 
			double z = jo.optDouble("Z", Double.MIN_VALUE);
			// hd and zb rows at or above WRZ count as over warning, and sk rows as over the flood
			// limit. Rows without WRZ are not counted.
			if (TYPE.equals("hd") && WRZ != Double.MAX_VALUE && z != Double.MAX_VALUE) {
				if (z >= WRZ) {
					warningCount++;
				}
			} else if (TYPE.equals("sk") && WRZ != Double.MAX_VALUE && z != Double.MAX_VALUE) {
				if (z >= WRZ) {
					onlimitCount++;
				}
			} else if (TYPE.equals("zb") && WRZ != Double.MAX_VALUE && z != Double.MAX_VALUE) {
				if (z >= WRZ) {
					warningCount++;
				}
			}
			// A zero longitude or latitude keeps the station out of the bounds.
			if (lgtd != 0 && lttd != 0) {
				top = Math.min(top, lttd);
				left = Math.min(left, lgtd);
				bottom = Math.max(bottom, lttd);
				right = Math.max(right, lgtd);
			}
			warning = (z >= WRZ);
			addStationMarker(jo, warning);
		}
		// Reports len - 1 stations, so 11 rows read as 共10个站.
		summaryText.setText(Html.fromHtml(String.format(
				"共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个",
				len - 1, warningCount, onlimitCount)));//汇总并统计数量

		double cx = 0, cy = 0;
		int defaultScale = defaultZoom;
		// optJSONObject returns null when APPEXT is absent. The resulting NullPointerException is
		// caught and the defaults stay.
		try {
			JSONObject ext = appInfo.optJSONObject("APPEXT");
			cx = ext.optDouble("X", 0);
			cy = ext.optDouble("Y", 0);
			defaultScale = ext.optInt("SCALE", defaultScale);
		} catch (Exception e) {
		}

		// X is longitude and Y latitude, hence the cy, cx order. Otherwise the centre of the
		// bounds is used; for example, latitudes 36.0 and 36.4 give 36.2.
		if (cx != 0 && cy != 0) {
			moveCameraTo(cy, cx, defaultScale);
		} else if (top != Double.MAX_VALUE && left != Double.MAX_VALUE && bottom != Double.MIN_VALUE
				&& right != Double.MIN_VALUE) {
			moveCameraTo((top + bottom) / 2, (left + right) / 2, defaultScale);
		}
	}

	/**
	 * 标注全部站点,图层要素中的站点另加水位标签,并统计数量
	 */
	void showStationsWithFeatures(JSONArray stationArray) {
		// Counts the same way as showAllStations but never moves the camera.
		int len = stationArray.length();
		this.aMap.clear();
		int warningCount = 0;
		int onlimitCount = 0;
		for (int i = 0; i < len; i++) {
			JSONObject jo = stationArray.optJSONObject(i);
			// 站点类型 
			String TYPE = jo.optString("TYPE", "");
			// 设防水位,汛限水位,正常高水位
			double WRZ = jo.optDouble("WRZ", Double.MAX_VALUE);
			// 涨落水位
			double z = jo.optDouble("Z", Double.MAX_VALUE);
			if (TYPE.equals("hd") && WRZ != Double.MAX_VALUE && z != Double.MAX_VALUE) {
				if (z >= WRZ) {
					warningCount++;
				}
			} else if (TYPE.equals("sk") && WRZ != Double.MAX_VALUE && z != Double.MAX_VALUE) {
				if (z >= WRZ) {
					onlimitCount++;
				}
			} else if (TYPE.equals("zb") && WRZ != Double.MAX_VALUE && z != Double.MAX_VALUE) {
				if (z >= WRZ) {
					warningCount++;
				}
			}
			String stcd = jo.optString("STCD"); //实际站点ID

			if (featureMap.containsKey(stcd)) {
				// Stations whose STCD equals a trimmed FeatureID get the normal icon plus a second
				// text-label marker at the same point. Both markers carry the row, so the info
				// window works from either.
				addStationMarker(jo, (z != Double.MAX_VALUE && z >= WRZ));
				double x = jo.optDouble("ALGTD", jo.optDouble("LGTD", Double.MAX_VALUE)); //获实时经纬度坐标
				double y = jo.optDouble("ALTTD", jo.optDouble("LTTD", Double.MAX_VALUE));
				StringBuffer bubbleStringBuffer = new StringBuffer();
				// One decimal here, while the info window uses two.
				String z2 = JsonUtils.getFormattedDouble(jo, "Z", "#0.0"); //水位
				String vnm = jo.optString("STNM", ""); //站名
				bubbleStringBuffer.append("站名:").append(vnm).append("\n");
				if (StringUtils.isNotBlank(z2)) {
					bubbleStringBuffer.append("水位:").append(z2).append("\n");
				}
				LatLng point = new LatLng(y, x);

				MarkerOptions marker = new MarkerOptions().position(point);
				String text = bubbleStringBuffer.toString();
				TextView textView = new TextView(this);
				textView.setBackgroundColor(Color.argb(200, 115, 179, 146));
				textView.setTextColor(Color.WHITE);
				textView.setText(text);
				textView.setPadding(2, 2, 2, 2);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12); //设置标签字体大小

				MarkerOptions mo = marker.icon(BitmapDescriptorFactory.fromView(textView));
				// A v anchor of 1.1 puts the label's bottom edge a little above the point, clear
				// of the icon.
				mo.anchor(0.5f, 1.1f);

				this.aMap.addMarker(mo).setObject(jo);

			} else {
				addStationMarker(jo, (z != Double.MAX_VALUE && z >= WRZ));
			}
		}
		// Features are consumed by each draw, so a later call without a new fetch draws no labels.
		featureMap.clear();
		//汇总并统计数量
		summaryText.setText(Html.fromHtml(String.format(
				"共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", len - 1,
				warningCount, onlimitCount)));
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Popup built from the row stored on the marker by addStationMarker or by the label code.
		View infoWindow = View.inflate(this, R.layout.overlay_popup, null);

		//获取到断面信息
		JSONObject demo = (JSONObject) marker.getObject();

		TextView t = (TextView) infoWindow.findViewById(R.id.map_bubbleTitle);

		StringBuffer s = new StringBuffer();
		//水位
		String z = JsonUtils.getFormattedDouble(demo, "Z", "#0.00");
		//站名
		String vnm = demo.optString("STNM", "");
		//站编码
		String stcd = demo.optString("STCD", "");
		demo.optDouble("Z", Double.MAX_VALUE);
		double wrz = demo.optDouble("WRZ", Double.MAX_VALUE);
		String sqType = demo.optString("TYPE", "");
		s.append("站名:").append(vnm).append("\n");
		// The water-level line is left out when the formatted Z is empty.
		if (!TextUtils.isEmpty(z)) {
			s.append("水位:").append(z);
		}

		t.setText(s.toString());

		// Tapping the popup opens the detail screen through $3 with this station's name, code,
		// type and WRZ.
		infoWindow.setOnClickListener(new SQCXActivity$3(this, vnm, stcd, sqType, wrz));
		return infoWindow;
	}

	/**
	 * 地图就绪后监听缩放并加载数据
	 */
	@Override
	public final void onMapReady() {
		// Seeds zoomLevel before the listener is attached, so a first camera settle at the same
		// zoom does not refetch features.
		zoomLevel = aMap.getCameraPosition().zoom;
		aMap.setOnCameraChangeListener(new SQCXActivity$4(this));
		this.loadData();
	}

	/**
	 * 刷新要素
	 */
	protected final void refreshLayer(float zoom) {
		// Only the feature layer is fetched; $5 redraws the current dataArray with the new labels.
		String url = layerUrl.replace("@zoom@", zoom + "");
		new JsonRequestTask().setCallback(new SQCXActivity$5(this)).execute(url);
	}

	/**
	 * 定位地图:优先使用APPEXT中的X、Y、SCALE,否则定位到站点范围的中心
	 */
	protected final void fitMapToData(JSONArray dataArr) {
		// Same placement rule as the end of showAllStations.
		double top = Double.MAX_VALUE;
		double left = Double.MAX_VALUE;
		double bottom = Double.MIN_VALUE;
		double right = Double.MIN_VALUE;
		int len = dataArr.length();
		for (int i = 0; i < len; i++) {
			JSONObject jo = dataArr.optJSONObject(i);
			//经度
			double x = jo.optDouble("LGTD", 0);
			//纬度
			double y = jo.optDouble("LTTD", 0);
			// Skips stations with a zero latitude or longitude.
			if (y == 0.0 || x == 0.0) {
				continue;
			}
			top = Math.min(top, y);
			left = Math.min(left, x);
			bottom = Math.max(bottom, y);
			right = Math.max(right, x);

		}
		double cx = 0, cy = 0;
		int defaultScale = defaultZoom;
		// Same APPEXT lookup as in showAllStations; a missing APPEXT is caught and the bounds
		// centre is used instead.
		try {
			JSONObject ext = appInfo.optJSONObject("APPEXT");
			cx = ext.optDouble("X", 0);
			cy = ext.optDouble("Y", 0);
			defaultScale = ext.optInt("SCALE", defaultScale);
		} catch (Exception e) {
		}

		if (cx != 0 && cy != 0) {
			moveCameraTo(cy, cx, defaultScale);
		} else if (top != Double.MAX_VALUE && left != Double.MAX_VALUE && bottom != Double.MIN_VALUE
				&& right != Double.MIN_VALUE) {
			moveCameraTo((top + bottom) / 2d, (left + right) / 2d, defaultScale);
		}
	}

	private void addStationMarker(JSONObject rowData, boolean isWarning) {

		int iconResId = isWarning ? (R.drawable.rqred) : (R.drawable.rqcyan);
		// ALGTD and ALTTD take priority over LGTD and LTTD. With neither present, the coordinate
		// is Double.MAX_VALUE.
		double x = rowData.optDouble("ALGTD", rowData.optDouble("LGTD", Double.MAX_VALUE)); //获实时经纬度坐标
		double y = rowData.optDouble("ALTTD", rowData.optDouble("LTTD", Double.MAX_VALUE));
		String stationName = rowData.optString("STNM");
		LatLng point = new LatLng(y, x);

		MarkerOptions mo = new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(iconResId))
				.title("");
		mo.anchor(0.5f, 0.5f);

		// 有关注列表时只显示关注的站点
		if (this.concernMap != null && !this.concernMap.isEmpty() && !this.concernMap.containsKey(stationName)) {
			mo.visible(false);
		}

		// The row is kept on the marker for getInfoWindow.
		this.aMap.addMarker(mo).setObject(rowData);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled only for the 水库 app, where onHide set prefs, and only on RESULT_OK.
		if (appName.equals("水库") && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			@SuppressWarnings("unchecked")
			List<StationItem> stations_two = (List<StationItem>) bundle.getSerializable("SKArraySelected"); //获取关注更多站
			// Clears the map and draws only the returned selection.
			aMap.clear();
			int selected_nums = stations_two.size();
			// Re-reads preferences so that the hide filter and the star icon match what is stored
			// now.
			concernMap = (HashMap) prefs.getAll();
			if (!concernMap.isEmpty()) {
				concernButton.setBackgroundResource(R.drawable.star_ylo);
			} else {
				concernButton.setBackgroundResource(R.drawable.icon_more);
			}

			//循环拿到关注站刷新地图
			for (int i = 0; i < selected_nums; i++) {
				StationItem item = stations_two.get(i);
				try {
					// Gson turns the item into a JSONObject because addStationMarker takes JSON
					// rows.
					JSONObject jo = new JSONObject(new Gson().toJson(item));
					Boolean bV;
					if (item.waterLevel == 0) {
						bV = item.warningLevel >= Double.MAX_VALUE;
					} else {
						bV = item.warningLevel >= item.waterLevel;
					}
					addStationMarker(jo, bV);
					Log.i(tag, i + "->" + item.stationName + "\r\n" + bV + " ->sharepre文件是否存在"
							+ concernMap.containsKey(item.stationName));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
