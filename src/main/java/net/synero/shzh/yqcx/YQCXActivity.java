/*
 * Shows station rainfall for a chosen time range as icons on a map, with a list or a statistics
 * view beside it. onShow finds the views, so it must run before onHide, which wires the listeners,
 * sets the default range, reads the URL templates from appInfo and registers with EventBus.
 * onMapReady stores the zoom and calls loadLayer, which fills the templates and fetches both URLs
 * in one JsonRequestTask. showRainfallMarkers redraws the map from a station array, both from
 * callbacks and from search results posted through EventBus. featureMap and avgDrp are shared
 * state that showRainfallMarkers reads, and featureMap is emptied after each non-empty draw.
 */
package net.synero.shzh.yqcx;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.synero.exview.widget.DateRangeWatcher;
import net.synero.shzh.R;
import net.synero.shzh.common.BaseBaiduMapActivity;
import net.synero.shzh.common.JsonRequestTask;
import net.synero.shzh.common.NamedValueMap;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.WhichADDVNM;
import net.synero.shzh.yqcx.jiangxi.qingdao.entity.YQJsonData;
import net.synero.util.DateUtil;
import net.synero.util.JsonUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class YQCXActivity extends BaseBaiduMapActivity implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * One instance of rangeButtonListener serves all six hour buttons, which are wired in onHide.
	 */
	private Button timeCancelButton;
	private Button button1Hour;
	private Button button3Hour;
	private Button button6Hour;
	private Button button9Hour;
	private Button button12Hour;
	private Button button24Hour;

	String layerUrl;
	View chartLayout;
	/**
	 * Set to the default range in onHide; loadLayer uses them to build the request and the header
	 * text, and showNoDataDialog prints them.
	 */
	Date startTime, endTime;
	/**
	 * zoomLevel is set in onMapReady before the first loadLayer; avgDrp is not updated here and is
	 * shown as-is in the title text through the avgyl string.
	 */
	double zoomLevel, avgDrp = 0;
	String maxNames = "", minNames = "";

	boolean maxHasMore = false, minHasMore = false, noDrpStations = false;

	double cityAvgDrp = 0;

	String[] stationNames = new String[] { "龙泉碧龙", "龙泉独源", "龙泉青井", "龙泉住龙" };
	public RadioGroup radioGroup = null;
	private View tableHead = null;
	private View yltjTableHead = null;
	ExpandableListView expandableListView = null;

	private SlidingDrawer drawer;
	private boolean showMinChoice = false;

	/**
	 * Attached only to timeOkButton; timePanelToggleListener is shared by settingButton and
	 * timeCancelButton.
	 */
	private View.OnClickListener timeSetOkListener = new YQCXActivity$1(this);

	/**
	 * 时间设置面板的显示与隐藏
	 */
	private View.OnClickListener timePanelToggleListener = new YQCXActivity$8(this);

	private SlidingDrawer.OnDrawerCloseListener drawerCloseListener = new YQCXActivity$9(this);

	private SlidingDrawer.OnDrawerOpenListener drawerOpenListener = new YQCXActivity$10(this);

	private View.OnClickListener rangeButtonListener = new YQCXActivity$11(this);

	private AdapterView.OnItemClickListener itemClickListener = new YQCXActivity$12(this);

	private TimeTextFields timeTextFieldsUnused;

	String appUrl;
	TextView timeShowView, titleDataView;
	/**
	 * Keys are matched against each station's STCD; a matching station gets an extra text label
	 * marker on top of its icon.
	 */
	HashMap featureMap = new HashMap();
	WhichADDVNM config;
	JSONArray stationData = new JSONArray();
	DateRangeWatcher timeRangeWatcher;
	EditText editBegin, editEnd, searchEdit;
	LinearLayout timeLayout;
	ListView detailList;
	SearchListAdapter listAdapter;
	private Button timeOkButton;

	/**
	 * 以整小时计算两个时间之间的间隔
	 */
	static double hoursBetween(Date begin, Date end) {
		// The long division runs before the conversion to double, so the fraction is dropped: 90
		// minutes gives 1.0, and an end before the begin gives a negative value.
		return (end.getTime() - begin.getTime()) / 3600000L;
	}

	/**
	 * 计算给定站点数据的平均降雨量。
	 *
	 * @param geoData 包含降雨量数据的数组
	 * @return 平均降雨量，若数据为空则返回 0
	 */
	static double avgRainfall(YQJsonData[] geoData) {
		double sum = 0.0;
		// A null or empty array returns 0.0; for DRP values 2, 4 and 9 the sum 15 is divided by
		// the count 3 to give 5.0.
		if (geoData != null && geoData.length != 0) {
			int count = geoData.length;
			for (int k = 0; k < count; k++) {
				sum += geoData[k].DRP;
			}
			return sum / count;
		}
		return sum;
	}

	static String appNodeString(JSONObject appInfo) {
		return getAppNode(appInfo, 0);
	}

	/**
	 * 显示错误提示，确定时重新加载数据
	 */
	static void showRetryAlert(YQCXActivity activity, String message) {
		AlertDialog alertDialog = activity.showAlert(message, new YQCXActivity$3(activity));
		alertDialog.setButton(activity.getString(R.string.cancel), new YQCXActivity$4(activity));
		alertDialog.show();
	}

	static void drawRainfallMarkers(YQCXActivity activity, JSONArray geoData) {
		activity.showRainfallMarkers(geoData);
	}

	/**
	 * 提示所选时段无数据，4 秒后自动关闭
	 */
	static void showNoDataDialog(YQCXActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.tishi);

		// Both range ends are formatted to minutes and passed as the two arguments of the
		// time_nodate string resource.
		String time = activity.getString(R.string.time_nodate, DateUtil.formatDate(
				activity.startTime, "yyyy-MM-dd HH:mm"), DateUtil.formatDate(activity.endTime,
				"yyyy-MM-dd HH:mm"));

		builder.setMessage(time);

		AlertDialog noData = builder.create();

		noData.show();
		// new Handler() binds to the calling thread's Looper, so this must be called on a thread
		// that has one, such as the main thread; the runnable receives the dialog after 4000 ms.
		new Handler().postDelayed(new YQCXActivity$2(activity, noData), 4000L);
	}

	protected final void loadLayerForZoom(float zoom) {
		// The float is concatenated as text, so a zoom of 12 is written as "12.0".
		String layerUrla = layerUrl.replace("@zoom@", zoom + "");
		new JsonRequestTask().setCallback(new YQCXActivity$7(this)).execute(new String[] { layerUrla });
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null here lets getInfoWindow supply the whole bubble view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		View view = View.inflate(this.getApplicationContext(),
				R.layout.overlay_popup, null);
		JSONObject jsonObject = (JSONObject) marker.getObject();
		StringBuffer showContent = new StringBuffer();
		// DRP is formatted with one decimal, e.g. 3.25 becomes "3.3"; the rain line is added only
		// when the formatted text is not blank.
		String drp = JsonUtils.getFormattedDouble(jsonObject, "DRP", "#0.0");
		String stnm = jsonObject.optString("STNM", "");
		String stcd = jsonObject.optString("STCD", "");
		String addvnm = jsonObject.optString("ADDVNM", "");
		showContent.append("站名:").append(stnm).append("\n");
		if (StringUtils.isNotBlank(drp)) {
			showContent.append("雨量:").append(drp).append("(毫米)");
		}
		((TextView) view.findViewById(R.id.map_bubbleTitle))
				.setText(showContent.toString());
		// The station name and code are handed to the click listener of the bubble.
		view.setOnClickListener(new YQCXActivity$5(this, stnm, stcd));
		return view;
	}

	final void loadLayer() {
		// 根据开始时间和结束时间加载数据

		String rangeUrl = appUrl.replace("@startTime@",
				URLEncoder.encode(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm:ss")))
				.replace("@endTime@",
						URLEncoder.encode(DateUtil.formatDate(endTime,
								"yyyy-MM-dd HH:mm:ss")));
		timeShowView.setText(DateUtil.formatDate(startTime, "yyyy-MM-dd HH:mm") + " ~ "
				+ DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm"));

		String layerUrla = layerUrl.replace("@zoom@", zoomLevel + "");

		System.out.println("layerUrl:" + rangeUrl);

		// One task fetches both URLs, the range data first and the zoom layer second.
		new JsonRequestTask().setCallback(new YQCXActivity$15(this)).execute(new String[] {rangeUrl, layerUrla });
	}

	private void showRainfallMarkers(JSONArray geoData) {
		int stationCount = geoData.length();
		// clear() removes every marker and overlay, so initMapOverlays runs right after to restore
		// what it draws before the stations are added.
		aMap.clear();
		initMapOverlays();

		// With an empty array the map is only cleared: the title keeps its old text and featureMap
		// is not emptied.
		if (stationCount > 0) {
			JSONObject maxJsonObj = null;
			double maxVal = 0;
			for (int i = 0; i < stationCount; i++) {
				JSONObject jsonObj = geoData.optJSONObject(i);

				// 获取最大的drp
				double currentDrp = jsonObj.optDouble("DRP", 0);
				// maxVal starts at 0 and the test is strict, so zero or negative rain never
				// qualifies and on a tie the first station keeps the maximum; if all are 0,
				// maxJsonObj stays null.
				if (currentDrp > maxVal && currentDrp != 0) {
					maxJsonObj = jsonObj;
					maxVal = currentDrp;
				}

				// 绘制站点
				String stationId = jsonObj.optString("STCD");

				// Stations keyed in featureMap get both the round icon and a label marker at the
				// same point; all others get only the icon.
				if (featureMap.containsKey(stationId)) {

					// 绘制Marker
					addStationMarker(jsonObj, currentDrp);

					// The A-prefixed coordinates are preferred, then LGTD/LTTD, and
					// Double.MAX_VALUE when both are absent.
					double lon = jsonObj.optDouble("ALGTD",
							jsonObj.optDouble("LGTD", Double.MAX_VALUE));
					double lat = jsonObj.optDouble("ALTTD",
							jsonObj.optDouble("LTTD", Double.MAX_VALUE));
					StringBuffer infowindow = new StringBuffer();
					String drp = JsonUtils.getFormattedDouble(jsonObj, "DRP",
							"#0.0");
					String stnm = jsonObj.optString("STNM", "");
					infowindow.append("站名:").append(stnm).append("\n");
					if (StringUtils.isNotBlank(drp)) {
						infowindow.append("雨量:").append(drp).append("(毫米)\n");
					}

					com.amap.api.maps2d.model.LatLng point = new com.amap.api.maps2d.model.LatLng(
							lat, lon);
					MarkerOptions markerOptions = new MarkerOptions()
							.position(point);
					String string = infowindow.toString();
					TextView tview = new TextView(this);
					// Semi-transparent green background (alpha 200 of 255) behind white 12dp text.
					tview.setBackgroundColor(Color.argb(200, 115, 179, 146));
					tview.setTextColor(Color.WHITE);
					tview.setText(string);

					tview.setPadding(2, 2, 2, 2);
					tview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12F);
					BitmapDescriptor icon = BitmapDescriptorFactory
							.fromView(tview);
					markerOptions = markerOptions.icon(icon);

					// The vertical anchor of 1.1 lifts the label so that its bottom edge sits
					// slightly above the point, leaving the centered icon visible.
					markerOptions.anchor(0.5f, 1.1f);
					com.amap.api.maps2d.model.Marker marker = aMap
							.addMarker(markerOptions);
					// getInfoWindow reads this JSON object back through marker.getObject().
					marker.setObject(jsonObj);
				} else {
					// 绘制Marker
					addStationMarker(jsonObj, currentDrp);
				}
			}

			// Emptied after each non-empty draw, so labels appear only on the first draw after
			// keys are put; a later redraw, such as a search result, shows icons only.
			featureMap.clear();

			// 显示最大雨量值
		    if (Boolean.TRUE.equals(config.IS_QD)) {
				titleDataView.setText("平均雨量");
			} else {
				if (!Boolean.TRUE.equals(config.IS_SUICHANG)) {
					if (maxJsonObj != null) {
						StringBuffer sb = new StringBuffer();

						String addvnm = JsonUtils.getTrimmedString(maxJsonObj, "ADDVNM");

						// An ADDVNM of "-" is shown as an empty region name.
						sb.append(getString(R.string.maxyl, (addvnm.equals("-") ? "" : addvnm),
								JsonUtils.getTrimmedString(maxJsonObj, "STNM"),
								JsonUtils.getFormattedDouble(maxJsonObj, "DRP",
										"#0.0")));

						sb.append(getString(R.string.avgyl, avgDrp));
						titleDataView.setText(sb.toString());
					} else {
						// Reached when no station has positive rain.
						titleDataView.setText(R.string.nomaxyl);
					}
				}
			}
		}
	}

	@Override
	public void onOpen() {
	}

	@Override
	public void onShow() {
		// Inflates the layout and looks up every view that onHide and the other methods use.
		setContentView(R.layout.yq_main_yltj);
		timeLayout = (LinearLayout) findViewById(R.id.rlTime);
		timeShowView = (TextView) findViewById(R.id.yq_time_show);
		titleDataView = (TextView) findViewById(R.id.title_data_show);
		editBegin = (EditText) findViewById(R.id.editBegin);
		editEnd = (EditText) findViewById(R.id.editEnd);
		searchEdit = (EditText) findViewById(R.id.etSearch);
		timeOkButton = (Button) findViewById(R.id.time_set_wc_btn);
		timeCancelButton = (Button) findViewById(R.id.time_set_qx_btn);
		detailList = (ListView) findViewById(R.id.yq_sddetail_list);
		drawer = (SlidingDrawer) findViewById(R.id.sdList);
		mapView = (MapView) findViewById(R.id.yq_map);
		button1Hour = (Button) findViewById(R.id.btn1);
		button3Hour = (Button) findViewById(R.id.btn3);
		button6Hour = (Button) findViewById(R.id.btn6);
		button9Hour = (Button) findViewById(R.id.btn9);
		button12Hour = (Button) findViewById(R.id.btn12);
		button24Hour = (Button) findViewById(R.id.btn24);
		radioGroup = (RadioGroup) findViewById(R.id.rgTab);
		tableHead = findViewById(R.id.llTableHead);
		yltjTableHead = findViewById(R.id.llYltjHead);
		expandableListView = (ExpandableListView) findViewById(R.id.elYltj);
		chartLayout = findViewById(R.id.tvYltj);
	}

	@Override
	public void onHide() {
		setTitle2(appInfo.optString("APPNAME"));
		showBackButton();
		showSettingButton();
		settingButton.setText("");
		settingButton.setBackgroundResource(R.drawable.btn_time_set);
		// One watcher handles focus changes on both date fields.
		timeRangeWatcher = new DateRangeWatcher(this, editBegin, editEnd);
		editBegin.setOnFocusChangeListener(timeRangeWatcher);
		editEnd.setOnFocusChangeListener(timeRangeWatcher);
		settingButton.setOnClickListener(timePanelToggleListener);
		timeOkButton.setOnClickListener(timeSetOkListener);
		timeCancelButton.setOnClickListener(timePanelToggleListener);
		drawer.setOnDrawerCloseListener(drawerCloseListener);
		drawer.setOnDrawerOpenListener(drawerOpenListener);
		button1Hour.setOnClickListener(rangeButtonListener);
		button3Hour.setOnClickListener(rangeButtonListener);
		button6Hour.setOnClickListener(rangeButtonListener);
		button9Hour.setOnClickListener(rangeButtonListener);
		button12Hour.setOnClickListener(rangeButtonListener);
		button24Hour.setOnClickListener(rangeButtonListener);
		detailList.setOnItemClickListener(itemClickListener);
		radioGroup.setOnCheckedChangeListener(this);
		searchEdit.addTextChangedListener(new YQCXActivity$13(this));
		// Default range as in cangnan: from 12:00 it starts at 08:00 today, before noon at 08:00
		// yesterday; it ends at the next whole hour.
		Calendar now = Calendar.getInstance();
		Calendar start = Calendar.getInstance();
		start.set(Calendar.HOUR_OF_DAY, 8);
		if (now.get(Calendar.HOUR_OF_DAY) < 12) {
			start.add(Calendar.DAY_OF_YEAR, -1);
		}
		now.add(Calendar.HOUR_OF_DAY, 1);
		String beginStr = DateUtil.formatDate(start.getTime(), "yyyy-MM-dd HH:00");
		String endStr = DateUtil.formatDate(now.getTime(), "yyyy-MM-dd HH:00");
		// Parsing the "HH:00" text back with ":00" appended drops the minutes and seconds that
		// Calendar.getInstance kept.
		startTime = DateUtil.parseDate(beginStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
		endTime = DateUtil.parseDate(endStr + ":00", "yyyy-MM-dd HH:mm:ss", null);
		editBegin.setText(beginStr);
		editEnd.setText(endStr);
		appUrl = appInfo.optString("APPURL");
		layerUrl = getAppExt().optString("LayerUrl");
		// Registered last so that search events only arrive once the views and data fields are
		// set; it is matched by the unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onClose() {
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onMapReady() {
		// The zoom is stored before loadLayer so that the first layer URL carries it.
		zoomLevel = aMap.getCameraPosition().zoom;
		aMap.setOnCameraChangeListener(new YQCXActivity$6(this));
		loadLayer();
	}

	/**
	 * The search filter posts the matching stations; the map then shows only those.
	 */
	public void onEventMainThread(NamedValueMap msg) {
		if ("MSG_YQ_SEARCH".equals(msg.getName())) {
			// The "SEARCH" value is cast to JSONArray, so the posting side must put a JSONArray
			// there.
			drawRainfallMarkers(this, (JSONArray) msg.get("SEARCH"));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The rbList tab shows the table head and the detail list; any other checked id shows the
		// statistics head, the expandable list and the chart.
		boolean list = checkedId == R.id.rbList;
		tableHead.setVisibility(list ? View.VISIBLE : View.GONE);
		detailList.setVisibility(list ? View.VISIBLE : View.GONE);
		yltjTableHead.setVisibility(list ? View.GONE : View.VISIBLE);
		expandableListView.setVisibility(list ? View.GONE : View.VISIBLE);
		chartLayout.setVisibility(list ? View.GONE : View.VISIBLE);
	}

	/**
	 * Rain band icons yq_0..yq_6: 0 or less, (0,10], (10,25], (25,50], (50,100], (100,250], above 250 mm.
	 */
	private void addStationMarker(JSONObject obj, double sumRain) {
		// yq_0 is also kept for NaN, since every comparison with NaN is false; at the edges 25
		// gives yq_2 and 25.1 gives yq_3.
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
		double x = obj.optDouble("ALGTD", obj.optDouble("LGTD", Double.MAX_VALUE));
		double y = obj.optDouble("ALTTD", obj.optDouble("LTTD", Double.MAX_VALUE));
		// LatLng takes latitude first, so y (ALTTD/LTTD) comes before x.
		MarkerOptions mo = new MarkerOptions().position(new com.amap.api.maps2d.model.LatLng(y, x))
				.icon(BitmapDescriptorFactory.fromResource(resourceId)).title("");
		mo.anchor(0.5F, 0.5F);
		// The JSON is attached so that getInfoWindow can build the bubble for this icon.
		aMap.addMarker(mo).setObject(obj);
	}

	private MapViewHolderUnused mapViewHolderUnused;
	private EditText beginEditUnused;
}
