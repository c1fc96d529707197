/*
 * Shows typhoon tracks on an AMap 2D map. onShow binds the views, onHide wires the click listeners
 * and reads the configured data URLs, and onMapReady moves to a default view and starts
 * TFLJLoadTask. That task clears the map with drawBaseLines and passes the server's RESULT array
 * to drawForecasts. For each typhoon, drawForecasts draws the current position and wind circles, a
 * solid history track, and one dotted forecast track per forecasting agency. Every marker carries
 * its source JSONObject, and getInfoWindow turns that object into text. The setting button opens
 * TFLJSettingActivity for a result, and a returned year selection triggers a reload.
 */
package net.synero.shzh.tflj.sanya;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import net.synero.shzh.R;
import net.synero.shzh.common.AutoRefreshBaseBDMapActivity;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 三亚台风路径
public class TFLJActivity extends AutoRefreshBaseBDMapActivity implements
		View.OnClickListener {

	// <ul>
	// <li><b>台风名：</b></li>
	// <li>位置：E</li>
	// <li>时间：</li>
	// <li>中心气压：(百帕)</li>
	// <li>中心风速：(米/秒)</li>
	// <li>中心风力：</li>
	// <li>移动速度：公里/小时</li>
	// <li>风向：</li>
	// <li>7级风圈半径：(公里)</li>
	// <li>10级风圈半径：(公里)</li>
	// <li>预报台：</li>
	// <li>预报时间：</li>
	// </ul>

	static ArrayList<LatLng> line1Points = new ArrayList<LatLng>();
	/**
	 * Vertices of the second reference polyline, latitude first. Both static lists are filled once
	 * in the static block and shared by every instance.
	 */
	static ArrayList<LatLng> line2Points = new ArrayList<LatLng>();

	// 左边菜单按钮
	private Button menuButton;
	// 右边背板按钮
	private Button backButton17;
	// 定住中心按钮
	private Button centerButton;
	// 刷新
	private Button refreshButton;
	/**
	 * The tap target that shows or hides newsLayout.
	 */
	private LinearLayout toggleLayout;
	private LinearLayout newsLayout;
	/**
	 * Arrow image inside toggleLayout: tfdown while newsLayout is visible, tfup while it is
	 * hidden.
	 */
	private ImageView toggleImage;
	/** 隐藏高速情显示的内容控件 */
	TextView newsText;

	// 图例
	private PopupWindow illustrationPopup;
	// 当前台风的中心点
	private LatLng lastCenter;
	// 默认的缩放等级
	private float zoomLevel = 5;

	/** 选择的台风年份 */
	private String choiceYear = "";
	/** 可查询的的台风年份 */
	String selectedYears = "";

	/** 是否为卫星地图 */
	private boolean isSatellite = false;

	// 取台系节点，配置的URL
	String appUrl;
	/**
	 * Fallback data URLs from APPEXT.OURL; null when APPEXT is absent. TFLJLoadTask tries them in
	 * order after the saved or configured URL fails.
	 */
	JSONArray otherUrls;

	static {
		// LatLng takes latitude first, so each pair below is (lat, lng).
		line1Points.add(new LatLng(0, 105));
		line1Points.add(new LatLng(4.5, 113));
		line1Points.add(new LatLng(11, 119));
		line1Points.add(new LatLng(18, 119));
		line1Points.add(new LatLng(22, 127));
		line1Points.add(new LatLng(34, 127));

		line2Points.add(new LatLng(0, 105));
		line2Points.add(new LatLng(0, 120));
		line2Points.add(new LatLng(15, 132));
		line2Points.add(new LatLng(34, 132));
	}

	/**
	 * 清空地图并绘制两条参考虚线
	 */
	static void drawBaseLines(TFLJActivity activity) {
		// Clearing first removes all markers, circles and lines from the previous load, so each
		// load redraws from scratch; TFLJLoadTask calls this before drawForecasts.
		activity.aMap.clear();

		PolylineOptions lines = new PolylineOptions();
		lines.addAll(line1Points);
		lines.color(Color.BLUE).width(3).setDottedLine(true); // 设置虚线
		activity.aMap.addPolyline(lines);

		PolylineOptions lines1 = new PolylineOptions();
		lines1.addAll(line2Points);
		lines1.color(Color.GREEN).width(3).setDottedLine(true); // 设置虚线
		activity.aMap.addPolyline(lines1);
	}

	/**
	 * 生成台风数据的InfoWindow的显示内容文本
	 * 
	 * @param obj
	 *            台风的数据
	 * @return
	 */
	private static String buildInfoText(JSONObject obj) {
		// optString with "" as default means missing keys give empty text. Name, position and time
		// are always printed, while the fields from pressure onward are appended only when
		// non-blank.
		String tfm = obj.optString("TFM", "");// 台风名
		String jd = obj.optString("JD", "");// 经度
		String wd = obj.optString("WD", "");// 纬度
		String scsj = obj.optString("RQSJ", "");
		// Reformats the observation time from second to minute precision.
		scsj = DateUtil.convertDateFormat(scsj, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");// 时间
		String zxqy = obj.optString("ZXQY", "");// 中心气压
		String zxfs = obj.optString("ZXFS", "");// 中心风速
		String ydsd = obj.optString("YDSD", "");// 移动速度
		String ydfx = obj.optString("YDFX", "");// 移动方向
		String zxfl = obj.optString("ZXFL", "");// 中心风力
		String radius7 = obj.optString("RADIUS7", "");// 7级风圈半径
		String radius10 = obj.optString("RADIUS10", "");// 10级风圈半径
		String ybt = obj.optString("TM", "");// 预报台
		String ybsj = obj.optString("YBSJ", "");
		ybsj = DateUtil.convertDateFormat(ybsj, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");// 时间
		StringBuffer sb = new StringBuffer();
		sb.append("台风名:").append(tfm).append("\n");
		// For example, JD "110.5" and WD "18.2" give the line "位置:E110.5  N18.2".
		sb.append("位置:E").append(jd).append("  ").append("N").append(wd).append("\n");
		sb.append("时间:").append(scsj);
		if (StringUtils.isNotBlank(zxqy))
			sb.append("\n中心气压:").append(zxqy).append("(百帕)");
		if (StringUtils.isNotBlank(zxfs))
			sb.append("\n中心风速:").append(zxfs).append("(米/秒)");
		if (StringUtils.isNotBlank(zxfl))
			sb.append("\n中心风力:").append(zxfl);
		if (StringUtils.isNotBlank(ydsd))
			sb.append("\n移动速度:").append(ydsd).append("(公里/小时)");
		if (StringUtils.isNotBlank(ydfx))
			sb.append("\n风向:").append(ydfx);
		if (StringUtils.isNotBlank(radius7))
			sb.append("\n7级风圈半径:").append(radius7).append("(公里)");
		if (StringUtils.isNotBlank(radius10))
			sb.append("\n10级风圈半径:").append(radius10).append("(公里)");
		if (StringUtils.isNotBlank(ybt))
			sb.append("\n预报台:").append(ybt);
		if (StringUtils.isNotBlank(ybsj))
			sb.append("\n预报时间:").append(ybsj);
		return sb.toString();
	}

	/**
	 * 在地图上添加台风的标志点
	 * 
	 * @param o
	 *            数据点的原始数据
	 * @param id
	 *            标志点的图标资源
	 * @param latlng
	 *            标志点的位置
	 */
	private void addTyphoonMarker(JSONObject o, int id, LatLng latlng) {
		// Every typhoon marker, for both current and track points, is created here.
		MarkerOptions beijing = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(id));
		beijing.title("");// 设置标题
		beijing.position(latlng);
		// Anchor 0.5/0.5 centres the icon on the point rather than placing its bottom edge there.
		beijing.anchor(0.5f, 0.5f);
		Marker marker = aMap.addMarker(beijing);
		// Attaching the raw JSON lets getInfoWindow rebuild the text later; getInfoWindow casts
		// this object back to JSONObject.
		marker.setObject(o);
	}

	/**
	 * 绘制台风数据，含台风的位置，风圈半径
	 * 
	 * @param arr
	 *            台风数据的JSONArray
	 * @return 台风的名字
	 */
	private String drawTyphoon(JSONArray arr) {
		// Only the first element of TN is used as the current position. An empty or null array
		// draws nothing and returns "" as the name.
		int arrSize = JsonUtils.safeLength(arr);
		if (arrSize == 0) {
			return "";
		}
		JSONObject o = arr.optJSONObject(0);
		// Missing coordinates default to -99; unlike the history loop, this method does not filter
		// them out.
		double jd = o.optDouble("JD", -99);
		double wd = o.optDouble("WD", -99);
		String tfm = o.optString("TFM", "");

		LatLng latlng = new LatLng(wd, jd);
		addTyphoonMarker(o, R.drawable.tflj_taiphoon, latlng);

		// Radii arrive in kilometres and AMap circles take metres: RADIUS7 300 becomes 300000. A
		// missing radius gives 0.
		int radius7 = o.optInt("RADIUS7", 0) * 1000;
		int radius10 = o.optInt("RADIUS10", 0) * 1000;

		// Both circles share the centre; the 10-level circle is added second, so it is drawn over
		// the 7-level one.
		aMap.addCircle(new CircleOptions().center(latlng).radius(radius7)
				.strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 253, 152, 40)).strokeWidth(0));

		aMap.addCircle(new CircleOptions().center(latlng).radius(radius10)
				.strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 252, 49, 174)).strokeWidth(0));

		try {// 为了显示InfoWindow
			// ISNOW marks this as the current-position object, so getInfoWindow also copies its
			// text into newsText when the marker is tapped.
			o.put("ISNOW", true);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String text = buildInfoText(o);
		newsText.setText(text);

		// lastCenter is what the centre button returns to. With several typhoons, each call moves
		// the camera, so the last entry in RESULT decides the final view.
		lastCenter = latlng;
		this.moveCameraTo(wd, jd, zoomLevel);

		return tfm;
	}

	/**
	 * 绘制台风的预测路径和预报数据
	 * 
	 * @param arr
	 *            台风的预测路径、预报数据
	 */
	public final void drawForecasts(JSONArray arr) {
		int arrSize = JsonUtils.safeLength(arr);

		// Each RESULT entry is one typhoon with TN (current position), TH (history track) and TF
		// (forecast points).
		for (int i = 0; i < arrSize; i++) {
			JSONObject o = arr.optJSONObject(i);
			// 画当前位置的台风差点和风圈，返回台风名
			String tfm = drawTyphoon(o.optJSONArray("TN"));
			// The history track is drawn as one solid black polyline.
			JSONArray th = o.optJSONArray("TH");
			int thSiza = JsonUtils.safeLength(th);
			PolylineOptions lines10A = new PolylineOptions();
			for (int it = 0; it < thSiza; it++) {
				JSONObject obj = th.optJSONObject(it);
				double jd = obj.optDouble("JD", -99);
				double wd = obj.optDouble("WD", -99);
				String zxfl = obj.optString("ZXFL", "");
				// Points where either coordinate is missing (-99) are left out of both the line
				// and the markers.
				if (jd == -99 || wd == -99) {
				} else {
					LatLng typhoon = new LatLng(wd, jd);
					lines10A.add(typhoon);
					// The last history element gets no level marker; only its line vertex is
					// added.
					if (th.length() - 1 != it) {
						addTyphoonMarker(obj, levelIcon(zxfl), typhoon);
					}
				}
				try {
					// Copying the name into every track point lets buildInfoText show it. This
					// runs even for skipped points.
					obj.put("TFM", tfm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			lines10A.color(Color.BLACK);
			lines10A.width(2);
			aMap.addPolyline(lines10A);

			JSONArray tf = o.optJSONArray("TF");
			// Groups forecast points by agency (TM), keeping each agency's points in arrival
			// order. Points with a blank TM are not drawn but still receive the name.
			HashMap<String, ArrayList<JSONObject>> forecast = new HashMap<String, ArrayList<JSONObject>>();
			int tfSize = JsonUtils.safeLength(tf);
			for (int itf = 0; itf < tfSize; itf++) {
				JSONObject obj = tf.optJSONObject(itf);
				String tm = obj.optString("TM", "");
				if (StringUtils.isNotBlank(tm)) {
					if (!forecast.containsKey(tm)) {
						forecast.put(tm, new ArrayList<JSONObject>());
					}
					forecast.get(tm).add(obj);
				}
				try {
					obj.put("TFM", tfm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// 台风预测数据path
			Set<String> keys = forecast.keySet();
			// HashMap key order is unspecified, so the order in which agency lines are drawn can
			// vary.
			for (String tm : keys) {
				ArrayList<JSONObject> lst = forecast.get(tm);
				int size = lst.size();
				PolylineOptions lines10 = new PolylineOptions();

				// Agencies not listed below keep -1, which as an ARGB int is opaque white.
				int color = -1;
				if ("中国".equals(tm)) {
					color = getResources().getColor(R.color.tf_forecast_china);
				} else if ("美国".equals(tm)) {
					color = getResources().getColor(R.color.tf_forecast_american);
				} else if ("日本".equals(tm)) {
					color = getResources().getColor(R.color.tf_forecast_japan);
				} else if ("香港".equals(tm)) {
					color = getResources().getColor(R.color.tf_forecast_hongkong);
				} else if ("台湾".equals(tm)) {
					color = getResources().getColor(R.color.tf_forecast_taiwang);
				} else if ("韩国".equals(tm)) {
					color = getResources().getColor(R.color.tf_forecast_hanguo);
				}

				lines10.color(color).setDottedLine(true).width(2); // 设置虚线
				for (int i1 = 0; i1 < size; i1++) {
					JSONObject obj = lst.get(i1);
					double jd = obj.optDouble("JD", -99);
					double wd = obj.optDouble("WD", -99);
					String scsj = obj.optString("YBSJ", "");
					String zxfl = obj.optString("ZXFL", "");

					// Before the first forecast point, the line is joined to the history point
					// whose RQSJ string equals that forecast's YBSJ, so the forecast starts on the
					// track. If no string matches exactly, the line starts at the first forecast
					// point.
					if (i1 == 0) {
						// 找到预报时间点与时间数据相同的第一个数据点
						int size1 = JsonUtils.safeLength(th);
						for (int j1 = 0; j1 < size1; j1++) {
							JSONObject obj1 = th.optJSONObject(j1);
							String scsj1 = obj1.optString("RQSJ", "");// RQSJ
							if (scsj1.equals(scsj)) {
								double jd1 = obj1.optDouble("JD", -99);
								double wd1 = obj1.optDouble("WD", -99);
								lines10.add(new LatLng(wd1, jd1));
								break;
							}
						}
					}

					LatLng typhoon = new LatLng(wd, jd);
					lines10.add(typhoon);
					// Unlike the history loop, every forecast point gets a marker, and no -99
					// filtering is done here.
					addTyphoonMarker(obj, levelIcon(zxfl), typhoon);
				}
				aMap.addPolyline(lines10);
			}

		}

	}

	/**
	 * 选择台风时的显示icon，颜色的数字与头天风的风力表对应。
	 * 
	 * @param strLevel
	 * @return
	 */
	private static int levelIcon(String strLevel) {
		// Mapping: below 8 green, 8–9 blue, 10–11 yellow, 12–13 dark yellow, 14–15 cyan, 16–17
		// red. 18 or above, and any text that fails to parse, keeps white. For example, "9" gives
		// blue and "" gives white.
		int lId = R.drawable.tflj_white;
		if (StringUtils.isNotBlank(strLevel)) {
		}

		try {
			// Integer.valueOf throws for blank or non-numeric text; the catch below leaves lId at
			// white.
			int iLevel = Integer.valueOf(strLevel);
			if (iLevel < 8) {
				lId = R.drawable.tflj_green;
			} else if (iLevel > 7 && iLevel < 10) {
				lId = R.drawable.tflj_blue;
			} else if (iLevel > 9 && iLevel < 12) {
				lId = R.drawable.tflj_yellow;
			} else if (iLevel > 11 && iLevel < 14) {
				lId = R.drawable.tflj_darkyellow;
			} else if (iLevel > 13 && iLevel < 16) {
				lId = R.drawable.tflj_cyan;
			} else if (iLevel > 15 && iLevel < 18) {
				lId = R.drawable.tflj_red;
			}
		} catch (Exception e) {
		}

		return lId;
	}

	/**
	 * 回到默认的定位点
	 */
	private void moveToDefault() {
		// Fixed fallback view, used on map ready and by the centre button before any typhoon has
		// been drawn.
		moveCameraTo(21.727104, 123.898071, zoomLevel);
	}

	@Override
	public final void onShow() {
		// Binds the views only; the click listeners are attached later in onHide.
		setContentView(R.layout.tflj);

		mapView = (MapView) this.findViewById(R.id.tflj_googleMap);// 获取地图page

		menuButton = (Button) findViewById(R.id.tflj_bottom_menu);
		backButton17 = (Button) findViewById(R.id.tflj_bottom_back);
		centerButton = (Button) findViewById(R.id.tflj_bottom_center);
		refreshButton = (Button) findViewById(R.id.tflj_refresh);
		toggleLayout = (LinearLayout) findViewById(R.id.tflj_relative);
		newsText = (TextView) findViewById(R.id.tflj_news);
		newsText.setSingleLine(false);
		newsText.setText(R.string.tflj_waiting);

		toggleImage = (ImageView) findViewById(R.id.tflj_cz_img);
		toggleImage.setBackgroundResource(R.drawable.tfdown);
		// Alpha 155 out of 255 leaves the arrow partly transparent.
		toggleImage.setAlpha(155);

		newsLayout = (LinearLayout) findViewById(R.id.tflj_news_layout);
	}

	@Override
	public final void onHide() {
		// Wires every button to onClick. The setting button is relabelled to open the history-year
		// screen.
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.lishitaifeng);

		settingButton.setOnClickListener(this);
		backButton17.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		toggleLayout.setOnClickListener(this);

		// fetchData in TFLJLoadTask reads appUrl and otherUrls from these fields.
		appUrl = appInfo.optString("APPURL");
		JSONObject tflj = appInfo.optJSONObject("APPEXT");
		otherUrls = tflj == null ? null : tflj.optJSONArray("OURL");
	}

	@Override
	public final void refresh() {
		// Each call starts a new load task, which redraws the whole map when it finishes.
		new TFLJLoadTask(this).execute();
	}

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 1 is the loading dialog that TFLJLoadTask shows before fetching and removes
		// after drawing.
		case 1:
			dialog = this.createLoadingDialog();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here leaves the bubble's layout entirely to getInfoWindow.
		return null;
	}

	/**
	 * 自定义弹出窗口的样式
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh bubble view is inflated on each call.
		View infoWindow = View.inflate(this, R.layout.overlay_popup, null);
		TextView title = (TextView) infoWindow.findViewById(R.id.map_bubbleTitle);

		JSONObject o = (JSONObject) marker.getObject();
		boolean isNow = o.optBoolean("ISNOW", false);

		String text = buildInfoText(o);

		title.setText(text);

		// Only the current-position marker, which carries ISNOW, also refreshes the info panel.
		if (isNow) {
			newsText.setText(text);
		}

		return infoWindow;
	}

	@Override
	public final void onMapReady() {
		uiSettings.setZoomPosition(0);
		moveToDefault();

		// The first load is started only once the map is ready, because drawing needs aMap.
		new TFLJLoadTask(this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// TFLJSettingActivity cancels without an Intent, so data is null and no reload happens.
		// Confirming returns both extras and reloads.
		if (data != null) {

			// selectyears is an "@"-joined list of years that fetchData puts into the URL in place
			// of @tfbh@.
			selectedYears = data.getStringExtra("selectyears");
			choiceYear = data.getStringExtra("choiceyear");

			new TFLJLoadTask(this).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSetting:
			Intent intent = new Intent();
			intent.putExtra("selectyears", selectedYears);
			intent.putExtra("choiceyear", choiceYear);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.setClass(TFLJActivity.this, TFLJSettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tflj_relative:

			// Toggles the info panel; the arrow is set after the toggle, so it reflects the new
			// state.
			newsLayout.setVisibility(newsLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			toggleImage.setBackgroundResource(newsLayout.getVisibility() == View.VISIBLE ? R.drawable.tfdown
					: R.drawable.tfup);

			if (newsLayout.getVisibility() == View.VISIBLE) {
			} else {
			}
			break;
		case R.id.tflj_bottom_menu:
			// The legend popup is built lazily on first tap and reused. A background drawable
			// together with outside-touchable lets a tap outside dismiss it.
			if (illustrationPopup == null) {
				View inflate = View.inflate(TFLJActivity.this, R.layout.tflj_illsutration, null);
				illustrationPopup = new PopupWindow(inflate, LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				illustrationPopup.setBackgroundDrawable(new BitmapDrawable());
				illustrationPopup.setFocusable(true);
				illustrationPopup.setOutsideTouchable(true);
			}
			if (illustrationPopup.isShowing()) {
				illustrationPopup.dismiss();
			} else {
				// Shown near the bottom, offset left by half the menu button's width.
				illustrationPopup.showAtLocation(menuButton, (Gravity.BOTTOM),
						-menuButton.getWidth() / 2, menuButton.getHeight());
			}

			break;
		case R.id.tflj_bottom_center:
			// lastCenter stays null until drawTyphoon has drawn a current position.
			if (lastCenter != null) {
				animateCameraTo(lastCenter, zoomLevel);
			} else {
				moveToDefault();
			}
			break;
		case R.id.tflj_bottom_back:
			// isSatellite mirrors the map type so each tap switches between normal and satellite.
			if (isSatellite) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				isSatellite = false;
			} else {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				isSatellite = true;
			}
			break;
		case R.id.tflj_refresh:
			refresh();
			break;
		}

	}

}
