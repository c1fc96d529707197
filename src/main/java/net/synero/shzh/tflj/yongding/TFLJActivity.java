/*
 * Shows tropical cyclone tracks on an AMap 2D map. A TyphoonLoadTask fetches the JSON, resetMap
 * clears the map and redraws two fixed dotted border lines, and drawTyphoons draws each RESULT
 * entry in three parts: a current-position marker with two wind circles, a solid black track from
 * TH, and one coloured dotted forecast line per TM source from TF. Every marker carries its JSON
 * node as its object, and getInfoWindow turns that node into text with buildInfoText; only the
 * node flagged ISNOW also updates the newsText panel. onShow binds the views that onHide, onClick
 * and the drawing code use. onHide caches the URLs the task reads. The settings screen returns its
 * choices through onActivityResult, which starts a reload.
 */
package net.synero.shzh.tflj.yongding;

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
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热带气旋路径信息 (Typhoon path display activity)
 */
public class TFLJActivity extends BaseBaiduMapActivity implements View.OnClickListener {

	/**
	 * Vertices of the blue dotted border, joined in list order; resetMap redraws it after every
	 * clear.
	 */
	static ArrayList outlinePoints = new ArrayList();
	/**
	 * Vertices of the green dotted border, drawn the same way as outlinePoints.
	 */
	static ArrayList alternateOutlinePoints = new ArrayList();

	static {
		// Blue dotted border line
		outlinePoints.add(new LatLng(0.0, 105.0));
		outlinePoints.add(new LatLng(4.5, 113.0));
		outlinePoints.add(new LatLng(11.0, 119.0));
		outlinePoints.add(new LatLng(18.0, 119.0));
		outlinePoints.add(new LatLng(22.0, 127.0));
		outlinePoints.add(new LatLng(34.0, 127.0));

		// Green dotted border line
		alternateOutlinePoints.add(new LatLng(0.0, 105.0));
		alternateOutlinePoints.add(new LatLng(0.0, 120.0));
		alternateOutlinePoints.add(new LatLng(15.0, 132.0));
		alternateOutlinePoints.add(new LatLng(34.0, 132.0));
	}

	/**
	 * onClick uses backButton19 to switch between normal and satellite map types, not to navigate
	 * back.
	 */
	private Button menuButton, backButton19, centerButton;
	private LinearLayout newsToggleLayout;
	private ImageView toggleArrow;
	private Button refreshButton;
	private LinearLayout newsLayout;
	TextView newsText;

	// = appInfo.optString("APPURL")
	String appUrl;

	// = appInfo.optJSONObject("APPEXT").optJSONArray("OURL")
	JSONArray backupUrls;
	String selectedYears = "";
	private String selectedYear = "";
	/**
	 * Stays null until a typhoon is drawn, and the center button then uses the default center
	 * instead; resetMap does not clear it.
	 */
	private LatLng typhoonCenter;
	private boolean satelliteMode = false;
	private PopupWindow illustrationPopup;
	/**
	 * Zoom used by every camera move in this class.
	 */
	private float zoomLevel = 5.0f;

	/**
	 * Missing keys become empty strings through the optString fallbacks. The name, position and
	 * time lines are always written, even when blank. Each later field gets its own line, with a
	 * unit where one applies, only if it is not blank. Example: a node with only TFM, JD, WD, RQSJ
	 * and ZXFL=12 gives four lines, the last reading 中心风力:12.
	 */
	private static String buildInfoText(JSONObject typhoonInfo) {

		String name = typhoonInfo.optString("TFM", "");
		String longitude = typhoonInfo.optString("JD", "");
		String latitude = typhoonInfo.optString("WD", "");
		String time = DateUtil.convertDateFormat(typhoonInfo.optString("RQSJ", ""),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		String centralPressure = typhoonInfo.optString("ZXQY", "");
		String centralWindSpeed = typhoonInfo.optString("ZXFS", "");
		String moveSpeed = typhoonInfo.optString("YDSD", "");
		String moveDirection = typhoonInfo.optString("YDFX", "");
		String windLevel = typhoonInfo.optString("ZXFL", "");
		String radius7 = typhoonInfo.optString("RADIUS7", "");
		String radius10 = typhoonInfo.optString("RADIUS10", "");
		String forecastSource = typhoonInfo.optString("TM", "");
		String forecastTime = DateUtil.convertDateFormat(typhoonInfo.optString("YBSJ", ""),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
		StringBuffer typhoonMarkBuffer = new StringBuffer();

		// Build detailed description
		typhoonMarkBuffer.append("台风名:").append(name).append("\n");
		typhoonMarkBuffer.append("位置:E").append(longitude).append("  N")
				.append(latitude).append("\n");
		typhoonMarkBuffer.append("时间:").append(time);
		// From here on every field is optional, so a TH or TF node without, say, ZXQY simply has
		// no pressure line.
		if (StringUtils.isNotBlank(centralPressure)) {
			typhoonMarkBuffer.append("\n中心气压:").append(centralPressure)
					.append("(百帕)");
		}
		if (StringUtils.isNotBlank(centralWindSpeed)) {
			typhoonMarkBuffer.append("\n中心风速:").append(centralWindSpeed)
					.append("(米/秒)");
		}
		if (StringUtils.isNotBlank(windLevel)) {
			typhoonMarkBuffer.append("\n中心风力:").append(windLevel);
		}
		if (StringUtils.isNotBlank(moveSpeed)) {
			typhoonMarkBuffer.append("\n移动速度:").append(moveSpeed)
					.append("(公里/小时)");
		}
		if (StringUtils.isNotBlank(moveDirection)) {
			typhoonMarkBuffer.append("\n风向:").append(moveDirection);
		}
		if (StringUtils.isNotBlank(radius7)) {
			typhoonMarkBuffer.append("\n7级风圈半径:").append(radius7)
					.append("(公里)");
		}
		if (StringUtils.isNotBlank(radius10)) {
			typhoonMarkBuffer.append("\n10级风圈半径:").append(radius10)
					.append("(公里)");
		}
		if (StringUtils.isNotBlank(forecastSource)) {
			typhoonMarkBuffer.append("\n预报台:").append(forecastSource);
		}
		if (StringUtils.isNotBlank(forecastTime)) {
			typhoonMarkBuffer.append("\n预报时间:").append(forecastTime);
		}
		return typhoonMarkBuffer.toString();
	}

	@Override
	public final void onOpen() {
	}

	/**
	 * Draw the typhoon trajectory (single typhoon)
	 * 
	 * @param TN
	 *            Typhoon detail list (TyphoonJson.RESULT[0].TN)
	 * @return Typhoon name
	 */
	private String drawTyphoon(JSONArray TN) {
		// Only the first TN element is drawn. When safeLength reports zero, the empty name is
		// returned, and drawTyphoons then writes that empty name as TFM into every track and
		// forecast node.
		int TNCount = JsonUtils.safeLength(TN);
		if (TNCount == 0) {
			return "";
		}
		JSONObject nowNode = TN.optJSONObject(0);
		double lon = nowNode.optDouble("JD", -99);
		double lat = nowNode.optDouble("WD", -99);

		String typhoonName = nowNode.optString("TFM", "");

		LatLng typhoonLatLng = new LatLng(lat, lon);
		/*
		 * 台风当前位置
		 */
		addTyphoonMarker(nowNode, R.drawable.tflj_taiphoon, typhoonLatLng);
		/*
		 * 七级强风圈与十级强风圈
		 */
		int radius7 = nowNode.optInt("RADIUS7", 0) * 1000;
		// The radii are multiplied by 1000 because CircleOptions.radius is in metres while
		// buildInfoText labels them in 公里; for example RADIUS7=300 gives a 300000 m circle. A
		// missing or non-numeric value gives 0 through the optInt fallback.
		int radius10 = nowNode.optInt("RADIUS10", 0) * 1000;

		// Both circles share the same orange stroke and width 0; only the fill of the RADIUS10
		// circle differs.
		aMap.addCircle(new CircleOptions().center(typhoonLatLng)
				.radius(radius7).strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 253, 152, 40)).strokeWidth(0));

		aMap.addCircle(new CircleOptions().center(typhoonLatLng)
				.radius(radius10).strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 252, 49, 174)).strokeWidth(0));
		try {
			// getInfoWindow reads ISNOW from the marker's object, so tapping this marker copies
			// its text into newsText as well as into the bubble.
			nowNode.put("ISNOW", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String infoText = buildInfoText(nowNode);
		// Depends on newsText having been bound in onShow.
		newsText.setText(infoText);

		this.typhoonCenter = typhoonLatLng;
		// drawTyphoons calls this once per RESULT entry, so typhoonCenter, the camera and newsText
		// all end up on the last entry drawn.
		moveCameraTo(lat, lon, zoomLevel);

		return typhoonName;
	}

	/**
	 * Draw a list of typhoons (track types)
	 * 
	 * @param result
	 *            an array of typhoon
	 */
	public final void drawTyphoons(JSONArray result) {
		// A null or empty result draws nothing here; TyphoonLoadTask then shows its no-cyclone
		// message.
		int resultCount = JsonUtils.safeLength(result);
		// Handle data saved by different typhoons
		for (int i = 0; i < resultCount; i++) {
			JSONObject item = result.optJSONObject(i);
			/*
			 * 画实时台风及强风圈
			 */
			String typhoonName = drawTyphoon(item.optJSONArray("TN"));

			/*
			 * 台风路径
			 */
			JSONArray th = item.optJSONArray("TH");
			int thCount = JsonUtils.safeLength(th);
			PolylineOptions lineOptions = new PolylineOptions();
			for (int j = 0; j < thCount; j++) {
				JSONObject node = th.optJSONObject(j);
				double lon = node.optDouble("JD", -99);
				double lat = node.optDouble("WD", -99);
				String windLevel = node.optString("ZXFL", "");
				// A TH point missing JD or WD falls back to -99 and is left out of both the line
				// and the markers, but it still receives TFM below.
				if (lon != -99 && lat != -99) {
					LatLng iconLatLng = new LatLng(lat, lon);
					lineOptions.add(iconLatLng);
					// The last TH point gets no wind-level marker, although it stays on the black
					// line.
					if (thCount - 1 != j) {
						addTyphoonMarker(node, windLevelIcon(windLevel),
								iconLatLng);
					}
				}
				// 把某一个台风tflist子结点中的TFM(台风名)字段添加到各地台风json数据中
				try {
					// Copies the name from TN into each node so that info windows for track
					// markers can show it through buildInfoText.
					node.put("TFM", typhoonName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			lineOptions.color(Color.BLACK);
			lineOptions.width(2);
			aMap.addPolyline(lineOptions);

			JSONArray tf = item.optJSONArray("TF");
			// Groups TF nodes by their TM source. Each group keeps the TF array order. Nodes with
			// a blank TM are not drawn but still receive TFM.
			HashMap<String, ArrayList<JSONObject>> allNeededNodes = new HashMap<String, ArrayList<JSONObject>>();
			int TFCount = JsonUtils.safeLength(tf);
			for (int j = 0; j < TFCount; j++) {
				JSONObject node = tf.optJSONObject(j);
				String TM = node.optString("TM", "");
				if (StringUtils.isNotBlank(TM)) {
					if (!allNeededNodes.containsKey(TM)) {
						allNeededNodes.put(TM, new ArrayList<JSONObject>());
					}
					allNeededNodes.get(TM).add(node);
				}
				// 把某一个台风tflist子结点中的TFM(台风名)字段添加到各地台风json数据中
				try {
					node.put("TFM", typhoonName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// HashMap key order is unspecified, so the order in which the source lines are added
			// can differ between loads.
			Set<String> keySet = allNeededNodes.keySet();
			for (String source : keySet) {
				ArrayList<JSONObject> nodes = allNeededNodes.get(source);
				int nodeCount = nodes.size();
				PolylineOptions polylineOptions = new PolylineOptions();
				int color;
				// Known source names map to colour resources; any other non-blank source is drawn
				// white.
				if ("中国".equals(source)) {
					color = getResources().getColor(R.color.tf_forecast_china);
				} else if ("美国".equals(source)) {
					color = getResources().getColor(
							R.color.tf_forecast_american);
				} else if ("日本".equals(source)) {
					color = getResources().getColor(R.color.tf_forecast_japan);
				} else if ("香港".equals(source)) {
					color = getResources().getColor(
							R.color.tf_forecast_hongkong);
				} else if ("台湾".equals(source)) {
					color = getResources().getColor(R.color.tf_forecast_taiwang);
				} else if ("韩国".equals(source)) {
					color = getResources().getColor(R.color.tf_forecast_hanguo);
				} else {
					color = Color.WHITE;
				}
				polylineOptions.color(color).setDottedLine(true).width(2);
				// 循环一个属于同一个预报机构的所有点
				for (int m = 0; m < nodeCount; m++) {
					JSONObject node = nodes.get(m);
					double longitude = node.optDouble("JD", -99);
					double latitude = node.optDouble("WD", -99);
					String nodeTime = node.optString("YBSJ", "");
					String windLevel = node.optString("ZXFL", "");
					// 假如是第一次循环，则需重新搜索原路径列表中包含原始点绑定
					if (m == 0) {
						// For the first node of each source, the TH point whose RQSJ equals this
						// node's YBSJ is put in front, so the dotted line starts on the track.
						// Example: if TH[3].RQSJ equals the YBSJ of the first 中国 node, TH[3]'s
						// position becomes that line's first vertex. If no time matches, the line
						// starts at the first forecast point.
						int thSize = JsonUtils.safeLength(th);
						for (int k = 0; k < thSize; k++) {
							JSONObject tfListNode = th.optJSONObject(k);
							if (tfListNode.optString("RQSJ", "").equals(
									nodeTime)) {
								double pointLon = tfListNode.optDouble("JD",
										-99);
								double pointLat = tfListNode.optDouble("WD",
										-99);
								polylineOptions.add(new LatLng(pointLat, pointLon));
								break;
							}
						}
					}
					// Every forecast node gets a marker, including the last one in its group.
					LatLng iconLatLng = new LatLng(latitude, longitude);
					polylineOptions.add(iconLatLng);
					addTyphoonMarker(node, windLevelIcon(windLevel),
							iconLatLng);
				}
				aMap.addPolyline(polylineOptions);
			}
		}
	}

	/**
	 * Adds a centered marker carrying the given data
	 * 
	 * @param data
	 *            data attached to the marker
	 * @param iconId
	 *            marker icon resource
	 * @param typhoonLatLng
	 *            marker position
	 */
	private void addTyphoonMarker(JSONObject data, int iconId,
			LatLng typhoonLatLng) {
		// The anchor at (0.5, 0.5) centres the icon on the position. setObject stores the JSON
		// node that getInfoWindow later casts back to JSONObject.
		MarkerOptions marker = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(iconId));
		marker.title("");
		marker.position(typhoonLatLng);
		marker.anchor(0.5f, 0.5f);
		aMap.addMarker(marker).setObject(data);
	}

	@Override
	public View getInfoContents(Marker mark) {
		// Returning null here leaves the whole window to getInfoWindow.
		return null;
	}

	@Override
	public View getInfoWindow(Marker mark) {
		// A new bubble is inflated on every call. The cast expects each marker to have been added
		// through addTyphoonMarker with a JSONObject.
		View infoWindow = View.inflate(this, R.layout.overlay_popup, null);
		TextView bubbleTitle = (TextView) infoWindow
				.findViewById(R.id.map_bubbleTitle);

		JSONObject infoObj = (JSONObject) mark.getObject();
		boolean isNow = infoObj.optBoolean("ISNOW", false);

		String infoText = buildInfoText(infoObj);
		bubbleTitle.setText(infoText);

		// Only the current-position marker updates the news panel; tapping track or forecast
		// markers leaves newsText unchanged.
		if (isNow) {
			newsText.setText(infoText);
		}
		return infoWindow;
	}

	/**
	 * Depending on the level of wind to determine color
	 */
	private static int windLevelIcon(String windLevel) {

		// White is the fallback for a blank value, a value Integer.valueOf rejects (the exception
		// is swallowed), and levels of 18 or more. Negative numbers fall into the green branch.
		// Examples: "7" gives green, "12" gives dark yellow, "18" gives white.
		int iconId = R.drawable.tflj_white;
		if (StringUtils.isNotBlank(windLevel)) {
			try {
				// A decimal such as "12.5" throws here and so keeps the white icon.
				int level = Integer.valueOf(windLevel);
				if (level < 8) {
					// 8以下 绿
					iconId = R.drawable.tflj_green;
				} else if (level > 7 && level < 10) {
					// 8-9 蓝
					iconId = R.drawable.tflj_blue;
				} else if (level > 9 && level < 12) {
					// 10-11 黄
					iconId = R.drawable.tflj_yellow;
				} else if (level > 11 && level < 14) {
					// 12-13 深黄
					iconId = R.drawable.tflj_darkyellow;
				} else if (level > 13 && level < 16) {
					// 14-15 青
					iconId = R.drawable.tflj_cyan;
				} else if (level > 15 && level < 18) {
					// 16-17 红
					iconId = R.drawable.tflj_red;
				}
			} catch (Exception e) {

			}
		}
		return iconId;
	}

	@Override
	public final void onMapReady() {
		uiSettings.setZoomPosition(0);
		// Shows the default area while the first load runs; drawTyphoon moves the camera again if
		// a typhoon arrives.
		moveToDefaultCenter();

		// The byte argument is ignored by TyphoonLoadTask; refresh and onActivityResult start the
		// task in the same way.
		new TyphoonLoadTask(this, (byte) 0).execute();
	}

	/**
	 * Moves the camera to the default map center
	 */
	private void moveToDefaultCenter() {
		// Fixed default camera target, also used by the center button while typhoonCenter is null.
		moveCameraTo(21.727104, 123.898071, zoomLevel);
	}

	/**
	 * Clears the map and draws the dotted border lines
	 */
	final void resetMap() {
		/*
		 * 先把上次一次台风数据清空
		 */
		aMap.clear();

		/*
		 * 蓝色边界
		 */
		PolylineOptions polylineOptions = new PolylineOptions().addAll(
				outlinePoints).color(Color.BLUE).width(3)
				.setDottedLine(true);
		// aMap.clear removes every marker, circle and polyline, so both borders are re-added after
		// each clear. TyphoonLoadTask calls this before every draw.
		aMap.addPolyline(polylineOptions);

		/*
		 * 绿色边界
		 */
		PolylineOptions polylineOptions1 = new PolylineOptions().addAll(
				alternateOutlinePoints).color(Color.GREEN)
				.width(3).setDottedLine(true);
		aMap.addPolyline(polylineOptions1);
	}

	@Override
	public final void onShow() {
		// Binds the views that onHide, onClick and the drawing methods use. newsText shows the
		// waiting text until a load finishes.
		setContentView(R.layout.tflj);
		mapView = (MapView) findViewById(R.id.tflj_googleMap);

		menuButton = (Button) findViewById(R.id.tflj_bottom_menu);
		backButton19 = (Button) findViewById(R.id.tflj_bottom_back);
		centerButton = (Button) findViewById(R.id.tflj_bottom_center);
		refreshButton = (Button) findViewById(R.id.tflj_refresh);

		newsToggleLayout = (LinearLayout) findViewById(R.id.tflj_relative);
		newsText = (TextView) findViewById(R.id.tflj_news);
		newsText.setSingleLine(false);
		newsText.setText(R.string.tflj_waiting);

		toggleArrow = (ImageView) findViewById(R.id.tflj_cz_img);
		toggleArrow.setBackgroundResource(R.drawable.tfdown);
		// The alpha value is on the 0–255 scale, so the arrow is drawn partly transparent.
		toggleArrow.setAlpha(155);
		newsLayout = (LinearLayout) findViewById(R.id.tflj_news_layout);

	}

	@Override
	public final void onHide() {
		// Turns the title bar's setting button into the history-typhoon entry and registers this
		// activity for every button click.
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.lishitaifeng);
		settingButton.setOnClickListener(this);
		backButton19.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		newsToggleLayout.setOnClickListener(this);

		// TyphoonLoadTask reads appUrl and backupUrls, so they must be set before a load runs.
		// backupUrls is null when APPEXT is absent, and the task treats null as no backups.
		appUrl = appInfo.optString("APPURL");
		JSONObject appExt = appInfo.optJSONObject("APPEXT");
		backupUrls = appExt == null ? null : appExt.optJSONArray("OURL");
	}

	@Override
	public final void onClose() {
	}

	/**
	 * Handling typhoon historical typhoon settings
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 有传回数据的返回
		if (data != null) {
			// Any returned Intent triggers a reload whatever the resultCode is. The settings
			// screen returns one only through its confirm path; its home button finishes without
			// data, so nothing reloads.
			selectedYears = data.getStringExtra("selectyears");
			selectedYear = data.getStringExtra("choiceyear");
			// Refresh the map
			new TyphoonLoadTask(this, (byte) 0).execute();
		}
	}

	/**
	 * Processing click the button
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Historical Typhoon button
		case R.id.ibSetting:
			// Sends the current choices so the settings screen can preselect the year;
			// onActivityResult does not check request code 0.
			Intent intent = new Intent();
			intent.putExtra("selectyears", selectedYears);
			intent.putExtra("choiceyear", selectedYear);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.setClass(this, TFLJSettingActivity.class);
			startActivityForResult(intent, 0);
			break;

		case R.id.tflj_bottom_menu:
			// The popup is created once and then reused. The background drawable together with
			// outside-touchable lets a tap outside the popup dismiss it.
			if (illustrationPopup == null) {
				View popupView = View.inflate(TFLJActivity.this,
						R.layout.tflj_illsutration, null);
				illustrationPopup = new PopupWindow(popupView,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				illustrationPopup.setBackgroundDrawable(new BitmapDrawable());
				illustrationPopup.setFocusable(true);
				illustrationPopup.setOutsideTouchable(true);
			}
			if (illustrationPopup.isShowing()) {
				illustrationPopup.dismiss();
			} else {
				illustrationPopup.showAtLocation(menuButton, Gravity.BOTTOM,
						-menuButton.getWidth() / 2, menuButton.getHeight());
			}
			break;
		case R.id.tflj_bottom_center:
			// Animates to the last drawn typhoon, or jumps to the default center if none has been
			// drawn.
			if (typhoonCenter != null) {
				animateCameraTo(typhoonCenter, zoomLevel);
			} else {
				moveToDefaultCenter();
			}
			break;
		case R.id.tflj_bottom_back:
			// satelliteMode mirrors the map type, so each click flips it.
			if (satelliteMode) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				satelliteMode = false;
			} else {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				satelliteMode = true;
			}
			break;
		case R.id.tflj_refresh:
			new TyphoonLoadTask(this, (byte) 0).execute();
			break;
		case R.id.tflj_relative:
			// The arrow shows tfdown while the news panel is visible and tfup while it is hidden.
			newsLayout.setVisibility(newsLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			toggleArrow
					.setBackgroundResource(newsLayout.getVisibility() == View.VISIBLE ? R.drawable.tfdown
							: R.drawable.tfup);
		default:
		}

	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// Loading dialog
		if (id == 1) {
			// Id 1 is the loading dialog that TyphoonLoadTask shows in onPreExecute and removes in
			// onPostExecute.
			return createLoadingDialog();
		}
		return super.onCreateDialog(id, args);
	}

}
