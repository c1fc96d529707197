/*
 * Displays typhoons on a 2D AMap: two dotted reference lines, each typhoon's current position with
 * two wind circles, its observed path with wind-level markers, and dotted forecast lines grouped
 * by forecasting source. onShow binds the views, onHide wires the buttons and reads APPURL and
 * OURL from appInfo, and onMapReady centres the camera and starts a TFLJLoader. drawTyphoons
 * paints a loaded JSON array. The settings button opens TFLJSettingActivity; its result carries
 * the chosen years and optionally a picked point, which trigger a reload and a final camera
 * animation. Tapping a marker shows its formatted details both in the bubble and in the news
 * panel.
 */
package net.synero.shzh.tflj.taizhou;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.ShzhCommon;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFLJActivity extends BaseBaiduMapActivity implements
		View.OnClickListener {

	/**
	 * selectedYears and choiceYear are sent to the settings screen and replaced by whatever it
	 * returns.
	 */
	String selectedYears = "";
	private String choiceYear = "";

	private Button menuButton;
	private Button backButton18;
	private Button centerButton;
	private Button refreshButton;
	private LinearLayout relativeLayout;
	TextView newsText;

	private LinearLayout newsLayout;

	/**
	 * This zoom level is used for every camera move and animation on this screen.
	 */
	private float zoomLevel = 5.0F;
	/**
	 * Holds the current position of the last typhoon that had TN data. The centre button goes back
	 * to it; it stays null until a track is drawn.
	 */
	private LatLng lastPoint;
	private boolean mapTypeToggled = false;

	/**
	 * These lists are static, so they are shared by all instances and filled once by the static
	 * block. Each point is given as (latitude, longitude).
	 */
	static ArrayList chinaBoundary = new ArrayList();
	static ArrayList seaBoundary = new ArrayList();

	private PopupWindow illustrationPopup;

	static {
		chinaBoundary.add(new LatLng(0D, 105D));
		chinaBoundary.add(new LatLng(4.5D, 113D));
		chinaBoundary.add(new LatLng(11D, 119D));
		chinaBoundary.add(new LatLng(18D, 119D));
		chinaBoundary.add(new LatLng(22D, 127D));
		chinaBoundary.add(new LatLng(34D, 127D));
		seaBoundary.add(new LatLng(0D, 105D));
		seaBoundary.add(new LatLng(0D, 120D));
		seaBoundary.add(new LatLng(15D, 132D));
		seaBoundary.add(new LatLng(34D, 132D));
	}

	// Saved url from preferences, else the app's configured url
	static String getLoadUrl(TFLJActivity activity) {
		// An empty stored value counts as nothing saved. appUrl is only set in onHide, so this
		// must run after onHide to get the configured URL.
		String lastLoadUrl = ShzhCommon.getPrefString(activity, "KEY_TFLJ");
		return lastLoadUrl.length() == 0 ? activity.appUrl : lastLoadUrl;
	}

	// Clears the map and draws the two dotted boundary lines
	static void resetBoundaryLines(TFLJActivity activity) {
		// clear() removes every marker, circle and line, so all typhoons drawn earlier disappear
		// before the two reference lines are added again.
		activity.aMap.clear();
		PolylineOptions options = new PolylineOptions().addAll(chinaBoundary)
				.color(Color.BLUE).width(3.0F).setDottedLine(true);
		activity.aMap.addPolyline(options);
		PolylineOptions options2 = new PolylineOptions().addAll(seaBoundary)
				.color(Color.GREEN).width(3.0F).setDottedLine(true);
		activity.aMap.addPolyline(options2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The point is reset on every return, so an earlier pick cannot steer the camera. If the
		// result has no data, there is no reload.
		selectedPoint = null;
		if (data != null) {
			selectedYears = data.getStringExtra("selectyears");
			choiceYear = data.getStringExtra("choiceyear");
			// Only a picked track point sends coordinates; the OK button sends none.
			if (data.hasExtra("selectlttd"))
				selectedPoint = new LatLng(data.getDoubleExtra("selectlttd", 0D),
						data.getDoubleExtra("selectlgtd", 0D));
			// The map is reloaded with the years that came back from the settings screen.
			final TFLJLoader loader = new TFLJLoader(this);
			loader.execute(new Void[0]);

		}

	}

	@Override
	public final void onOpen() {
	};

	@Override
	public final void onShow() {
		// These views must be bound before onHide sets listeners on them.
		setContentView(R.layout.tflj);
		mapView = ((MapView) findViewById(R.id.tflj_googleMap));
		menuButton = ((Button) findViewById(R.id.tflj_bottom_menu));
		backButton18 = ((Button) findViewById(R.id.tflj_bottom_back));
		centerButton = ((Button) findViewById(R.id.tflj_bottom_center));
		refreshButton = ((Button) findViewById(R.id.tflj_refresh));
		relativeLayout = ((LinearLayout) findViewById(R.id.tflj_relative));
		this.newsText = ((TextView) findViewById(R.id.tflj_news));
		this.newsText.setSingleLine(false);
		this.newsText.setText(R.string.tflj_waiting);
		this.toggleImage = ((ImageView) findViewById(R.id.tflj_cz_img));
		this.toggleImage.setBackgroundResource(R.drawable.tfdown);
		// An alpha of 155 out of 255 makes the toggle arrow partly see-through.
		this.toggleImage.setAlpha(155);
		this.newsLayout = ((LinearLayout) findViewById(R.id.tflj_news_layout));
	}

	@Override
	public final void onHide() {
		this.setTitle2(this.appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		this.settingButton.setText(R.string.lishitaifeng);
		this.settingButton.setOnClickListener(this);
		backButton18.setOnClickListener(this);
		menuButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		relativeLayout.setOnClickListener(this);
		// The URLs are read here. If APPEXT or OURL is missing, urlArray is null.
		this.appUrl = this.appInfo.optString("APPURL");
		JSONObject ext = this.appInfo.optJSONObject("APPEXT");
		this.urlArray = ext == null ? null : ext.optJSONArray("OURL");

	}

	/**
	 * Builds multi-line marker text. Name, position and time are always included, even when empty;
	 * every other field gets a line only when it is non-blank. Both timestamps lose their seconds,
	 * going from yyyy-MM-dd HH:mm:ss to yyyy-MM-dd HH:mm.
	 */
	private static String formatTyphoonInfo(JSONObject fc) {
		String tmpl = "";
		String tfm = fc.optString("TFM", "");
		String lgtd = fc.optString("JD", "");
		String lttd = fc.optString("WD", "");
		String rqsj = fc.optString("RQSJ", "");
		rqsj = DateUtil.convertDateFormat(rqsj, "yyyy-MM-dd HH:mm:ss",
				"yyyy-MM-dd HH:mm");
		String zxqy = fc.optString("ZXQY", "");
		String zxfs = fc.optString("ZXFS", "");
		String ydsd = fc.optString("YDSD", "");
		String ydfx = fc.optString("YDFX", "");
		String zxfl = fc.optString("ZXFL", "");
		String radius7 = fc.optString("RADIUS7", "");
		String radius10 = fc.optString("RADIUS10", "");
		String tm = fc.optString("TM", "");
		String ybsj = fc.optString("YBSJ", "");
		ybsj = DateUtil.convertDateFormat(ybsj, "yyyy-MM-dd HH:mm:ss",
				"yyyy-MM-dd HH:mm");
		StringBuffer buf = new StringBuffer();
		buf.append("台风名:").append(tfm).append("\n");
		// Longitude is printed first with an E prefix, then latitude with an N prefix.
		buf.append("位置:E").append(lgtd).append("  N").append(lttd)
				.append("\n");
		buf.append("时间:").append(rqsj);
		if (StringUtils.isNotBlank(zxqy)) {
			buf.append("\n中心气压:").append(zxqy).append("(百帕)");
		}
		if (StringUtils.isNotBlank(zxfs)) {
			buf.append("\n中心风速:").append(zxfs).append("(米/秒)");
		}
		if (StringUtils.isNotBlank(zxfl)) {
			buf.append("\n中心风力:").append(zxfl);
		}
		if (StringUtils.isNotBlank(ydsd)) {
			buf.append("\n移动速度:").append(ydsd).append("(公里/小时)");
		}
		if (StringUtils.isNotBlank(ydfx)) {
			buf.append("\n风向:").append(ydfx);
		}
		if (StringUtils.isNotBlank(radius7)) {
			buf.append("\n7级风圈半径:").append(radius7).append("(公里)");
		}
		if (StringUtils.isNotBlank(radius10)) {
			buf.append("\n10级风圈半径:").append(radius10).append("(公里)");
		}
		if (StringUtils.isNotBlank(tm)) {
			buf.append("\n预报台:").append(tm);
		}
		if (StringUtils.isNotBlank(ybsj)) {
			buf.append("\n预报时间:").append(ybsj);
		}
		tmpl = buf.toString();
		return tmpl;
	}

	/**
	 * The JSON object is attached to the marker so getInfoWindow can format it when tapped. The
	 * anchor 0.5/0.5 centres the icon on the point.
	 */
	private void addTyphoonMarker(JSONObject fc, int img, LatLng latlng) {
		MarkerOptions options = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(img));
		options.title("");
		options.position(latlng);
		options.anchor(0.5f, 0.5f);
		aMap.addMarker(options).setObject(fc);
		
	}

	/**
	 * Only the first TN entry is drawn. The method returns that entry's TFM name, or "" when TN is
	 * missing or empty; in that case nothing is drawn and the camera does not move.
	 */
	private String drawTyphoonTrack(JSONArray arrRQ) {
		String result = "";
		int TNCount = JsonUtils.safeLength(arrRQ);
		if (TNCount != 0) {
			JSONObject fc = arrRQ.optJSONObject(0);
			double lgtd = fc.optDouble("JD", -99D);
			double lttd = fc.optDouble("WD", -99D);
			result = fc.optString("TFM", "");
			LatLng latLng = new LatLng(lttd, lgtd);
			addTyphoonMarker(fc, R.drawable.tflj_taiphoon, latLng);
			int radius7 = fc.optInt("RADIUS7", 0);
			int radius10 = fc.optInt("RADIUS10", 0);
			// The RADIUS values are multiplied by 1000 to get the circle radius in metres. For
			// example, 250 becomes 250000.
			radius7 = radius7 * 1000;
			radius10 = radius10 * 1000;
			CircleOptions options = new CircleOptions().center(latLng);
			options.radius(radius7);
			options.strokeColor(Color.argb(80, 253, 152, 40));
			options.fillColor(Color.argb(80, 253, 152, 40));
			options.strokeWidth(0);
			aMap.addCircle(options);


			// The 10-level circle is added after the 7-level one, so it is drawn on top with its
			// own fill colour.
			options =  new CircleOptions().center(latLng);
			options.radius(radius10);
			options.strokeColor(Color.argb(80, 253, 152, 40));
			options.fillColor(Color.argb(80, 252, 49, 174));
			options.strokeWidth(0);
			aMap.addCircle(options);
			
			try {
				// This flags the JSON object that is attached to the current-position marker.
				fc.put("ISNOW", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String gridtxt = formatTyphoonInfo(fc);
			newsText.setText(gridtxt);
			// With several typhoons in the array, the last one that has TN data decides both
			// lastPoint and the camera position.
			lastPoint = latLng;
			moveCameraTo(lttd, lgtd, zoomLevel);
		}
		return result;
	}

	/**
	 * Maps a ZXFL wind level to a marker colour: below 8 green, 8–9 blue, 10–11 yellow, 12–13
	 * darkyellow, 14–15 cyan, 16–17 red. For example, "11" gives yellow. A blank value, a
	 * non-integer, or a level of 18 or more keeps the white icon.
	 */
	private static int windLevelDrawable(String zxfl) {
		int img = R.drawable.tflj_white;
		if (StringUtils.isNotBlank(zxfl)) {
			try {
				int wLevel = Integer.valueOf(zxfl);
				if (wLevel < 8) {
					img = R.drawable.tflj_green;
				} else if (wLevel > 7 && wLevel < 10) {
					img = R.drawable.tflj_blue;
				} else if (wLevel > 9 && wLevel < 12) {
					img = R.drawable.tflj_yellow;
				} else if (wLevel > 11 && wLevel < 14) {
					img = R.drawable.tflj_darkyellow;
				} else if (wLevel > 13 && wLevel < 16) {
					img = R.drawable.tflj_cyan;
				} else if (wLevel > 15 && wLevel < 18) {
					img = R.drawable.tflj_red;
				}
			} catch (Exception e) {
				// DO nothing;
			}
		}
		return img;
	}

	/**
	 * Each array element holds TN (current position), TH (observed path) and TF (forecast points).
	 * This method only adds to the map; it does not clear it.
	 */
	public final void drawTyphoons(JSONArray arr) {
		int cnt = JsonUtils.safeLength(arr);
		for (int index = 0; index < cnt; index++) {
			JSONObject tinfo = arr.optJSONObject(index);
			JSONArray TNArr = tinfo.optJSONArray("TN");
			JSONArray routArr = tinfo.optJSONArray("TH");
			JSONArray forecastArr = tinfo.optJSONArray("TF");
			// The name from TN is copied into every TH and TF object as TFM, so their info windows
			// show it too.
			String typhoonName = drawTyphoonTrack(TNArr);
			int primaryLength = JsonUtils.safeLength(routArr);
			int secLength = primaryLength;

			PolylineOptions options = new PolylineOptions();
			for (int idx = 0; idx < primaryLength; idx++) {
				JSONObject fc = routArr.optJSONObject(idx);
				double lgtd = fc.optDouble("JD", -99D);
				double lttd = fc.optDouble("WD", -99D);
				String type = fc.optString("ZXFL", "");
				LatLng latlng = null;
				// A point whose JD or WD is missing (left at -99) is left out of both the line and
				// the markers.
				if (!(lgtd == -99D || lttd == -99D)) {
					latlng = new LatLng(lttd, lgtd);
					options.add(latlng);
					// The last path point gets no wind-level marker; the black line still reaches
					// it.
					if ((secLength - 1) != idx) {
						addTyphoonMarker(fc, windLevelDrawable(type), latlng);
					}
				}
				try {
					fc.put("TFM", typhoonName);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			options.color(Color.BLACK);
			options.width(2);
			aMap.addPolyline(options);
			// Forecasts are grouped into one dotted line per TM source. Entries with a blank TM
			// are not drawn but still get TFM. HashMap order decides which line is drawn first.
			HashMap forecast = new HashMap();
			secLength = JsonUtils.safeLength(forecastArr);
			for (int idx = 0; idx < secLength; idx++) {
				JSONObject fc = forecastArr.optJSONObject(idx);
				String Type = fc.optString("TM", "");
				if (StringUtils.isNotBlank(Type)) {
					if (!forecast.containsKey(Type)) {
						forecast.put(Type, new ArrayList());
					}
					((ArrayList) forecast.get(Type)).add(fc);
				}
				try {
					fc.put("TFM", typhoonName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			for (Iterator it = forecast.keySet().iterator(); it.hasNext();) {
				String tk = (String) it.next();
				ArrayList forecastTemp = (ArrayList) forecast.get(tk);
				int rlength = forecastTemp.size();
				PolylineOptions options2 = new PolylineOptions();
				// A source not listed below keeps -1, which as an ARGB int is opaque white.
				int color = -1;
				if ("中国".equals(tk)) {
					color = getResources().getColor(R.color.tf_forecast_china);
				} else if ("美国".equals(tk)) {
					color = getResources().getColor(R.color.tf_forecast_american);
				} else if ("日本".equals(tk)) {
					color = getResources().getColor(R.color.tf_forecast_japan);
				} else if ("香港".equals(tk)) {
					color = getResources().getColor(R.color.tf_forecast_hongkong);
				} else if ("台湾".equals(tk)) {
					color = getResources().getColor(R.color.tf_forecast_taiwang);
				} else if ("韩国".equals(tk)) {
					color = getResources().getColor(R.color.tf_forecast_hanguo);
				}
				options2.color(color).setDottedLine(true).width(2);
				for (int i = 0; i < rlength; i++) {
					JSONObject s = (JSONObject) forecastTemp.get(i);
					double lgtd = s.optDouble("JD", -99D);
					double lttd = s.optDouble("WD", -99D);
					String rq = s.optString("YBSJ", "");
					String type = s.optString("ZXFL", "");
					LatLng latLng = null;
					// Before the first forecast point, the observed point whose RQSJ equals that
					// forecast's YBSJ is added, so the dotted line starts on the track. If nothing
					// matches, the line starts at the forecast itself.
					if (i == 0) {
						int rLength = JsonUtils.safeLength(routArr);
						for (int n = 0; n < rLength; n++) {
							JSONObject tmp = routArr.optJSONObject(n);
							if (tmp.optString("RQSJ", "").equals(rq)) {
								double lgtd2 = tmp.optDouble("JD", -99D);
								double lttd2 = tmp.optDouble("WD", -99D);
								latLng = new LatLng(lttd2, lgtd2);
								options2.add(latLng);
								break;
							}
						}
					}
					latLng = new LatLng(lttd, lgtd);
					options2.add(latLng);
					addTyphoonMarker(s, windLevelDrawable(type), latLng);
				}
				aMap.addPolyline(options2);
			}
		}
		// A point picked in settings overrides the camera position set in drawTyphoonTrack: as a
		// second animation, since a plain move during that animation is lost.
		if (selectedPoint != null) {
			// The picked point is animated to with the same zoom used elsewhere.
			animateCameraTo(selectedPoint, zoomLevel);
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// The whole bubble is built here, and the same text is copied into the news panel.
		View view = View.inflate(this, R.layout.overlay_popup, null);
		TextView vText = (TextView) view
				.findViewById(R.id.map_bubbleTitle);
		JSONObject json = (JSONObject) marker.getObject();
		String text = formatTyphoonInfo(json);
		vText.setText(text);
		this.newsText.setText(text);
		return view;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null is fine, since getInfoWindow already supplies the complete view.
		return null;
	}

	private void moveToTaiwan() {
		moveCameraTo(21.727104D, 123.898071D, zoomLevel);
	}

	@Override
	public final void onMapReady() {
		// The first load starts only here, once the map is ready for drawing.
		uiSettings.setZoomPosition(0);
		moveToTaiwan();
		final TFLJLoader loader = new TFLJLoader(this);
		loader.execute(new Void[0]);
	}

	@Override
	public final void onClose() {
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Current selections are passed along so the settings screen can show them.
		// onActivityResult does not check the request code.
		case R.id.ibSetting:
			Intent intent = new Intent();
			intent.putExtra("selectyears", this.selectedYears);
			intent.putExtra("choiceyear", this.choiceYear);
			intent.putExtra("app", super.getAppNode(this.appInfo, 0));
			intent.setClass(this, TFLJSettingActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.tflj_refresh:
			final TFLJLoader loader = new TFLJLoader(this);
			loader.execute(new Void[0]);
			break;
		case R.id.tflj_bottom_center:
			// If no track has been drawn yet, this falls back to the fixed default view.
			if (this.lastPoint != null) {
				this.animateCameraTo(lastPoint, zoomLevel);
			} else {
				this.moveToTaiwan();
			}

			break;
		case R.id.tflj_bottom_back:
			// Each tap switches between the normal and the satellite map.
			if (this.mapTypeToggled) {
				aMap.setMapType(AMap.MAP_TYPE_NORMAL);
				mapTypeToggled = false;
			} else {
				aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
				mapTypeToggled = true;
			}
			break;
		case R.id.tflj_bottom_menu:
			// The popup is created once and reused. Android only dismisses it on outside touches
			// when it has a background drawable, which is why an empty BitmapDrawable is set.
			if (illustrationPopup == null) {
				View illustrationView = View.inflate(this,
						R.layout.tflj_illsutration, null);
				this.illustrationPopup = new PopupWindow(illustrationView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				illustrationPopup.setBackgroundDrawable(new BitmapDrawable());
				illustrationPopup.setFocusable(true);
				illustrationPopup.setOutsideTouchable(true);
			}

			if (illustrationPopup.isShowing()) {
				illustrationPopup.dismiss();
			} else {
				illustrationPopup.showAtLocation(menuButton,
						Gravity.BOTTOM, -menuButton
								.getWidth() / 2, menuButton.getHeight());
			}
			break;
		case R.id.tflj_relative:
			// The arrow follows the panel: tfdown while the panel is visible, tfup while it is
			// hidden.
			newsLayout
					.setVisibility(newsLayout.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
			this.toggleImage
					.setBackgroundResource(newsLayout.getVisibility() == View.VISIBLE ? R.drawable.tfdown
							: R.drawable.tfup);
			if (newsLayout.getVisibility() == View.VISIBLE) {
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		// Dialog id 1 is the loading dialog; every other id is left to the base class.
		if (id == 1) {
			dialog = createLoadingDialog();
		} else {
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	JSONArray urlArray;
	String appUrl;
	private ImageView toggleImage;
	/**
	 * Set by onActivityResult and read at the end of drawTyphoons.
	 */
	private LatLng selectedPoint;
}
