/*
 * Shows typhoon tracks on an AMap map. The lifecycle hooks look up the views and read the app
 * config (main URL and backup URLs). onMapReady then starts a TFLJLoadTask, whose result is drawn
 * by drawBorders and then drawTyphoonList. Each typhoon row yields a current-position marker with
 * wind circles, a solid history line and dotted forecast lines, one per agency. Every marker
 * carries its JSON record, so tapping it rebuilds the info text. Year choices come back from
 * TFLJSettingActivity through onActivityResult and trigger a reload; selectedYears, baseUrl and
 * backupUrls are read by the load task.
 */
package net.synero.shzh.tflj;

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
import java.util.Iterator;
import java.util.Set;

import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 台风路径
 */
public class TFLJActivity extends BaseBaiduMapActivity implements
		View.OnClickListener {
	private Button refreshButton;
	private Button bottomMenuButton;
	private Button bottomBackButton;
	private Button bottomCenterButton;

	/**
	 * Legend popup, built lazily on the first menu click and then reused for every later toggle.
	 */
	private PopupWindow illustrationPopup;
	TextView newsText;
	private ImageView arrowImage;
	private LinearLayout toggleLayout;
	private LinearLayout newsLayout;
	/**
	 * Position of the current typhoon last drawn by drawTyphoon; the center button returns here,
	 * or to the default position while it is still null.
	 */
	private LatLng lastCenter;
	private LatLng defaultPoint = null;
	String selectedYears = "";

	@Override
	public final void onOpen() {
	}

	@Override
	public final void onClose() {
	}

	@Override
	public final void onShow() {
		// Looks up every view the other hooks use, so this must run before onHide wires their
		// listeners.
		setContentView(R.layout.tflj);

		mapView = (MapView) findViewById(R.id.tflj_googleMap);
		bottomMenuButton = (Button) findViewById(R.id.tflj_bottom_menu);
		bottomBackButton = (Button) findViewById(R.id.tflj_bottom_back);
		bottomCenterButton = (Button) findViewById(R.id.tflj_bottom_center);
		refreshButton = (Button) findViewById(R.id.tflj_refresh);
		toggleLayout = (LinearLayout) findViewById(R.id.tflj_relative);
		newsText = (TextView) findViewById(R.id.tflj_news);
		// The news panel holds the multi-line text from buildTyphoonInfo, so single-line mode is
		// turned off.
		newsText.setSingleLine(false);
		newsText.setText(R.string.tflj_waiting);
		arrowImage = (ImageView) findViewById(R.id.tflj_cz_img);
		arrowImage.setBackgroundResource(R.drawable.tfdown);
		arrowImage.setAlpha(155);
		newsLayout = (LinearLayout) findViewById(R.id.tflj_news_layout);
	}

	@Override
	public final void onHide() {
		// Wires every button and the panel toggle to onClick, relying on onShow having already
		// assigned these view fields.
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText(R.string.lishitaifeng);
		settingButton.setOnClickListener(this);
		bottomBackButton.setOnClickListener(this);
		bottomMenuButton.setOnClickListener(this);
		bottomCenterButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		toggleLayout.setOnClickListener(this);
		// APPURL is the primary data URL, and APPEXT.OURL is an optional array of fallback URLs;
		// without APPEXT the fallback list stays null.
		baseUrl = appInfo.optString("APPURL");
		JSONObject exObject = appInfo.optJSONObject("APPEXT");
		backupUrls = exObject != null ? exObject.optJSONArray("OURL") : null;
	}

	// Saved working URL wins over the configured one
	static String getTyphoonUrl(TFLJActivity activity) {
		// A non-empty "KEY_TFLJ" preference holds the last URL that returned parseable data; the
		// load task clears it to "" on failure, which makes this fall back to baseUrl.
		String url = ShzhCommon.getPrefString(activity, "KEY_TFLJ");
		return url.length() == 0 ? activity.baseUrl : url;
	}

	static void drawBorders(TFLJActivity activity) {
		// Removes every overlay first, so each load redraws from scratch; the load task calls this
		// before drawTyphoonList.
		activity.aMap.clear();
		PolylineOptions options = new PolylineOptions()
				.addAll(chinaBorder)
				.color(Color.BLUE).width(3)
				.setDottedLine(false);
		activity.aMap.addPolyline(options);
		options = new PolylineOptions()
				.addAll(eastBorder)
				.color(Color.GREEN).width(3)
				.setDottedLine(true);
		activity.aMap.addPolyline(options);
	}

	/**
	 * Builds the multi-line text for the news panel and the info window. Name, position and time
	 * always appear; every other field is added only when non-blank. Both timestamps are
	 * reformatted to drop seconds, for example 14:30:00 becomes 14:30.
	 */
	private static String buildTyphoonInfo(JSONObject object) {
		String tfm = object.optString("TFM", ""); // 台风名
		String jd = object.optString("JD", ""); // 经度
		String wd = object.optString("WD", ""); // 纬度
		String rqsj = DateUtil.convertDateFormat(object.optString("RQSJ", ""),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"); // 时间
		String zxqy = object.optString("ZXQY", ""); // 中心气压
		String zxfs = object.optString("ZXFS", ""); // 中心风速
		String ydsd = object.optString("YDSD", ""); // 移动速度
		String ydfx = object.optString("YDFX", ""); // 移动风向
		String zxfl = object.optString("ZXFL", ""); // 中心风力
		String r7 = object.optString("RADIUS7", ""); // 7级风圈半径
		String r10 = object.optString("RADIUS10", ""); // 10级风圈半径
		String tm = object.optString("TM", ""); // 预报台
		String ybsj = DateUtil.convertDateFormat(object.optString("YBSJ", ""),
				"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"); // 预报时间
		StringBuffer message = new StringBuffer();
		message.append("台风名:").append(tfm).append("\n");
		// Longitude is printed after E and latitude after N, matching the JD and WD fields.
		message.append("位置:E").append(jd).append("  N").append(wd).append("\n");
		message.append("时间:").append(rqsj);
		if (StringUtils.isNotBlank(zxqy))
			message.append("\n中心气压:").append(zxqy).append("(百帕)");
		if (StringUtils.isNotBlank(zxfs))
			message.append("\n中心风速:").append(zxfs).append("(米/秒)");
		if (StringUtils.isNotBlank(zxfl))
			message.append("\n中心风力:").append(zxfl);
		if (StringUtils.isNotBlank(ydsd))
			message.append("\n移动速度:").append(ydsd).append("(公里/小时)");
		if (StringUtils.isNotBlank(ydfx))
			message.append("\n风向:").append(ydfx);
		if (StringUtils.isNotBlank(r7))
			message.append("\n7级风圈半径:").append(r7).append("(公里)");
		if (StringUtils.isNotBlank(r10))
			message.append("\n10级风圈半径:").append(r10).append("(公里)");
		if (StringUtils.isNotBlank(tm))
			message.append("\n预报台:").append(tm);
		if (StringUtils.isNotBlank(ybsj))
			message.append("\n预报时间:").append(ybsj);
		return message.toString();
	}

	/**
	 * Attaches the JSON record to the marker so that getInfoWindow can rebuild the text later. The
	 * 0.5/0.5 anchor centres the icon on the position.
	 */
	private void addTyphoonMarker(JSONObject dict, int bg, LatLng position) {
		MarkerOptions options = new MarkerOptions()
				.icon(BitmapDescriptorFactory.fromResource(bg));
		options.title("");
		options.position(position);
		options.anchor(0.5f, 0.5f);
		aMap.addMarker(options).setObject(dict);
	}

	/**
	 * Draws only the first TN record as the current position and returns its name, or "" when the
	 * array is empty, so the caller can stamp that name onto history and forecast items. Missing
	 * coordinates default to -99.
	 */
	private String drawTyphoon(JSONArray tArray) {
		String tfm = "";
		if (JsonUtils.safeLength(tArray) == 0)
			return tfm;
		JSONObject tObject = tArray.optJSONObject(0);
		double jd = tObject.optDouble("JD", -99);
		double wd = tObject.optDouble("WD", -99);
		tfm = tObject.optString("TFM", "");
		LatLng position = new LatLng(wd, jd);
		addTyphoonMarker(tObject, R.drawable.tflj_taiphoon, position);
		int r7 = tObject.optInt("RADIUS7", 0);
		int r10 = tObject.optInt("RADIUS10", 0);
		// The radii are in kilometres (as shown in buildTyphoonInfo) and are scaled to metres for
		// the circle, for example RADIUS7 300 becomes 300000.
		r7 *= 1000;
		r10 *= 1000;
		aMap.addCircle(new CircleOptions().center(position)
				.radius(r7).strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 253, 152, 40)).strokeWidth(0));
		aMap.addCircle(new CircleOptions().center(position)
				.radius(r10).strokeColor(Color.argb(150, 253, 152, 40))
				.fillColor(Color.argb(150, 252, 49, 174)).strokeWidth(0));
		try {
			// Flags this record as the current position within the marker data.
			tObject.put("ISNOW", true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String info = buildTyphoonInfo(tObject);
		newsText.setText(info);
		// Remembers the centre for the center button, then moves the camera to it.
		lastCenter = position;
		moveCameraTo(wd, jd, zoomLevel);
		return tfm;
	}

	/**
	 * Maps a wind-force level to a marker icon: below 8 green, 8–9 blue, 10–11 yellow, 12–13
	 * darkyellow, 14–15 cyan, 16–17 red. A blank or non-integer value, or a level of 18 or more,
	 * keeps white. For example "9" gives blue.
	 */
	private static int getTyphoonColor(String zxfl) {
		int resId = R.drawable.tflj_white;
		if (StringUtils.isNotBlank(zxfl))
			try {
				int level = Integer.valueOf(zxfl);
				if (level < 8) // green
					resId = R.drawable.tflj_green;
				else if (level > 7 && level < 10) // blue
					resId = R.drawable.tflj_blue;
				else if (level > 9 && level < 12) // yellow
					resId = R.drawable.tflj_yellow;
				else if (level > 11 && level < 14) // darkyellow
					resId = R.drawable.tflj_darkyellow;
				else if (level > 13 && level < 16) // cyan
					resId = R.drawable.tflj_cyan;
				else if (level > 15 && level < 18) // red
					resId = R.drawable.tflj_red;
			} catch (Exception ex) {
			}
		return resId;
	}

	/**
	 * Fixed reference lines as LatLng(latitude, longitude) points, filled once in the static
	 * block. drawBorders draws the first as a solid blue line and the second as a dotted green
	 * line; both start at (0, 105).
	 */
	static ArrayList chinaBorder = new ArrayList();
	static ArrayList eastBorder = new ArrayList();
	static {
		chinaBorder.add(new LatLng(0.0, 105.0));

		chinaBorder.add(new LatLng(4.5, 113.0));

		chinaBorder.add(new LatLng(11.0, 119.0));

		chinaBorder.add(new LatLng(18.0, 119.0));

		chinaBorder.add(new LatLng(22.0, 127.0));

		chinaBorder.add(new LatLng(34.0, 127.0));

		eastBorder.add(new LatLng(0.0, 105.0));
		eastBorder.add(new LatLng(0.0, 120.0));
		eastBorder.add(new LatLng(15.0, 132.0));
		eastBorder.add(new LatLng(34.0, 132.0));
	}

	private void moveToDefaultPosition() {
		// Fixed fallback centre used before any typhoon has been drawn.
		moveCameraTo(21.727104, 123.898071, zoomLevel);
	}

	/**
	 * Each RESULT row holds TN (current position), TH (past track) and TF (forecast points). It
	 * draws the current marker first, then the history polyline, then one dotted polyline per
	 * forecasting agency.
	 */
	public final void drawTyphoonList(JSONArray result) {
		int len = JsonUtils.safeLength(result);
		for (int i = 0; i < len; i++) {
			JSONObject row = result.optJSONObject(i);
			// typhoon now
			String tfm = drawTyphoon(row.optJSONArray("TN"));
			// typhoon before
			JSONArray typhoon_before = row.optJSONArray("TH");
			int before_len = JsonUtils.safeLength(typhoon_before);
			// add lines here
			PolylineOptions options = new PolylineOptions();
			for (int j = 0; j < before_len; j++) {
				JSONObject item = typhoon_before.optJSONObject(j);

				double jd = item.optDouble("JD", -99);
				double wd = item.optDouble("WD", -99);
				String zxfl = item.optString("ZXFL", "");
				// History points with a -99 coordinate are left out of both the line and the
				// markers.
				if (jd != -99 && wd != -99) {
					LatLng location = new LatLng(wd, jd);
					options.add(location);
					// The last history index gets no marker, although its point still joins the
					// line.
					if ((before_len - 1) != j) {
						addTyphoonMarker(item, getTyphoonColor(zxfl), location);
					}
				}
				try {
					// History and forecast items are stamped with the typhoon name so that their
					// info windows show it.
					item.put("TFM", tfm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			options.color(Color.BLACK);
			options.width(2);
			aMap.addPolyline(options);
			// typhoon forecast
			JSONArray typhoon_forecast = row.optJSONArray("TF");
			// Groups forecast points by TM (the forecasting agency); points with a blank TM are
			// not drawn but still get the name. HashMap order is unspecified, so the agency lines
			// are drawn in no fixed order.
			HashMap typhoonMap = new HashMap();
			int futures_len = JsonUtils.safeLength(typhoon_forecast);
			for (int j = 0; j < futures_len; j++) {
				JSONObject item = typhoon_forecast.optJSONObject(j);
				String tm = item.optString("TM", "");
				if (StringUtils.isNotBlank(tm)) {
					if (!typhoonMap.containsKey(tm))
						typhoonMap.put(tm, new ArrayList());
					((ArrayList) typhoonMap.get(tm)).add(item);
				}
				try {
					item.put("TFM", tfm);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// add lines here
			Set typhoonSet = typhoonMap.keySet();
			for (Iterator it = typhoonSet.iterator(); it.hasNext();) {
				String key = (String) it.next();
				ArrayList value = (ArrayList) typhoonMap.get(key);
				int value_len = value.size();
				// add markers
				options = new PolylineOptions();
				// Agencies not listed below get a white line.
				int color = Color.WHITE;
				if ("中国".equals(key)) {
					color = getResources().getColor(R.color.tf_forecast_china);
				} else if ("美国".equals(key)) {
					color = getResources()
							.getColor(R.color.tf_forecast_american);
				} else if ("日本".equals(key)) {
					color = getResources().getColor(R.color.tf_forecast_japan);
				} else if ("香港".equals(key)) {
					color = getResources()
							.getColor(R.color.tf_forecast_hongkong);
				} else if ("台湾".equals(key)) {
					color = getResources()
							.getColor(R.color.tf_forecast_taiwang);
				} else if ("韩国".equals(key)) {
					color = getResources().getColor(R.color.tf_forecast_hanguo);
				}
				options.color(color).setDottedLine(true).width(2);
				for (int j = 0; j < value_len; j++) {
					JSONObject item = (JSONObject) value.get(j);
					double jd = item.optDouble("JD", -99);
					double wd = item.optDouble("WD", -99);
					String ybsj = item.optString("YBSJ", "");
					String zxfl = item.optString("ZXFL", "");
					// The forecast line starts at the history point whose RQSJ string exactly
					// equals the first forecast's YBSJ, so it joins the track where the forecast
					// was issued. With no match, the line begins at the first forecast point.
					if (j == 0) {
						// start the forecast line at the matching history point
						for (int k = 0, s_len = JsonUtils
								.safeLength(typhoon_before); k < s_len; k++) {
							JSONObject itemb = typhoon_before.optJSONObject(k);
							String rqsj = itemb.optString("RQSJ", "");
							if (rqsj.equals(ybsj)) {
								double sjd = itemb.optDouble("JD", -99);
								double swd = itemb.optDouble("WD", -99);
								options.add(new LatLng(swd, sjd));
								break;
							}
						}
					}
					LatLng location = new LatLng(wd, jd);
					options.add(location);
					addTyphoonMarker(item, getTyphoonColor(zxfl), location);
				}
				aMap.addPolyline(options);
			}

		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here while getInfoWindow supplies a view makes the map use that custom
		// window.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Every marker is added through addTyphoonMarker, so its object is a JSONObject. The same
		// text is mirrored into the news panel.
		View view = View.inflate(this, R.layout.overlay_popup, null);
		TextView titleView = (TextView) view.findViewById(R.id.map_bubbleTitle);
		JSONObject object = (JSONObject) marker.getObject();
		String info = buildTyphoonInfo(object);
		titleView.setText(info);
		newsText.setText(info);

		return view;
	}

	@Override
	public final void onMapReady() {
		// Sets the zoom controls' position, shows the default region, then starts the first load.
		uiSettings.setZoomPosition(0);
		moveToDefaultPosition();
		new TFLJLoadTask(this).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result leaves the previous selection and the map unchanged.
		if (data == null)
			return;
		selectedYears = data.getStringExtra("selectyears");
		choiceYear = data.getStringExtra("choiceyear");
		new TFLJLoadTask(this).execute();
	}

	private String choiceYear = "";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibSetting:
			Intent intent = new Intent();
			// Passes the current selections so the settings screen can show them; the reply
			// arrives in onActivityResult.
			intent.putExtra("selectyears", selectedYears);
			intent.putExtra("choiceyear", choiceYear);
			intent.putExtra("app", getAppNode(appInfo, 0));
			intent.setClass(this, TFLJSettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tflj_refresh:
			new TFLJLoadTask(this).execute();
			break;
		case R.id.tflj_bottom_back:
			// satelliteMode mirrors the current map type so that each click flips it.
			if (satelliteMode) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				satelliteMode = false;
			} else {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				satelliteMode = true;
			}
			break;
		case R.id.tflj_bottom_menu:
			if (illustrationPopup == null) {
				View view = View
						.inflate(this, R.layout.tflj_illsutration, null);
				illustrationPopup = new PopupWindow(view,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// The background drawable together with outside-touchable lets a tap outside the
				// popup dismiss it.
				illustrationPopup.setBackgroundDrawable(new BitmapDrawable());
				illustrationPopup.setFocusable(true);
				illustrationPopup.setOutsideTouchable(true);
			}
			if (illustrationPopup.isShowing())
				illustrationPopup.dismiss();
			else {
				// Shown at the bottom of the window, offset by half the button's width and by its
				// height.
				illustrationPopup.showAtLocation(bottomMenuButton,
						Gravity.BOTTOM, -bottomMenuButton.getWidth() / 2,
						bottomMenuButton.getHeight());
			}
			break;
		case R.id.tflj_bottom_center:
			if (lastCenter != null)
				animateCameraTo(lastCenter, zoomLevel);
			else
				moveToDefaultPosition();
			break;
		case R.id.tflj_relative:
			boolean isShowing = newsLayout.getVisibility() == View.VISIBLE;
			// Toggles the news panel; the arrow shows tfup while the panel is hidden and tfdown
			// while it is shown.
			newsLayout.setVisibility(isShowing ? View.GONE : View.VISIBLE);
			arrowImage
					.setBackgroundResource(isShowing ? R.drawable.tfup
							: R.drawable.tfdown);
			isShowing = newsLayout.getVisibility() == View.VISIBLE;
			break;
		}
	}

	private boolean satelliteMode = false;
	/**
	 * Zoom used for every camera move in this screen.
	 */
	private float zoomLevel = 5;
	String baseUrl;
	JSONArray backupUrls;
	/**
	 * Dialog id shared with TFLJLoadTask, which shows and removes it around each load.
	 */
	static final int LOADING_DATA = 1;

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		if (id == LOADING_DATA)
			return createLoadingDialog();
		return super.onCreateDialog(id, args);
	}
}
