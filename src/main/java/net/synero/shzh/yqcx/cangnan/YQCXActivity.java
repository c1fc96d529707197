/*
 * Map screen that queries per-station values for a time range and shows them as icon markers, as
 * text bubbles for stations listed in a layer, as a title summary and as a list in a sliding
 * drawer. onShow binds the views, and onHide, which expects those views, wires the listeners, sets
 * the default range and reads the URLs from the app info. onMapReady records the zoom, installs
 * the camera listener and triggers the first loadData. Results arrive in the $13 callback, which
 * fills stationData, featureMap, avgRain and displayConfig before drawing. Zoom changes refetch
 * only the layer, through loadLayerForZoom and $6.
 */
package net.synero.shzh.yqcx.cangnan;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXActivity extends BaseBaiduMapActivity {

	private String queryUrl;
	LinearLayout timeLayout;
	Date startTime;
	Date endTime;
	DateRangeWatcher timeRangeWatcher;
	double zoomLevel;
	View legendView;
	ImageView legendToggle;

	String layerUrl;
	JSONArray stationData;
	/**
	 * Layer features keyed by trimmed FeatureID. showFeatureStations looks them up by STCD and
	 * clears the map after drawing a non-empty array, so bubbles reappear only after a new layer
	 * load.
	 */
	HashMap featureMap;

	/**
	 * Mean DRP over the stations of the last successful load, rounded to one decimal by the $13
	 * callback.
	 */
	double avgRain = 0;
	/**
	 * Parsed from APPEXT after a successful station load; null until then.
	 */
	WhichADDVNM displayConfig = null;

	private List stationList = null;

	String infoJson;
	TextView titleDataShow;

	private Button timeSetOkButton;
	private Button timeSetCancelButton;
	private SlidingDrawer drawer;

	EditText editBegin, editEnd;
	private TextView timeShow;
	ListView detailList;

	/**
	 * Plain arithmetic mean of DRP; null or empty input gives 0. Example: DRP values 2, 4 and 9
	 * sum to 15, and 15 / 3 = 5.0.
	 */
	static double averageRain(YQJsonData[] datas) {
		double sum = 0;
		if (datas != null && datas.length != 0) {
			for (int i = 0; i < datas.length; i++) {
				sum += datas[i].DRP;
			}
			return sum / datas.length;
		}
		return sum;
	}

	/**
	 * Static bridge to the inherited getAppNode with argument 0, so the listener classes can build
	 * the "app" extra.
	 */
	static String appNodeOf(JSONObject app) {
		return getAppNode(app, 0);
	}

	@Override
	public void onOpen() {
	}

	/**
	 * Centres the camera on the stations. Stations whose LGTD or LTTD is missing or zero are left
	 * out of the bounding box. An APPEXT X/Y pair with both values non-zero overrides the box;
	 * otherwise the box midpoint is used, and if no station qualifies the camera stays put.
	 * Example: stations at latitude/longitude (30, 120) and (32, 122) centre on (31, 121) at
	 * SCALE.
	 */
	protected void fitMapToStations(JSONArray arr) {
		double minY = Double.MAX_VALUE;
		double minX = Double.MAX_VALUE;
		double maxY = Double.MIN_VALUE;
		double maxX = Double.MIN_VALUE;
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			double x = obj.optDouble("LGTD", 0);
			double y = obj.optDouble("LTTD", 0);
			if (y != 0 && x != 0) {
				minY = Math.min(minY, y);
				minX = Math.min(minX, x);
				maxY = Math.max(maxY, y);
				maxX = Math.max(maxX, x);
			}
		}

		double X = 0;
		double Y = 0;
		int SCALE = defaultZoom;
		// Without APPEXT, optJSONObject returns null and the next call throws; the catch swallows
		// that, and X, Y and SCALE keep their defaults.
		try {
			JSONObject infoObj = appInfo.optJSONObject("APPEXT");
			X = infoObj.optDouble("X", 0);
			Y = infoObj.optDouble("Y", 0);
			SCALE = infoObj.optInt("SCALE", SCALE);
		} catch (Exception e) {
		}
		if (X != 0 && Y != 0) {
			moveCameraTo(Y, X, SCALE);
		} else if (minY != Double.MAX_VALUE && minX != Double.MAX_VALUE
				&& maxY != Double.MIN_VALUE && maxX != Double.MIN_VALUE) {
			moveCameraTo((minY + maxY) / 2, (minX + maxX) / 2, SCALE);
		}
	}

	protected void loadLayerForZoom(float zoom) {
		// The float zoom replaces @zoom@ as text; for example, 12.0 becomes "12.0".
		String zoomLayerUrl = layerUrl.replace("@zoom@", zoom + "");
		new JsonRequestTask().setCallback(new YQCXActivity$6(this)).execute(zoomLayerUrl);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onShow() {
		// Only binds views; every listener that uses them is attached in onHide.
		setContentView(R.layout.yq_main);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShow = (TextView) findViewById(R.id.yq_time_show);
		titleDataShow = (TextView) findViewById(R.id.title_data_show);
		editBegin = (EditText) findViewById(R.id.editBegin);
		editEnd = (EditText) findViewById(R.id.editEnd);
		timeSetOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeSetCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);

		hour1Button = (Button) findViewById(R.id.btn1);
		hour3Button = (Button) findViewById(R.id.btn3);
		hour6Button = (Button) findViewById(R.id.btn6);
		hour9Button = (Button) findViewById(R.id.btn9);
		hour12Button = (Button) findViewById(R.id.btn12);
		hour24Button = (Button) findViewById(R.id.btn24);
		legendView = findViewById(R.id.tuli);
		legendToggle = (ImageView) findViewById(R.id.ivtuli_btn);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// The watcher listens for focus changes on both fields; $1 checks its isValid before it
		// applies the typed range.
		timeRangeWatcher = new DateRangeWatcher(this, editBegin, editEnd);
		editBegin.setOnFocusChangeListener(timeRangeWatcher);
		editEnd.setOnFocusChangeListener(timeRangeWatcher);

		settingButton.setOnClickListener(settingsClickListener);
		timeSetOkButton.setOnClickListener(applyTimeListener);
		timeSetCancelButton.setOnClickListener(settingsClickListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);

		hour1Button.setOnClickListener(rangeClickListener);
		hour3Button.setOnClickListener(rangeClickListener);
		hour6Button.setOnClickListener(rangeClickListener);
		hour9Button.setOnClickListener(rangeClickListener);
		hour12Button.setOnClickListener(rangeClickListener);
		hour24Button.setOnClickListener(rangeClickListener);
		detailList.setOnItemClickListener(itemClickListener);
		legendToggle.setOnClickListener(legendToggleListener);

		// Default range runs from 08:00 to the next whole hour. At noon or later the start is
		// 08:00 today, and before noon it is 08:00 yesterday. Examples: at 14:35 the range is
		// today 08:00 to 15:00; at 09:10 it is yesterday 08:00 to today 10:00; at 23:30 the end
		// rolls over to 00:00 of the next day.
		Calendar now = Calendar.getInstance();
		String beginStr, endStr;
		int hour = now.get(Calendar.HOUR_OF_DAY);
		if (hour >= 12) {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, 8);
			beginStr = DateUtil.formatDate(start.getTime(), "yyyy-MM-dd HH:00");
			now.add(Calendar.HOUR_OF_DAY, 1);
			endStr = DateUtil.formatDate(now.getTime(), "yyyy-MM-dd HH:00");
		} else {
			now.add(Calendar.HOUR_OF_DAY, 1);
			endStr = DateUtil.formatDate(now.getTime(), "yyyy-MM-dd HH:00");
			now.set(Calendar.HOUR_OF_DAY, 8);
			now.set(Calendar.MINUTE, 0);
			now.set(Calendar.SECOND, 0);
			now.set(Calendar.MILLISECOND, 0);
			now.add(Calendar.DAY_OF_YEAR, -1);
			beginStr = DateUtil.formatDate(now.getTime(), "yyyy-MM-dd HH:00");
		}
		startTime = DateUtil.parseDate(beginStr + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(endStr + ":00:00", "yyyy-MM-dd HH:mm:ss", null);
		editBegin.setText(beginStr);
		editEnd.setText(endStr);

		queryUrl = appInfo.optString("APPURL");
		// A missing APPEXT leaves layerUrl empty.
		JSONObject ext = getAppExt();
		layerUrl = ext != null ? ext.optString("LayerUrl") : "";
		// Fresh empty containers, so drawing and feature lookups work before any response arrives.
		stationData = new JSONArray();
		featureMap = new HashMap();

	}

	private View.OnClickListener applyTimeListener = new YQCXActivity$1(this);

	/**
	 * Builds the station URL from startTime and endTime, shows the range in timeShow, and sends
	 * the station URL and the layer URL for the current zoom to a single JsonRequestTask handled
	 * by $13. URLEncoder turns the space into + and each colon into %3A. An empty layerUrl yields
	 * an empty second URL, which $13 skips.
	 */
	void loadData() {
		String url = queryUrl.replace("@startTime@",
				URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")));
		timeShow.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));
		String zoomLayerUrl = layerUrl.replace("@zoom@", zoomLevel + "");

		System.out.println("layerUrl:" + zoomLayerUrl);
		new JsonRequestTask().setCallback(new YQCXActivity$13(this)).execute(url, zoomLayerUrl);
	}

	void showRetryDialog(String message) {
		// The alert's main button ($2) reruns loadData; the extra cancel button ($3) only
		// dismisses.
		AlertDialog dialog = showAlert(message, new YQCXActivity$2(this));
		dialog.setButton(getString(R.string.cancel), new YQCXActivity$3(this));
		dialog.show();
	}

	/**
	 * The message names the queried range, and $14 closes the dialog after 4000 ms unless the
	 * activity is destroyed by then.
	 */
	void showNoDataDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tishi);
		builder.setMessage(getString(
			R.string.time_nodate,
			DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm"),
			DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm")));
		AlertDialog dialog = builder.create();
		dialog.show();
		new Handler().postDelayed(new YQCXActivity$14(this, dialog), 4000);
	}

	/**
	 * Clears the map, redraws the base overlays and adds one icon marker per station, while
	 * tracking the largest non-zero DRP for the title. With IS_QD true the title is a fixed label.
	 * Otherwise it names the wettest station's ADDVNM (a "-" becomes blank), its STNM and its DRP,
	 * plus the average when SHOW_AVG_DRP is true, or shows the no-maximum text if no value is
	 * above 0. An empty array leaves the title unchanged. The camera is then fitted as in
	 * fitMapToStations.
	 */
	void showStations(JSONArray array) {
		int count = array.length();
		aMap.clear();

		initMapOverlays();
		if (count > 0) {
			double maxRain = 0;
			JSONObject maxObj = null;
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.optJSONObject(i);
				double drp24 = obj.optDouble("DRP", 0);
				// The strict comparison keeps the first of equal maxima; for example, DRP values
				// 5, 8 and 8 pick the second entry.
				if (drp24 > maxRain && drp24 != 0) {
					maxObj = obj;
					maxRain = drp24;
				}

				addStationMarker(obj, drp24);
			}
			if (displayConfig.IS_QD != null && displayConfig.IS_QD) {
				titleDataShow.setText("平均雨量");
			} else if (maxObj != null) {
				String addvnm = JsonUtils.getTrimmedString(maxObj,
						"ADDVNM");
				String txt = getString(
						R.string.maxyl,
						addvnm.equals("-") ? "" : addvnm,
						JsonUtils.getTrimmedString(maxObj, "STNM"),
						JsonUtils.getFormattedDouble(maxObj,
								"DRP", "#0.0"));
				txt += (displayConfig != null
						&& displayConfig.SHOW_AVG_DRP != null && displayConfig.SHOW_AVG_DRP) ? (";\r\n" + getString(
						R.string.avgyl, avgRain)) : "";
				titleDataShow.setText(txt);
			} else {
				titleDataShow.setText(R.string.nomaxyl);
			}
		}
		double minY = Double.MAX_VALUE;
		double minX = Double.MAX_VALUE;
		double maxY = Double.MIN_VALUE;
		double maxX = Double.MIN_VALUE;
		for (int i = 0; i < count; i++) {
			JSONObject obj = array.optJSONObject(i);
			double x = obj.optDouble("LGTD", 0);
			double y = obj.optDouble("LTTD", 0);
			if (y != 0 && x != 0) {
				minY = Math.min(minY, y);
				minX = Math.min(minX, x);
				maxY = Math.max(maxY, y);
				maxX = Math.max(maxX, x);
			}
		}

		double X = 0;
		double Y = 0;
		int SCALE = defaultZoom;
		try {
			JSONObject infoObj = appInfo.optJSONObject("APPEXT");
			X = infoObj.optDouble("X", 0);
			Y = infoObj.optDouble("Y", 0);
			SCALE = infoObj.optInt("SCALE", SCALE);
		} catch (Exception e) {
		}
		if (X != 0 && Y != 0) {
			moveCameraTo(Y, X, SCALE);
		} else if (minY != Double.MAX_VALUE
				&& minX != Double.MAX_VALUE
				&& maxY != Double.MIN_VALUE
				&& maxX != Double.MIN_VALUE) {
			moveCameraTo(( (minY + maxY) / 2), ( (minX + maxX) / 2),
					SCALE);
		}
	}

	/**
	 * Works like showStations, but each station whose STCD is a featureMap key also gets a text
	 * bubble with its name and DRP. When a maximum exists, the title always adds the average, with
	 * no SHOW_AVG_DRP check. This method never moves the camera, so the $13 callback calls
	 * fitMapToStations afterwards.
	 */
	void showFeatureStations(JSONArray array) {
		int count = array.length();
		aMap.clear();

		initMapOverlays();
		if (count > 0) {
			double maxRain = 0;
			JSONObject maxObj = null;
			for (int i = 0; i < count; i++) {
				JSONObject obj = array.optJSONObject(i);
				double drp24 = obj.optDouble("DRP", 0);
				if (drp24 > maxRain && drp24 != 0) {
					maxRain = drp24;
					maxObj = obj;
				}
				String stcd = obj.optString("STCD");
				if (featureMap.containsKey(stcd)) {
					addStationMarker(obj, drp24);
					// Coordinates prefer ALGTD/ALTTD, then LGTD/LTTD, then Double.MAX_VALUE when
					// both are missing, the same as in addStationMarker.
					double lon = obj.optDouble("ALGTD",
							obj.optDouble("LGTD", Double.MAX_VALUE));
					double lat = obj.optDouble("ALTTD",
							obj.optDouble("LTTD", Double.MAX_VALUE));
					StringBuffer sb = new StringBuffer();
					String value = JsonUtils.getFormattedDouble(obj,
							"DRP", "#0.0");
					String stnm = obj.optString("STNM", "");
					sb.append("站名:").append(stnm).append("\n");
					if (StringUtils.isNotBlank(value))
						sb.append("雨量:").append(value).append("(毫米)\n");

					// Create marker options object with position set.
					MarkerOptions mo = new MarkerOptions().position(new LatLng(lat,
							lon));
					BitmapDescriptor d = BitmapDescriptorFactory
							.fromView(createStationBubble(sb.toString()));
					mo.icon(d);
					// An anchor y of 1.1 puts the point below the bubble's bottom edge, so the
					// bubble sits above the centred icon marker.
					mo.anchor(0.5F, 1.1F);
					// Finally add to map.
					aMap.addMarker(mo).setObject(obj);
				} else {
					addStationMarker(obj, drp24);
				}
			}

			featureMap.clear();
			if (displayConfig.IS_QD != null && displayConfig.IS_QD) {
				titleDataShow.setText("平均雨量");
				return;
			}
			if (maxObj != null) {
				String addvnm = JsonUtils.getTrimmedString(maxObj,
						"ADDVNM");
				String txt = getString(
						R.string.maxyl,
						addvnm.equals("-") ? "" : addvnm,
						JsonUtils.getTrimmedString(maxObj, "STNM"),
						JsonUtils.getFormattedDouble(maxObj,
								"DRP", "#0.0"));
				txt += getString(R.string.avgyl, avgRain);
				titleDataShow.setText(txt);
				return;
			}
			titleDataShow.setText(R.string.nomaxyl);
		}
	}

	/**
	 * Picks the icon by value band: 0 or below (or NaN) gives yq_0, (0,10] yq_1, (10,25] yq_2,
	 * (25,50] yq_3, (50,100] yq_4, (100,250] yq_5 and above 250 yq_6. For example, 25 uses yq_2
	 * and 25.1 uses yq_3. The marker is centred on the point and carries the station JSON for
	 * getInfoWindow.
	 */
	private void addStationMarker(JSONObject obj, double sumRain) {
		// Get image from drawable class
		int resourceId = R.drawable.yq_0;
		if (sumRain > 0 && sumRain <= 10) {
			resourceId = R.drawable.yq_1;
		} else if (sumRain > 10 && sumRain <= 25) {
			resourceId = R.drawable.yq_2;
		} else if (sumRain > 25 && sumRain <= 50) {
			resourceId = R.drawable.yq_3;
		} else if (sumRain > 50 && sumRain <= 100) {
			resourceId = R.drawable.yq_4;
		} else if (sumRain > 100 && sumRain <= 250) {
			resourceId = R.drawable.yq_5;
		} else if (sumRain > 250) {
			resourceId = R.drawable.yq_6;
		}

		BitmapDescriptor d = BitmapDescriptorFactory.fromResource(resourceId);
		double x = obj
				.optDouble("ALGTD", obj.optDouble("LGTD", Double.MAX_VALUE));
		double y = obj
				.optDouble("ALTTD", obj.optDouble("LTTD", Double.MAX_VALUE));

		LatLng point = new LatLng(y, x);
		// Create marker options object with position set.
		MarkerOptions mo = new MarkerOptions().position(point).icon(d)
				.title("");
		mo.anchor(0.5F, 0.5F);
		// Finally add to map.
		aMap.addMarker(mo).setObject(obj);

	}


	/**
	 * 获取消息气泡
	 */
	private TextView createStationBubble(String txt) {
		// Text view on a green background at alpha 200 of 255, with white 12dip text; fromView
		// renders it into the marker icon.
		TextView tv = new TextView(this);
		tv.setBackgroundColor(Color.argb(200, 115, 179, 146));
		tv.setTextColor(Color.WHITE);
		tv.setText(txt);
		tv.setPadding(2, 2, 2, 2);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		return tv;

	}

	/**
	 * Listener fields are created during construction, so they already exist when onHide attaches
	 * them.
	 */
	private View.OnClickListener settingsClickListener = new YQCXActivity$7(this);

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new YQCXActivity$8(this);
	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new YQCXActivity$9(this);

	private Button hour1Button;
	private Button hour3Button;
	private Button hour6Button;
	private Button hour9Button;
	private Button hour12Button;
	private Button hour24Button;
	private View.OnClickListener rangeClickListener = new YQCXActivity$10(this);

	private AdapterView.OnItemClickListener itemClickListener = new YQCXActivity$11(this);

	private View.OnClickListener legendToggleListener = new YQCXActivity$12(this);

	/**
	 * Builds the full info window from overlay_popup: a name line, plus a DRP line when the
	 * formatted value is not blank. Tapping the window opens the detail screen through $4, using
	 * the name and code captured now. Every marker's object must be its station JSONObject, as
	 * addStationMarker and showFeatureStations set it.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View  rl= View.inflate(getApplicationContext(),
				R.layout.overlay_popup, null);
		JSONObject info = (JSONObject) marker.getObject();
		StringBuffer sb = new StringBuffer();
		String value = JsonUtils.getFormattedDouble(info, "DRP", "#0.0");
		String stnm = info.optString("STNM", "");
		String stcd = info.optString("STCD", "");
		info.optString("ADDVNM", "");
		sb.append("站名:").append(stnm).append("\n");
		if (StringUtils.isNotBlank(value))
			sb.append("雨量:").append(value).append("(毫米)");
		TextView tv = (TextView) rl.findViewById(R.id.map_bubbleTitle);
		tv.setText(sb.toString());

		rl.setOnClickListener(new YQCXActivity$4(this, stnm, stcd));

		return rl;
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onMapReady() {
		// zoomLevel is seeded before the listener is installed, so the listener reacts only to
		// real zoom changes, and loadData puts this zoom in the first layer URL.
		zoomLevel = aMap.getCameraPosition().zoom;
		aMap.setOnCameraChangeListener(new YQCXActivity$5(this));
		loadData();
	}
}
