/*
 * Map screen for a station query app node. It fetches station readings for a time range plus a
 * layer of feature IDs, and draws each station as a red or cyan marker, red when level Z reaches
 * WRZ. It can add text bubbles, fills a bottom drawer list and shows warning and flood-limit
 * counts in the drawer title. onShow binds views, and onHide, which relies on those bindings,
 * wires listeners, sets the default range and reads URLs from appInfo. onMapReady triggers the
 * first loadData. The numbered helper classes hold the listeners and the request callback, and
 * they write shared fields such as stationArray, featureMap, beginTime and endTime. For the
 * reservoir app type, station names stored in preferences decide which markers stay visible.
 */
package net.synero.shzh.sqcx.tiantai;

import android.app.Activity;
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
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.ShzhCommon;
import net.synero.shzh.common.route.AssetRouteOverlay;
import net.synero.shzh.sqcx.jiangxi.qingdao.StationItem;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SQCXActivity extends BaseBaiduMapActivity {
	private final String reservoirType = "水库"; // app类型的名称，如果app类型为水库，则右上角显示关注按钮
	private final int concernRequestCode = 999; // 关注水库选择结果的请求码
	
	// *******************
	// **   UI变量
	// *******************
	private Button timeOkButton; // 时间选择面板的完成按钮
	private Button timeCancelButton; // 时间选择面板的取消按钮
	private Button concernButton; // 关注水库按钮，右上角的眼睛
	TextView dataTitleText; // 数据panel的标题
	private TextView timeShowText; // 数据panel的时间显示刷新时间
	private TextView addvcdText; // 数据panel的面板提示集合
	LinearLayout timePanel; // 时间选择panel
	private SlidingDrawer drawer;  // 底部的面板
	private RadioGroup typeGroup;
	EditText beginTimeEdit; // 时间选择面板的开始时间
	EditText endTimeEdit; // 时间选择面板的结束时间
	
	ListView stationList; // 底部面板的数据列表
	DateRangeWatcher focusListener; //编辑框焦点监听器
	// ********************
	// ** 数据变量
	// ******************
	private HashMap concernedStations;
	StationItem[] concernItems; // 关注水库选择列表的内容，在请求数据的回调中设置，所有的水库的数组
	private SharedPreferences sharedPrefs;
	private String layerUrl; // 图层数据请求的url
	private String appUrl; // 返回数据的地址
	private String appType; //app类型描述字段，上边定义的常量，用于判断是不是水库，是水库在右上角显示，关注按钮
	double mapZoom; // 地图放大的值相同时刷新列表,因为相同时要去掉气泡

	
	/**
	 * The query range, with zero seconds. It is set in onHide and by the OK handler, and read when
	 * building URLs, the title time and detail intents.
	 */
	Date beginTime;
	Date endTime;
	JSONArray stationArray; // 数据源，在数据返回的回调中设置
	
	/**
	 * Keyed by trimmed FeatureID from the layer response. refreshMarkersWithBubbles consumes it
	 * and then clears it.
	 */
	HashMap featureMap; // 数据源，临时的信息，用来生成气泡Marker

	/**
	 * Holds only the value computed for the last station in refreshMarkers' loop.
	 */
	private Boolean overWarning = true; // 超警戒

	// ------------- 开关 -------------- //
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new SQCXActivity$8(this);

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new SQCXActivity$7(this);

	private View.OnClickListener timeSetListener = new SQCXActivity$5(this);

	private View.OnClickListener timeOkListener = new SQCXActivity$1(this);

	private View.OnClickListener concernClickListener = new SQCXActivity$6(this);

	private AdapterView.OnItemClickListener itemClickListener = new SQCXActivity$9(this);

	// --------------------- 方法区 -----------------------//

	/**
	 * 取得传给详情页的app节点
	 */
	static String appNodeOf(JSONObject app) {
		return getAppNode(app, 0);
	}

	/**
	 * 弹出带重试和取消按钮的提示框
	 */
	static void showRetryAlert(SQCXActivity activity, String message) {
		// The listener given to showAlert is the retry action; a cancel button is then added
		// before the dialog is shown.
		AlertDialog dialog = activity.showAlert(message, new SQCXActivity$12(activity));
		dialog.setButton(activity.getString(R.string.cancel), new SQCXActivity$2(activity));
		dialog.show();
	}

	/**
	 * 显示所有站点的气泡，或重新绘制不带气泡的站点
	 */
	static void showBubbles(SQCXActivity activity, boolean show) {
		// Adds a bubble for every loaded station on top of the existing markers, in place of the
		// bubbles of the last call.
		if (show) {
			// Earlier bubbles are removed and the list cleared first, so repeated zoom-ins do not
			// stack duplicate bubbles.
			for (Marker bubble : activity.bubbles) {
				bubble.remove();
			}
			activity.bubbles.clear();
			if (activity.stationArray != null) {
				int size = activity.stationArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject json = activity.stationArray.optJSONObject(i);
					activity.addBubbleMarker(json);
				}
			}
		} else {
			// 向下放大超过气泡的时候重新移除气泡
			activity.refreshMarkers(activity.stationArray);
		}
	}

	/**
	 * Draws the stations without bubbles. refreshMarkers also recentres the camera.
	 */
	static void redrawStations(SQCXActivity activity, JSONArray stationArray) {
		activity.refreshMarkers(stationArray);
	}

	/**
	 * 刷新地图上的所有站点，图层数据中存在的站点同时显示气泡
	 */
	static void refreshMarkersWithBubbles(SQCXActivity activity, JSONArray stationArray) {
		// Unlike refreshMarkers, this method does not move the camera; the callback follows it
		// with moveToBounds.
		int stationCont = stationArray.length(); // 站数
		// Clearing drops every marker and overlay, so loadLayer redraws the route overlay right
		// after.
		activity.aMap.clear();
		activity.loadLayer();
		int overFloodCount = 0; // 超汛限数量
		int overWarningCount = 0; // 超警戒数量

		double z;
		double wrz;
		String type;

		// hd and zb stations add to the warning count, and sk stations add to the flood-limit
		// count. A station counts only when both Z and WRZ are present. For example, type sk with
		// Z 105.2 and WRZ 104.0 adds one to overFloodCount.
		for (int i = 0; i < stationCont; i++) {
			JSONObject station = stationArray.optJSONObject(i);
			type = station.optString("TYPE", "");
			wrz = station.optDouble("WRZ", Double.MAX_VALUE);
			z = station.optDouble("Z", Double.MAX_VALUE);
			// 判断水库是否超警戒
			if (type.equals("hd")) {
				if ((wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
					if (z >= wrz)
						overWarningCount++;
				}
			} else if (type.equals("sk")) {
				if ((wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
					if (z >= wrz)
						overFloodCount++;
				}
			} else if (type.equals("zb")) {
				if ((wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
					if (z >= wrz)
						overWarningCount++;
				}
			}

			String stcd = station.optString("STCD");
			// Keys were trimmed when stored, but STCD is looked up as given, so it must match
			// exactly to get a bubble.
			if (activity.featureMap.containsKey(stcd)) {

				// A missing WRZ with a present Z gives z < wrz, so the marker is cyan.
				activity.addStationMarker(station, z != Double.MAX_VALUE && z >= wrz ? true : false);
				activity.addBubbleMarker(station);

			} else {
				activity.addStationMarker(station, z != Double.MAX_VALUE && z >= wrz ? true : false);
			}

		}
		// Cleared after use, so the next load sees only its own layer response.
		activity.featureMap.clear();
		// For 10 stations, 2 over warning and 1 over the flood limit, this shows 共10个站,超警2个,超汛限1个
		// with the counts in colour.
		activity.dataTitleText.setText(Html.fromHtml(String.format(
				"共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", stationCont,
				overWarningCount, overFloodCount)));
	}

	/**
	 * 提示所选时间段内没有数据，4秒后自动关闭
	 */
	static void showNoDataDialog(SQCXActivity activity) {
		AlertDialog.Builder b = new AlertDialog.Builder(activity);
		b.setTitle(R.string.tishi);
		b.setMessage(activity.getString(R.string.time_nodate, DateUtil.formatDate(activity.beginTime, "yyyy-MM-dd HH:mm")
				, DateUtil.formatDate(activity.endTime, "yyyy-MM-dd HH:mm")));
		AlertDialog ad = b.create();
		ad.show();
		// Auto-close after 4000 ms; the posted runnable checks isDestroyed before dismissing.
		new Handler().postDelayed(new SQCXActivity$11(activity, ad), 4000L);
	}

	/**
	 * 刷新地图上的所有站点
	 * 
	 */
	private void refreshMarkers(JSONArray stationArray) {
		int stationCont = stationArray.length();
		int overFloodCount = 0; // 超汛限数量
		int overWarningCount = 0; // 超警戒数量
		// Double.MIN_VALUE is the smallest positive double. The maxima start there, and the
		// sentinel check below detects that no station set the bounds.
		double minLon = Double.MAX_VALUE, minLat = Double.MAX_VALUE;
		double maxLon = Double.MIN_VALUE, maxLat = Double.MIN_VALUE;

		aMap.clear();
		loadLayer();
		for (int i = 0; i < stationCont; i++) {
			JSONObject station = stationArray.optJSONObject(i);
			double lon = station.optDouble("LGTD", 0);
			double lat = station.optDouble("LTTD", 0);
			String type = station.optString("TYPE", "");
			double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
			double z = station.optDouble("Z", Double.MAX_VALUE);

			// 判断水库是否超警戒
			if (type.equals("hd")) {
				if ((wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
					if (z >= wrz)
						overWarningCount++;
				}
			} else if (type.equals("sk")) {
				if ((wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
					if (z >= wrz)
						overFloodCount++;
				}
			} else if (type.equals("zb")) {
				if ((wrz != Double.MAX_VALUE) && (z != Double.MAX_VALUE)) {
					if (z >= wrz)
						overWarningCount++;
				}
			}

			// Only stations with both coordinates non-zero widen the bounds, so a missing LGTD or
			// LTTD, read as 0, is ignored.
			if ((lat != 0) && (lon != 0)) {
				minLat = Math.min(minLat, lat);
				minLon = Math.min(minLon, lon);
				maxLat = Math.max(maxLat, lat);
				maxLon = Math.max(maxLon, lon);
			}

			// Colour rule: red whenever Z is present and at least WRZ, whatever the type. A
			// missing WRZ stays at MAX_VALUE, so any real Z falls below it and the marker is cyan.
			overWarning = ((z != Double.MAX_VALUE) && (z >= wrz) ? true : false);
			addStationMarker(station, overWarning);
		}

		dataTitleText.setText(Html.fromHtml(String.format(
				"共%s个站,超警<font color='#FFF601'>%s</font>个,超汛限<font color='#FF9C27'>%s</font>个", stationCont,
				overWarningCount, overFloodCount)));

		double x = 0, y = 0;
		int scale = defaultZoom;
		// A missing APPEXT makes optJSONObject return null; the resulting exception is swallowed
		// and x, y and scale keep their defaults.
		try {
			JSONObject appExt = appInfo.optJSONObject("APPEXT");
			x = appExt.optDouble("X", 0);
			y = appExt.optDouble("Y", 0);
			scale = appExt.optInt("SCALE", scale);
		} catch (Exception e) {
		}
		// A fixed APPEXT centre wins over the station bounds. moveCameraTo takes latitude first,
		// so Y is passed before X. Without it, bounds of latitude 28 to 30 and longitude 120 to
		// 122 centre the camera at (29, 121).
		if ((x != 0) && (y != 0)) {
			moveCameraTo(y, x, scale);
		} else if (!(minLon == Double.MAX_VALUE || minLat == Double.MAX_VALUE || maxLon == Double.MIN_VALUE
				|| maxLat == Double.MIN_VALUE)) {
			moveCameraTo((minLat + maxLat) / 2, (minLon + maxLon) / 2, scale);
		}

	}

	/**
	 * 向地图中添加图标以及点击弹出窗口
	 * 
	 * @param station
	 *            视图中显示的属性集合
	 */
	private void addStationMarker(JSONObject station, boolean overWaring) {
		int identification = R.drawable.rqred; // 是否超过汛限的标识
		if (!overWaring) {
			identification = R.drawable.rqcyan;
		}

		// ALGTD and ALTTD take precedence over LGTD and LTTD; with neither present, MAX_VALUE is
		// passed into the LatLng.
		double lon = station.optDouble("ALGTD", station.optDouble("LGTD", Double.MAX_VALUE));
		double lat = station.optDouble("ALTTD", station.optDouble("LTTD", Double.MAX_VALUE));

		String stnm = station.optString("STNM");// 站名

		LatLng point = new LatLng(lat, lon);

		BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(identification);
		MarkerOptions markerOpt = new MarkerOptions().position(point).icon(bd).title("");

		markerOpt.anchor(0.5f, 0.5f);
		// Filtering applies only when concern entries exist, and it matches on station name
		// (STNM), not station code.
		if ((concernedStations != null) && !concernedStations.isEmpty() && (!concernedStations.containsKey(stnm)))
			markerOpt.visible(false);

		// The station JSON is attached so getInfoWindow can read it back from the marker.
		aMap.addMarker(markerOpt).setObject(station);
	}

	/**
	 * 向地图中添加图标以及点击弹出窗口
	 * 
	 * @param station
	 *            视图中显示的属性集合
	 */
	/** The bubbles on the map, removed before the next set is drawn. */
	final List<Marker> bubbles = new ArrayList<Marker>();

	/**
	 * The bubble text is the station name, a newline, then Z to one decimal followed by m, for
	 * example 105.2m; a blank Z leaves only the name. An anchor of 1.2 on y puts the bubble above
	 * the station point.
	 */
	private void addBubbleMarker(JSONObject station) {
		double lon = station.optDouble("ALGTD", station.optDouble("LGTD", Double.MAX_VALUE));
		double lat = station.optDouble("ALTTD", station.optDouble("LTTD", Double.MAX_VALUE));

		StringBuffer content = new StringBuffer();
		String z = JsonUtils.getFormattedDouble(station, "Z", "#0.0");
		content.append(station.optString("STNM", "")).append("\n");
		if (StringUtils.isNotBlank(z)) {
			content.append(z).append("m");
		}

		LatLng point = new LatLng(lat, lon);

		MarkerOptions marOpts = new MarkerOptions().position(point);

		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.argb(200, 115, 179, 146));
		tv.setTextColor(Color.WHITE);
		tv.setText(content.toString());
		tv.setPadding(2, 2, 2, 2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		MarkerOptions tvMarkOpts = marOpts.icon(BitmapDescriptorFactory.fromView(tv));
		tvMarkOpts.anchor(0.5f, 1.2f);

		Marker bubble = aMap.addMarker(tvMarkOpts);
		bubble.setObject(station);
		// Recorded so showBubbles can remove exactly these markers before drawing a new set.
		bubbles.add(bubble);
	}

	// ************* 业务方法 *****************//

	/**
	 * 加载数据
	 * 
	 */
	final void loadData() {
		// 读取选择列表
		int checkedId = typeGroup.getCheckedRadioButtonId();
		// order stays empty when neither radio button is checked, so @o@ is replaced by an empty
		// string.
		String order = "";
		switch (checkedId) {
		case R.id.rbAddvnm:
			order = "ADDVNM";
			break;
		case R.id.rbBsnm:
			order = "BSNM";
			break;
		}

		// Times are URL-encoded, so 08:00:00 becomes 08%3A00%3A00 and the space becomes +.
		String squrl = appUrl.replace("@startTime@", URLEncoder.encode(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@", URLEncoder.encode(DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@o@", order).replace("@area@", ShzhCommon.getAreaId(SQCXActivity.this));
		System.out.println("squrl:" + squrl);
		// 刷新上次数据时间
		timeShowText.setText(DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		// mapZoom is a double, so @zoom@ becomes a value like 12.0.
		String layer = layerUrl.replace("@zoom@", mapZoom + "");

		// The station URL is parameter 0 and the layer URL parameter 1. A missing LayerUrl reads
		// as an empty string, which the callback treats as no layer request.
		new JsonRequestTask().setCallback(new SQCXActivity$10(this, order)).execute(new String[] { squrl, layer });

	}

	/**
	 * 加载图层
	 */
	final void loadLayer() {
		// Called after each aMap.clear(), because clearing also removes the route overlay.
		new AssetRouteOverlay(SQCXActivity.this, aMap).scheduleDraw();
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow supplies the whole window, so no content view is returned here.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {

		View view = View.inflate(this, R.layout.overlay_popup, null);
		// Both station markers and bubbles carry their station JSON, so the cast holds for markers
		// this class adds.
		JSONObject station = (JSONObject) marker.getObject();
		TextView tv = (TextView) view.findViewById(R.id.map_bubbleTitle);

		StringBuffer content = new StringBuffer();
		String z = JsonUtils.getFormattedDouble(station, "Z", "#0.00");
		String stnm = station.optString("STNM", "");
		String stcd = station.optString("STCD", "");
		station.optDouble("Z", Double.MAX_VALUE);
		double wrz = station.optDouble("WRZ", Double.MAX_VALUE);
		String sqType = station.optString("TYPE", "");

		content.append(stnm).append("\n");
		if (!TextUtils.isEmpty(z)) {
			content.append(z).append("m");
		}

		tv.setText(content.toString());
		// The listener captures name, code, type and WRZ now; the time range is read only when the
		// window is clicked.
		view.setOnClickListener(new SQCXActivity$3(this, stnm, stcd, sqType, wrz));
		return view;
	}

	/**
	 * 调整地图视角
	 * 
	 * @param stations
	 */
	protected final void moveToBounds(JSONArray stations) {
		// Uses the same centring rule as refreshMarkers: APPEXT X and Y win; otherwise the
		// midpoint of stations with non-zero coordinates is used; with no such station the camera
		// stays where it is.
		double minLng = Double.MAX_VALUE;
		double minLat = Double.MAX_VALUE;
		double maxLng = Double.MIN_VALUE;
		double maxLat = Double.MIN_VALUE;

		for (int i = 0; i < stations.length(); i++) {
			JSONObject station = stations.optJSONObject(i);
			double lng = station.optDouble("LGTD", 0);
			double lat = station.optDouble("LTTD", 0);
			if ((lat != 0) && (lng != 0)) {
				minLat = Math.min(minLat, lat);
				minLng = Math.min(minLng, lng);
				maxLat = Math.max(maxLat, lat);
				maxLng = Math.max(maxLng, lng);
			}
		}
		double x = 0, y = 0;
		int scale = defaultZoom;
		try {
			JSONObject appExt = appInfo.optJSONObject("APPEXT");
			x = appExt.optDouble("X", 0);
			y = appExt.optDouble("Y", 0);
			scale = appExt.optInt("SCALE", scale);
		} catch (Exception e) {
		}
		if ((x != 0) && (y != 0)) {
			moveCameraTo(y, x, scale);
		} else if (!(minLng == Double.MAX_VALUE || minLat == Double.MAX_VALUE || maxLng == Double.MIN_VALUE || maxLat == Double.MIN_VALUE)) {

			moveCameraTo((minLat + maxLat) / 2,// y
					(minLng + maxLng) / 2,// x
					scale);
		}
	}

	// ***************************************//
	// ************ Activity的生命周期事件***************//
	// ***************************************//

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 水库关注
		if (appType.equals(reservoirType)) {
			// Only resultCode is tested, so any OK result while in reservoir mode is treated as a
			// concern selection.
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle extra = data.getExtras();
				List<?> array = (List<?>) extra.getSerializable("SKArraySelected");
				// The map is cleared, and only the selected reservoirs are drawn, with no layer
				// and no bubbles.
				aMap.clear();
				int size = array.size();
				for (int i = 0; i < size; i++) {
					StationItem item = (StationItem) array.get(i);
					try {
						JSONObject json = new JSONObject(new Gson().toJson(item));
						Boolean over_warning;
						// A waterLevel of 0 compares warningLevel with MAX_VALUE, which is
						// normally false. Otherwise warningLevel 104 with waterLevel 103 gives
						// true, so the marker is red.
						if (item.waterLevel == 0) {
							over_warning = item.warningLevel >= Double.MAX_VALUE;
						} else {
							over_warning = item.warningLevel >= item.waterLevel;
						}
						// Preferences are read again before each marker, so the visibility filter
						// uses the file's current contents.
						concernedStations = (HashMap) sharedPrefs.getAll();
						addStationMarker(json, over_warning);
						Log.i(tag, i + "->" + item.stationName + "\r\n" + over_warning + " ->sharepre文件是否存在"
								+ concernedStations.containsKey(item.stationName));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

		}
	}

	@Override
	public final void onMapReady() {
		// The starting zoom is stored before the listener is attached, so the first camera change
		// compares against it.
		mapZoom = (double) aMap.getCameraPosition().zoom; // 地图放大的值相同时刷新列表,因为相同时要去掉气泡
		aMap.setOnCameraChangeListener(new SQCXActivity$4(this));
		// The first load waits until the map is ready, because drawing needs aMap.
		loadData();
	}

	@Override
	public final void onShow() {
		// Binds views only. onHide uses these fields to attach listeners and set values, so it
		// needs them bound first.
		setContentView(R.layout.sq_main_jx);

		// 绑定界面
		timePanel = (LinearLayout) findViewById(R.id.rlTime);
		timeShowText = (TextView) findViewById(R.id.yq_time_show);
		dataTitleText = (TextView) findViewById(R.id.title_data_show);
		endTimeEdit = (EditText) findViewById(R.id.editEnd);
		timeOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		stationList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView)findViewById(R.id.yq_map);
		typeGroup = (RadioGroup) findViewById(R.id.rgType);
		addvcdText = (TextView) findViewById(R.id.tvAddvcd);
		beginTimeEdit = (EditText) findViewById(R.id.editBegin);
		concernButton = (Button) findViewById(R.id.concern_sk_selector);

	}

	@Override
	public final void onHide() {
		// APPNAME doubles as the type: only the reservoir value shows the concern button and loads
		// preferences.
		appType = appInfo.optString("APPNAME");
		if (appType.equals(reservoirType)) {
			concernButton.setVisibility(View.VISIBLE);
		}
		setTitle2(appType); // 设置显示的标题：APPNAME

		showBackButton();

		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);// 时间修改按钮
		// One watcher covers both edits, and the OK handler asks it whether the range is valid
		// before accepting it.
		focusListener = new DateRangeWatcher(this, beginTimeEdit, endTimeEdit);
		beginTimeEdit.setOnFocusChangeListener(focusListener);
		endTimeEdit.setOnFocusChangeListener(focusListener);
		// 绑定事件
		settingButton.setOnClickListener(timeSetListener); // 顶部时间选择按钮绑定事件
		timeOkButton.setOnClickListener(timeOkListener); // 时间选择按钮完成
		timeCancelButton.setOnClickListener(timeSetListener);
		concernButton.setOnClickListener(concernClickListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		stationList.setOnItemClickListener(itemClickListener);

		// 初始化时间控件
		String bt;
		String et;
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY); // 获得小时
		// From noon on, the range runs from 08:00 today to the next full hour; for example, 14:25
		// gives 08:00 to 15:00. The minutes of bc are not reset, but the HH:00 pattern drops them.
		// At 23:xx the end rolls over to 00:00 of the next day.
		if (hour >= 12) { // 截止时间为当前时间1小时以后
			Calendar bc = Calendar.getInstance();
			bc.set(Calendar.HOUR_OF_DAY, 8); // 开始时间是当天的8点
			bt = DateUtil.formatDate(bc.getTime(), "yyyy-MM-dd HH:00");
			c.add(Calendar.HOUR_OF_DAY, 1);
			et = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		} else {
			// Before noon the range starts at 08:00 the previous day; for example, 09:10 gives
			// yesterday 08:00 to today 10:00.
			c.add(Calendar.HOUR_OF_DAY, 1);
			et = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
			c.set(Calendar.HOUR_OF_DAY, 8); // 开始时间是8点
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.add(Calendar.DAY_OF_YEAR, -1); // 往前推1天,此时显示的都是前一天的开始时间
			bt = DateUtil.formatDate(c.getTime(), "yyyy-MM-dd HH:00");
		}
		// Parsed from the same strings, so the Date fields match the edits with zero minutes and
		// seconds.
		beginTime = DateUtil.parseDate(bt + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(et + ":00", "yyyy-MM-dd HH:mm:ss", null);
		this.beginTimeEdit.setText(bt);
		this.endTimeEdit.setText(et);

		// 初始化app的属性
		appUrl = appInfo.optString("APPURL");
		JSONObject appExt = appInfo.optJSONObject("APPEXT");
		// APPEXT must be present in appInfo; optJSONObject returns null when it is absent.
		layerUrl = appExt.optString("LayerUrl");
		// 构造一个空列表
		stationArray = new JSONArray();
		featureMap = new HashMap();
		// 恢复关注的水库
		if (appType.equals(reservoirType)) {
			// Each key is a station name, which addStationMarker uses to hide stations that are
			// not concerned.
			sharedPrefs = getSharedPreferences("SKConcernInSharedPreferences", MODE_PRIVATE);
			concernedStations = (HashMap) sharedPrefs.getAll();
		}
	}

	@Override
	public final void onClose() {

	}

	@Override
	public final void onOpen() {
		
	}

}
